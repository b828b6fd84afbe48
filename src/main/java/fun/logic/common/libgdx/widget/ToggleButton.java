/*
 * Builds an image-based button that swaps between up, down, disabled and checked drawables. Its
 * click listener shows down on press. On release, it shows the drawable picked from the enabled
 * and toggle flags, and setToggle and setEnable apply the same pick at once. Releasing never
 * changes the toggle flag itself.
 */
package fun.logic.common.libgdx.widget;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import org.jetbrains.annotations.NotNull;

public class ToggleButton extends Image {

    private Drawable mUp = null;
    private Drawable mDown = null;
    private Drawable mDisabled = null;
    private Drawable mChecked = null;
    private boolean mEnable = true;
    /**
     * Starts true, yet the up drawable shows until the first release or setter call.
     */
    private boolean mToggle = true;

    public ToggleButton(@NotNull Drawable up, @NotNull Drawable down, @NotNull Drawable disable, @NotNull Drawable checked) {
        mUp = up;
        mDown = down;
        mDisabled = disable;
        mChecked = checked;

        setDrawable(mUp);

        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (mEnable) setDrawable(mDown);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The disabled state wins over the toggle flag. When enabled, it shows checked if
                // mToggle is true and up otherwise.
                if (mEnable) {
                    if (mToggle) {
                        setDrawable(mChecked);
                    } else {
                        setDrawable(mUp);
                    }
                } else {
                    setDrawable(mDisabled);
                }
                super.touchUp(event, x, y, pointer, button);
            }
        });

        // Sizes the actor to the up drawable's minimum size.
        pack();
    }

    /**
     * Down doubles as disabled and up as checked, so the toggle state has no distinct look.
     */
    public ToggleButton(@NotNull Drawable up, @NotNull Drawable down) {
        this(up, down, down, up);
    }

    /**
     * Disabled reuses the down drawable.
     */
    public ToggleButton(@NotNull Drawable up, @NotNull Drawable down, @NotNull Drawable checked) {
        this(up, down, down, checked);
    }

    public void setToggle(boolean toggle) {
        mToggle = toggle;
        if (mEnable) {
            if (mToggle) {
                setDrawable(mChecked);
            } else {
                setDrawable(mUp);
            }
        } else {
            setDrawable(mDisabled);
        }
    }

    public boolean isToggle() {
        return mToggle;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
        if (mEnable) {
            if (mToggle) {
                setDrawable(mChecked);
            } else {
                setDrawable(mUp);
            }
        } else {
            setDrawable(mDisabled);
        }
    }

    public boolean isEnable() {
        return mEnable;
    }
}
