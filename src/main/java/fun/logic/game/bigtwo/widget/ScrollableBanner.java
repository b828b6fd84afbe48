/*
 * Builds a horizontally paged banner with arrow buttons, page dots and automatic advance. Every
 * page is taken to be as wide as the empty-banner image, so the page index is the scroll offset
 * divided by that width. Each auto-advance schedule stores a new random id and queues a task that
 * fires after 5 seconds, but the task scrolls only if its id is still current. Any later schedule,
 * or a touch that clears the id, therefore cancels earlier tasks. The target is the next page, or
 * page 0 when on the last page, so the banner wraps around.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Timer;

import fun.logic.common.libgdx.widget.PagedScrollPane;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.asset.R;

import java.util.UUID;

public class ScrollableBanner extends PanelLayout
{
    private PagedScrollPane mBanner = null;
    private Image mEmptyBanner = null;
    private Button mBannerArrowLeft = null;
    private Button mBannerArrowRight = null;
    private int mBannerIndex = 0;
    private int mBannerMax = 0;
    private String mBannerAutoScrollID = null;
    private PanelLayout mPaging = null;
    private ClickListener mPageListener = null;
    private Drawable mPageDot = null;
    private Drawable mPageDotSelected = null;

    public ScrollableBanner(Drawable emptyBanner, Drawable arrowLeft, Drawable arrowRight, Drawable pageDot, Drawable pageDotSelected, final int autoScrollTime)
    {
        mEmptyBanner = new Image(emptyBanner);
        mPageDot = pageDot;
        mPageDotSelected = pageDotSelected;

        mBanner = new PagedScrollPane(new PagedScrollPane.Listener()
        {
            @Override
            public void onScrollX(float x)
            {
                // Converts the scroll offset to a fractional page number. For example, width 800
                // and x = 1600 give v = 2.0: the left arrow shows, and the right arrow shows only
                // if 2 < page count - 1.
                float v = x / mEmptyBanner.getWidth();

                mBannerArrowLeft.setVisible(v >= 1);
                mBannerArrowRight.setVisible(v < mBannerMax - 1);

                // Only an exact page boundary, where the remainder is zero, counts as settling on
                // a page. Positions in between only toggle the arrows.
                if (x % mEmptyBanner.getWidth() == 0)
                {
                    mBannerIndex = (int) v;
                    mBannerAutoScrollID = UUID.randomUUID().toString();

                    float scrollX = 0;
                    // From the last page the target stays 0, which wraps the banner back to the
                    // first page.
                    if (mBannerIndex != mBannerMax - 1)
                        scrollX = (mBannerIndex + 1) * mEmptyBanner.getWidth();

                    // Re-enables every dot, then disables the current one. Because addPage sets a
                    // dot's disabled style to the selected drawable, the current dot looks
                    // selected and ignores clicks.
                    for(Actor actor:mPaging.getChildren())
                    {
                        if(actor instanceof Button)
                            ((Button) actor).setDisabled(false);
                    }

                    // The dot count can be less than the page count, for example when the
                    // constructor's empty page has no dot. This check keeps get from going past
                    // the end of the list.
                    if(mPaging.getChildren().size > mBannerIndex)
                    {
                        if(mPaging.getChildren().get(mBannerIndex) != null)
                            ((Button)mPaging.getChildren().get(mBannerIndex)).setDisabled(true);
                    }

                    Timer.schedule(new TaskAutoScroll(mBannerAutoScrollID, scrollX), 5);
                }
            }
        });
        mBanner.addListener(new ClickListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                // Clearing the id makes any pending auto-scroll task do nothing while the user
                // drags.
                mBannerAutoScrollID = null;
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                // After the finger lifts, the 5-second auto-advance starts again from the page
                // index last settled on.
                mBannerAutoScrollID = UUID.randomUUID().toString();

                float scrollX = 0;
                if (mBannerIndex != mBannerMax - 1)
                    scrollX = (mBannerIndex + 1) * mEmptyBanner.getWidth();

                Timer.schedule(new TaskAutoScroll(mBannerAutoScrollID, scrollX), 5);
            }
        });

        mBanner.setWidth(mEmptyBanner.getWidth());
        mBanner.setHeight(mEmptyBanner.getHeight());
        addActor(mBanner);
        // The empty image is the first page and has no dot.
        mBanner.addPage(mEmptyBanner);

        mBannerArrowLeft = new Button(arrowLeft);
        mBannerArrowLeft.setPosition(R.getPixel(10), mBanner.getY() + (mBanner.getHeight() - mBannerArrowLeft.getHeight()) / 2);
        mBannerArrowLeft.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                BigTwoGame.playSound(R.sound.button, 1, 0);
                // Scrolls one page width back. onScrollX then updates the index when the scroll
                // lands on the page boundary.
                mBanner.setScrollX((mBannerIndex - 1) * mEmptyBanner.getWidth());
            }
        });
        addActor(mBannerArrowLeft);

        mBannerArrowRight = new Button(arrowRight);
        mBannerArrowRight.setPosition(mBanner.getWidth() - mBannerArrowRight.getWidth() - R.getPixel(10), mBannerArrowLeft.getY());
        mBannerArrowRight.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                BigTwoGame.playSound(R.sound.button, 1, 0);
                mBanner.setScrollX((mBannerIndex + 1) * mEmptyBanner.getWidth());
            }
        });
        addActor(mBannerArrowRight);

        mPaging = new PanelLayout();
        addActor(mPaging);

        mPageListener = new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // A click on the disabled dot for the current page does nothing.
                if(!((Button) event.getTarget()).isDisabled())
                {
                    BigTwoGame.playSound(R.sound.button, 1, 0);

                    // A dot's position among the paging children is taken as the page index to
                    // scroll to.
                    for (int i = 0; i < mPaging.getChildren().size; i++)
                    {
                        if (mPaging.getChildren().get(i).equals(event.getTarget()))
                            mBanner.setScrollX(i * mEmptyBanner.getWidth());
                    }
                }
            }
        };

        pack();
    }

    public void clearPage()
    {
        mBanner.clearPage();
        mPaging.clear();
        update();
    }

    public void addPage(Actor actor)
    {
        mBanner.addPage(actor);

        Button dot = new Button(mPageDot, mPageDotSelected);
        dot.addListener(mPageListener);
        dot.getStyle().disabled = mPageDotSelected;
        // Spaces dots by their width plus 10 pixels, using the page count from the last update()
        // before update() below recounts it.
        dot.setX((dot.getWidth() + R.getPixel(10)) * mBannerMax);
        mPaging.addActor(dot);

        update();
    }

    /**
     * Recounts the pages and sets arrow and dot visibility. With two or more pages only the right
     * arrow shows, since the view is at the start. With none, everything is hidden. Exactly one
     * page leaves the visibility as it was. The dots are then moved to the lower right and the
     * auto-advance timer is restarted.
     */
    void update()
    {
        mBannerMax = mBanner.getPageCount();

        if (mBanner.getPageCount() > 1)
        {
            mBannerArrowRight.setVisible(true);
            mBannerArrowLeft.setVisible(false);
            mPaging.setVisible(true);
        }
        else if (mBanner.getPageCount() == 0)
        {
            mBannerArrowLeft.setVisible(false);
            mBannerArrowRight.setVisible(false);
            mPaging.setVisible(false);
        }

        mPaging.pack();
        mPaging.setX(mBanner.getWidth() - mPaging.getWidth() - R.getPixel(60));
        mPaging.setY(R.getPixel(20));

        // A new id makes every earlier scheduled task stale.
        mBannerAutoScrollID = UUID.randomUUID().toString();
        float scrollX = 0;
        if (mBannerIndex != mBannerMax - 1)
            scrollX = (mBannerIndex + 1) * mEmptyBanner.getWidth();
        Timer.schedule(new TaskAutoScroll(mBannerAutoScrollID, scrollX), 5);
    }

    /**
     * Holds the id and target offset captured when it was scheduled. run compares the id against
     * the current one when the timer fires.
     */
    class TaskAutoScroll extends Timer.Task
    {
        private String mID = null;
        private float mX = 0;

        TaskAutoScroll(String id, float x)
        {
            mID = id;
            mX = x;
        }

        @Override
        public void run()
        {
            // only scroll if no newer schedule or touch has replaced this one
            if (mBannerAutoScrollID != null && mBannerAutoScrollID.equals(mID))
                mBanner.setScrollX(mX);
        }
    }
}
