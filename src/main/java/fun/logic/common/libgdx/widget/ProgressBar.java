/*
 * Draws a horizontal bar as a background image, a foreground image scaled to a progress value from
 * 0 to 100, and an optional knob placed on the foreground's right edge. setProgress clamps the
 * value and calls updateProgress. updateProgress animates the foreground width over 0.3 seconds
 * while an inline action repositions the knob every frame for that time.
 */
package fun.logic.common.libgdx.widget;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fun.logic.common.libgdx.actions.FunActions;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("WeakerAccess")
public class ProgressBar extends WidgetGroup {

    private final int mMax = 100;
    /**
     * Below this many pixels, the foreground is hidden rather than drawn narrower.
     */
    private final int mMinWidth = 20;
    private Image mBackgroundImage = null;
    private Image mForegroundImage = null;
    private Image mKnob = null;
    private int mProgress = 0;

    public ProgressBar(@NotNull NinePatch background, @NotNull NinePatch foreground, Drawable knob) {
        mBackgroundImage = new Image(background);
        mForegroundImage = new Image(foreground);
        mForegroundImage.setWidth(mMinWidth);

        addActor(mBackgroundImage);
        addActor(mForegroundImage);

        if (knob != null) {
            mKnob = new Image(knob);
            mKnob.setPosition(-mKnob.getWidth(), (mForegroundImage.getHeight() - mKnob.getHeight()) / 2);
            addActor(mKnob);
        }

        // The width is still 0 here, so the foreground starts hidden until the bar is sized and
        // setProgress runs again.
        setProgress(1);
    }

    public ProgressBar(@NotNull NinePatch background, @NotNull NinePatch foreground) {
        this(background, foreground, null);
    }

    public void setProgress(int progress) {
        mProgress = Math.min(Math.max(progress, 0), mMax);
        updateProgress();
    }

    private void updateKnobPosition() {
        if (mKnob == null) return;

        // The knob is centred on the bar's left edge when the foreground is narrower than the knob
        // or progress is 0. Otherwise it is centred on the foreground's right edge, and it is
        // always centred vertically on the foreground.
        if ((mKnob.getWidth() > mForegroundImage.getWidth()) || mProgress == 0) {
            mKnob.setPosition(-mKnob.getWidth() / 2, (mForegroundImage.getHeight() - mKnob.getHeight()) / 2);
        } else {
            mKnob.setPosition(mForegroundImage.getWidth() - (mKnob.getWidth() / 2), (mForegroundImage.getHeight() - mKnob.getHeight()) / 2);
        }
    }

    private void updateProgress() {
        // For a width of 300, progress 50 gives a target of 150. Progress 5 gives 15, which is
        // below the 20 minimum, so the foreground is hidden.
        float newWidth = getWidth() * (mProgress / (float) mMax);

        if (newWidth < mMinWidth) {
            mForegroundImage.setVisible(false);
            mForegroundImage.setWidth(mMinWidth);
        } else {
            mForegroundImage.setVisible(true);
            // Clearing first cancels any running animation, so two width animations never overlap.
            mForegroundImage.clearActions();
            mForegroundImage.addAction(FunActions.parallel(
                    FunActions.sizeTo(newWidth, mForegroundImage.getHeight(), 0.3f),
                    new Action() {
                        private float mTime = 0;

                        @Override
                        public boolean act(float delta) {
                            mTime += delta;
                            updateKnobPosition();
                            return mTime >= 0.3f;
                        }
                    }
            ));
        }

        updateKnobPosition();
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
        mBackgroundImage.setHeight(height);
        mForegroundImage.setHeight(height);
        updateKnobPosition();
    }

    @Override
    public void setWidth(float width) {
        // Only the background follows the new width; the foreground keeps its width until the next
        // setProgress.
        super.setWidth(width);
        mBackgroundImage.setWidth(width);
        updateKnobPosition();
    }
}
