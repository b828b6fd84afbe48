/*
 * Shows a circular progress indicator made of a background image, a RadialSprite foreground whose
 * angle follows a percentage, and an optional centred label. Because it is a PanelLayout, pack
 * sizes it to the bounding box of these children.
 */
package fun.logic.common.libgdx.widget;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import org.jetbrains.annotations.NotNull;

public class ProgressBarCircle extends PanelLayout {

    protected Image mBackgroundImage = null;
    private RadialSprite mForeground = null;
    private Label mLabel = null;

    public ProgressBarCircle(@NotNull Drawable background, @NotNull TextureAtlas.AtlasRegion foreground, Label.LabelStyle style) {
        mForeground = new RadialSprite(foreground);

        mBackgroundImage = new Image(background);

        Image foregroundImage = new Image(mForeground);
        // Applies the region's atlas offsets, which account for whitespace stripped when the atlas
        // was packed.
        foregroundImage.setPosition(foreground.offsetX, foreground.offsetY);
        foregroundImage.setSize(foreground.getRegionWidth(), foreground.getRegionHeight());

        addActor(mBackgroundImage);
        addActor(foregroundImage);

        if (style != null) {
            mLabel = new Label("", style);
            addActor(mLabel);
        }

        pack();
    }

    public void setTimeProgress(float total, float remaining) {
        // With total 10000 and remaining 2500, the percentage is 75 (angle 270) and the label
        // shows ceil(2.5)=3.
        setPercentage(((total - remaining) / total) * 100);
        setLabel("" + (int) Math.ceil(remaining / 1000));
    }

    public void setPercentage(float percentage) {
        mForeground.setAngle((percentage / 100) * 360);
    }

    public void setLabel(String label) {
        if (mLabel == null) return;

        mLabel.setText(label);
        mLabel.pack();
        // Repacks so the group size reflects the new label before centring it, then nudges it 3
        // left and 3 up.
        pack();
        mLabel.setPosition((getWidth() - mLabel.getWidth()) / 2 - 3, (getHeight() - mLabel.getHeight()) / 2 + 3);
    }
}
