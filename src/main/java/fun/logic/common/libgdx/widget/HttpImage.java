package fun.logic.common.libgdx.widget;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * Image that shows a placeholder until its owner sets the drawable of a downloaded picture.
 */
public class HttpImage extends Image {

    /**
     * The placeholder; the owner swaps it with setDrawable when the picture arrives.
     */
    public HttpImage(Drawable drawable) {
        super(drawable);
    }

    public HttpImage(Texture texture) {
        super(texture);
    }
}
