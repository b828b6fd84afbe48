package fun.logic.common.libgdx.widget;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * libGDX's ScrollPane with its default style, around one widget.
 */
public class ScrollPane extends com.badlogic.gdx.scenes.scene2d.ui.ScrollPane {

    public ScrollPane(Actor widget) {
        // This constructor uses an empty style, so no background or scroll bars are drawn.
        super(widget);
    }
}
