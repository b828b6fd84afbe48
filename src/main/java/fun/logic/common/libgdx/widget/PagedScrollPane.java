package fun.logic.common.libgdx.widget;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import org.jetbrains.annotations.NotNull;

/**
 * Horizontal pager: a row of pages, each as wide as the pane and without spacing, so page i sits at
 * scroll x i * width. After a pan or fling it settles on the nearest page.
 */
public class PagedScrollPane extends ScrollPane {

    public interface Listener {
        /**
         * Called each time the shown scroll x changes; it is a multiple of the width once settled.
         */
        void onScrollX(float scrollX);
    }

    private final Listener mListener;
    private final Table mContent;
    private boolean mWasMoving = false;

    public PagedScrollPane(@NotNull Listener listener) {
        super(new Table());
        mContent = (Table) getActor();
        mListener = listener;
    }

    public void addPage(Actor page) {
        // The width is the pane's width now; a page added before the pane is sized gets 0 until
        // sizeChanged runs.
        mContent.add(page).width(getWidth());
    }

    public void addPages(Actor... pages) {
        for (Actor page : pages) addPage(page);
    }

    public void clearPage() {
        mContent.clearChildren();
    }

    public int getPageCount() {
        return mContent.getCells().size;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Settling waits for the first frame with no pan, drag or fling.
        if (isPanning() || isDragging() || isFlinging()) {
            mWasMoving = true;
        } else if (mWasMoving) {
            mWasMoving = false;
            // With width 480 and scroll x 700, round(1.46) = 1 gives x 480; a zero width is
            // skipped to avoid dividing by zero.
            if (getWidth() > 0) setScrollX(Math.round(getScrollX() / getWidth()) * getWidth());
        }
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // The constructor of ScrollPane sets a size before mContent is assigned.
        if (mContent == null) return;
        // Keeps every page as wide as the pane, and invalidate lays the row out again.
        for (Cell cell : mContent.getCells()) cell.width(getWidth());
        mContent.invalidate();
    }

    @Override
    protected void visualScrollX(float pixelsX) {
        super.visualScrollX(pixelsX);
        // Reports the drawn position, which trails the target while scrolling smoothly.
        mListener.onScrollX(pixelsX);
    }
}
