package fun.logic.common.libgdx.widget;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the pop-up panels. It only tracks whether it is shown and tells its listener; the
 * subclasses animate themselves and call super.show or super.hide.
 */
public class Dialog extends PanelLayout {

    public interface Listener {
        void onDialogShow(@NotNull Dialog dialog);

        void onDialogHide(@NotNull Dialog dialog);
    }

    private Listener mDialogListener = null;
    private boolean mShow = false;

    public void setDialogListener(Listener listener) {
        mDialogListener = listener;
    }

    public boolean isShow() {
        return mShow;
    }

    public void show() {
        // Set before the listener runs, so isShow is already true inside onDialogShow; a second
        // call notifies again.
        mShow = true;
        if (mDialogListener != null) mDialogListener.onDialogShow(this);
    }

    public void hide() {
        // Cleared before the listener runs, so isShow is already false inside onDialogHide.
        mShow = false;
        if (mDialogListener != null) mDialogListener.onDialogHide(this);
    }
}
