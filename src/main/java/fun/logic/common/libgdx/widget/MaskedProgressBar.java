/*
 * Stacks a background image and a foreground image, with the foreground centred on the background
 * and wrapped in a MaskPanel. setProgress rebuilds the mask as a rectangle from the foreground's
 * left edge to a fraction of its width, so only that part of the foreground shows.
 */
package fun.logic.common.libgdx.widget;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import org.jetbrains.annotations.NotNull;

/**
 * Progress bar whose foreground keeps its size and is uncovered from the left, over the
 * background, in proportion to the progress.
 */
public class MaskedProgressBar extends PanelLayout {

    private final Image mForeground;
    private final MaskPanel mMask;

    public MaskedProgressBar(@NotNull Drawable background, @NotNull Drawable foreground) {
        Image backgroundImage = new Image(background);
        addActor(backgroundImage);

        mForeground = new Image(foreground);
        // Centres the foreground on the background from their natural drawable sizes.
        mForeground.setPosition((backgroundImage.getWidth() - mForeground.getWidth()) / 2,
                (backgroundImage.getHeight() - mForeground.getHeight()) / 2);
        mMask = new MaskPanel();
        mMask.addActor(mForeground);
        addActor(mMask);

        pack();
        // At 0 the mask rectangle has no width, so the bar starts with no foreground showing.
        setProgress(0);
    }

    /**
     * @param percent clamped to 0..100
     */
    public void setProgress(int percent) {
        // Foreground at x 10 and 200 wide: 50 gives a right edge of 10 + 200 * 50 / 100 = 110, and
        // 150 is clamped to 100, giving 210.
        float right = mForeground.getX() + mForeground.getWidth() * Math.min(Math.max(percent, 0), 100) / 100f;
        float bottom = mForeground.getY();
        float top = bottom + mForeground.getHeight();
        float left = mForeground.getX();
        // Two triangles, (left,bottom)-(left,top)-(right,top) and
        // (left,bottom)-(right,top)-(right,bottom), cover the visible rectangle.
        mMask.setMask(new float[]{left, bottom, left, top, right, top, left, bottom, right, top, right, bottom});
    }
}
