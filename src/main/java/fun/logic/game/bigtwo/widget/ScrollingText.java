/*
 * Builds a ticker that scrolls a row of labels from right to left inside a masked area. addMessage
 * and addMessages queue labels under a lock and call updateAction. When no pass is running,
 * updateAction moves queued labels into the active list, lays them out in a row and drops any
 * whose remaining show count has reached zero. It then starts an action sequence: fade the
 * background in, slide the row across, fade the background out, wait the configured delay, and
 * call updateAction again to begin the next pass. Show counts are keyed by label text, and -1
 * means the label is shown forever.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.widget.MaskPanel;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ScrollingText extends PanelLayout
{
    private float mHeight = 0;
    private float mWidth = 0;
    private List<ImageLabel> mMessages = new ArrayList<>();
    private PanelLayout mContent = null;
    private MaskPanel mMask = null;
    private int mDelay = 0;
    private Image mMessageBackground = null;

    private boolean mIsShowing = false;
    private List<ImageLabel> mPendingMessage = new ArrayList<>();
    /**
     * Lock guarding the showing flag and both message lists, shared by the add methods and the
     * action callbacks.
     */
    private final Object mObj = new Object();

    /**
     * Stores the remaining passes for each label's text. A later label with the same text
     * overwrites the count and shares it.
     */
    private Map<String, Integer> mShowCount = new HashMap<>();

    public ScrollingText(float[] vertices, float width, float height, int multipleMessageDelay)
    {
        mWidth = width;
        mHeight = height;
        mMask = new MaskPanel();
        mMask.setMask(vertices);

        mContent = new PanelLayout();
        mMask.addActor(mContent);
        mDelay = multipleMessageDelay;

        addActor(mMask);
        setTouchable(Touchable.disabled);
    }

    public void setBackground(@NotNull Image background)
    {
        mMessageBackground = background;
        mMessageBackground.setWidth(mWidth);
        mMessageBackground.setHeight(mHeight);
        // The background starts transparent and fades in at the start of each pass.
        mMessageBackground.getColor().a = 0.0f;

        addActor(mMessageBackground);
        // Raises the mask above the background so the text draws over it.
        mMask.toFront();

        // Queues nothing, but calls updateAction so that any labels already queued start
        // scrolling.
        addMessage(null, -1);
    }

    public void addMessages(List<ImageLabel> msg, int showCount)
    {
        synchronized (mObj)
        {
            if (msg != null && msg.size() > 0)
            {
                for (ImageLabel message : msg)
                {
                    mShowCount.put(message.getText(), showCount);
                    mPendingMessage.add(message);
                }
            }

            updateAction();
        }
    }

    public void addMessage(ImageLabel msg, int showCount)
    {
        synchronized (mObj)
        {
            if (msg != null)
            {
                mShowCount.put(msg.getText(), showCount);
                mPendingMessage.add(msg);
            }

            updateAction();
        }
    }

    /**
     * Reports the size given to the constructor rather than the bounds of the children.
     */
    @Override
    public float getWidth()
    {
        return mWidth;
    }

    @Override
    public float getHeight()
    {
        return mHeight;
    }

    void updateAction()
    {
        // The flag stops a second pass from starting while one is running. Labels added meanwhile
        // wait in the pending list until the pass's final action calls updateAction.
        if (!mIsShowing)
        {
            if (mMessages.size() > 0 || mPendingMessage.size() > 0)
            {
                mIsShowing = true;
                mContent.clearActions();
                mContent.clear();

                int width = 0;

                for (Iterator<ImageLabel> iterator = mPendingMessage.iterator(); iterator.hasNext(); )
                {
                    ImageLabel msg = iterator.next();
                    mMessages.add(msg);
                    iterator.remove();
                }

                for (Iterator<ImageLabel> iterator = mMessages.iterator(); iterator.hasNext(); )
                {
                    ImageLabel label = iterator.next();

                    // -1 means show forever
                    int count = -1;
                    if (mShowCount.containsKey(label.getText()))
                        count = mShowCount.get(label.getText());

                    // A label added with count 2 is shown and stored as 1, shown again and stored
                    // as 0, and removed on the third pass. A count of -1, or text with no entry,
                    // is never decremented.
                    if (count == 0)
                    {
                        iterator.remove();
                    }
                    else
                    {
                        if (count != -1)
                            count = Math.max(0, count - 1);

                        mShowCount.put(label.getText(), count);
                        mContent.addActor(label);
                        label.setX(width);
                        label.setY((mHeight - label.getHeight()) / 2);

                        // Places labels end to end with a gap. With widths 200 and 300 and a gap
                        // of 50, they sit at x = 0 and x = 250.
                        width += label.getWidth() + R.getPixel(50);
                    }
                }

                // If every label has expired, the flag is reset and the loop stops until a new
                // message arrives.
                if (mMessages.isEmpty())
                {
                    mIsShowing = false;
                    return;
                }

                mContent.pack();
                mContent.setX(mWidth);
                // The slide lasts 10 * speed seconds, and speed grows with content width: 900
                // pixels over 300 gives 30 s, while anything 300 pixels or narrower takes the
                // minimum of 10 s.
                final float speed = Math.max(1.0f, mContent.getWidth() / R.getPixel(300));

                // Jumps the row to the right edge, then slides it until its right end passes x =
                // 0, so the whole row crosses the view. The flag is cleared before the delay, so a
                // message added during the delay starts a new pass at once, and that pass's
                // clearActions removes this sequence.
                mContent.addAction(FunActions.sequence(
                        new Action()
                        {
                            @Override
                            public boolean act(float delta)
                            {
                                synchronized (mObj)
                                {
                                    mIsShowing = true;
                                }
                                if (mMessageBackground != null)
                                {
                                    mMessageBackground.clearActions();
                                    mMessageBackground.addAction(FunActions.fadeIn(1));
                                }
                                return true;
                            }
                        },
                        FunActions.moveTo(mWidth, 0, 0),
                        FunActions.moveTo(-mContent.getWidth(), 0, 10 * speed),
                        new Action()
                        {
                            @Override
                            public boolean act(float delta)
                            {
                                synchronized (mObj)
                                {
                                    mIsShowing = false;
                                }
                                if (mMessageBackground != null)
                                {
                                    mMessageBackground.clearActions();
                                    mMessageBackground.addAction(FunActions.fadeOut(1));
                                }
                                return true;
                            }
                        },
                        FunActions.delay(mDelay),
                        new Action()
                        {
                            @Override
                            public boolean act(float delta)
                            {
                                synchronized (mObj)
                                {
                                    // Starts the next pass with whatever labels remain, which is
                                    // what keeps the ticker looping.
                                    updateAction();
                                }
                                return true;
                            }
                        }
                ));
            }
        }
    }
}
