/*
 * Builds a horizontally paged panel holding a mission page, a ranking page and one card per lobby
 * event from the config, with a row of paging dots below and optional left and right arrows. Each
 * dot stores the scroll offset of one page slot. When the scroll pane reports an exact page
 * offset, its callback finds the matching dot, records the dot's position in mPageIndex, checks it
 * and shows or hides the arrows. Auto-advance uses TaskAutoScroll tasks scheduled five seconds
 * ahead and tagged with mPageScrollID; a touch on a page, a settled scroll or a new schedule
 * replaces that id, so only the newest task moves the pane. Clicking an event card reports its
 * lobby to the Listener.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;

import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.widget.PagedScrollPane;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.EventConfig;
import fun.logic.game.bigtwo.logic.GameConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EventGroup extends PanelLayout {
    private HorizontalGroup mPaging = null;
    private PagedScrollPane mScrollPane = null;
    private Listener mListener = null;

    private Button mNavLeft = null;
    private Button mNavRight = null;

    /**
     * Scroll offset of the last paging dot added; onScrollX hides the right arrow when the checked
     * dot has this offset.
     */
    private int mMaxScrollX = 0;

    /**
     * Pages in the order they were handed to the scroll pane: ongoing event cards first, then the
     * mission page, the ranking page and the other event cards.
     */
    private List<Actor> mPages = new ArrayList<Actor>();
    /**
     * Position of the checked dot among the PagingButtons. It starts at 0 and changes only when
     * onScrollX lands on a dot's offset.
     */
    private int mPageIndex = 0;
    /**
     * Width of the mission page, truncated to int. It is the step between slot offsets for
     * auto-scroll and the test for a settled scroll.
     */
    private int mPageWidth = 0;
    /**
     * Token of the one auto-scroll task allowed to run; null while a page is held down, which
     * disables every pending task.
     */
    private String mPageScrollID = null;

    /**
     * Returns the live list, not a copy.
     */
    public List<Actor> getMPages() {
        return mPages;
    }

    public EventGroup(EventConfig config, Listener listener) {
        mListener = listener;

        // Shared by all dots: it jumps the pane to the clicked dot's stored offset.
        ClickListener pagingClick = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                mScrollPane.setScrollX(((PagingButton)event.getListenerActor()).getScrollX());
            }
        };

        ClickListener touch = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Clearing the token makes every pending TaskAutoScroll do nothing while the user
                // holds the page.
                mPageScrollID = null;
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // A fresh token supersedes earlier tasks. The target is the slot after mPageIndex,
                // wrapping to offset 0 from the last dot; e.g. with width 400 and three dots,
                // index 1 schedules 800 and index 2 schedules 0.
                mPageScrollID = UUID.randomUUID().toString();
                float xx =0;
                if (mPageIndex != mPaging.getChildren().size - 1) {
                    xx = (mPageIndex + 1) * mPageWidth;
                }
                Timer.schedule(new TaskAutoScroll(mPageScrollID, xx), 5);
            }
        };

        mScrollPane = new PagedScrollPane(new PagedScrollPane.Listener() {
            @Override
            public void onScrollX(float pixel) {
                // Offsets that are not a whole multiple of the page width count as mid-scroll and
                // are ignored, so no dot, arrow or timer changes until the pane settles on a slot.
                if (pixel % mPageWidth != 0) {
                    return;
                }
                else {
                    // Settling on a slot cancels any pending auto-scroll by replacing the token.
                    mPageScrollID = UUID.randomUUID().toString();
                }

                PagingButton page = null;
                int i = 0;


                // i counts only PagingButtons, so mPageIndex becomes the dot's position in the
                // row; if no dot has this offset, mPageIndex keeps its old value.
                for(Actor actor : mPaging.getChildren()) {
                    if(!(actor instanceof PagingButton)) continue;

                    if(((PagingButton)actor).getScrollX() == pixel) {
                        page = (PagingButton) actor;
                        mPageIndex = i;
                        break;
                    }
                    i++;
                }

                if(page != null) {
                    // Arrows exist only when built in the constructor; the left one hides at
                    // offset 0 and the right one at mMaxScrollX.
                    if(mNavLeft != null && mNavRight != null) {
                        if(page.getScrollX() == 0) {
                            mNavLeft.setTouchable(Touchable.disabled);
                            mNavLeft.setVisible(false);
                        } else {
                            mNavLeft.setTouchable(Touchable.enabled);
                            mNavLeft.setVisible(true);
                        }

                        if(page.getScrollX() == mMaxScrollX) {
                            mNavRight.setTouchable(Touchable.disabled);
                            mNavRight.setVisible(false);

                        } else {
                            mNavRight.setTouchable(Touchable.enabled);
                            mNavRight.setVisible(true);
                        }
                    }

                    // Every child of mPaging is a PagingButton, so this cast holds, and afterwards
                    // exactly one dot is checked.
                    for(Actor actor : mPaging.getChildren()) {
                        ((PagingButton)actor).setChecked(false);
                    }

                    page.setChecked(true);
                }
                // Schedules the next advance the same way as the touch-up handler, from the
                // freshly updated mPageIndex.
                float xx =0;
                if (mPageIndex != mPaging.getChildren().size - 1) {
                    xx = (mPageIndex + 1) * mPageWidth;
                }
                Timer.schedule(new TaskAutoScroll(mPageScrollID, xx), 5);
            }
        });
        // Horizontal scrolling stays enabled; vertical scrolling is turned off.
        mScrollPane.setScrollingDisabled(false, true);

        mPaging = new HorizontalGroup();

        // Ongoing event cards go into high and reach the pane ahead of everything in low, while
        // dots are created in construction order, so dot offsets follow slot positions rather than
        // particular pages.
        List<Actor> high = new ArrayList<Actor>();
        List<Actor> low = new ArrayList<Actor>();

        EventGroupMissionPage missionPage = new EventGroupMissionPage();
        missionPage.update(new ArrayList<>());
        missionPage.addListener(touch);
        low.add(missionPage);

        // The first slot's dot sits at offset 0.
        PagingButton button = new PagingButton(0);
        button.addListener(pagingClick);
        mPaging.addActor(button);

        EventGroupRank rankingPage = new EventGroupRank();
        rankingPage.update(BigTwoGame.getPlayer());
        low.add(rankingPage);

        // The mission page sets both the page step and the pane's viewport size.
        mPageWidth = (int)missionPage.getWidth();
        mScrollPane.setSize(missionPage.getWidth(), missionPage.getHeight());

        // The second dot's offset is the ranking page's width, one page along.
        PagingButton button2 = new PagingButton((int)rankingPage.getWidth());
        button2.addListener(pagingClick);
        mPaging.addActor(button2);

        mMaxScrollX = button2.getScrollX();

        // Event dots continue from slot 2. The int cast applies to getWidth before the multiply,
        // so a 400.7-wide card at slot 2 gives offset 800.
        int pageNumber = 2;
        for(GameConfig.Lobby event : config.getGameEvents()) {
            // Daily and weekly events get no page of their own
            if(event.getLobbyEventType() == 1
                    || event.getLobbyEventType() == 2) {
                continue;
            }

            Page page = new Page(event);
            // Clicking a card reports its lobby, read back from the clicked Page, only if a
            // listener was given.
            page.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if(mListener != null) {
                        Page selectedPage = (Page) event.getListenerActor();
                        mListener.onEventSelected(selectedPage.getEvent());
                    }
                }
            });

            // Cards also take the shared touch handler, so pressing one pauses auto-scroll and
            // releasing it reschedules.
            page.addListener(touch);

            if(event.isEventOnGoing()) {
                high.add(page);
            } else {
                low.add(page);
            }

            PagingButton button1 = new PagingButton((int) page.getWidth() * pageNumber);
            pageNumber++;
            button1.addListener(pagingClick);
            mPaging.addActor(button1);
            // Overwritten for each card, so after the loop it holds the last slot's offset.
            mMaxScrollX = button1.getScrollX();

        }

        for(Actor actor : high) {
            mPages.add(actor);
            mScrollPane.addPage(actor);
        }

        for(Actor actor : low) {
            mPages.add(actor);
            mScrollPane.addPage(actor);
        }

        addActor(mScrollPane);

        // Arrows are built when the config holds more than one event of any type, including the
        // daily and weekly ones that got no card above.
        if(config.getGameEvents().size() > 1) {
            mNavLeft = new Button(Resources.getDrawable(R.region.new_mainmenu_arrow_left));
            // Sits at the pane's left edge, vertically centred.
            mNavLeft.setPosition(0, (mScrollPane.getHeight() - mNavLeft.getHeight()) / 2);
            mNavLeft.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Walks the dots, remembering the last unchecked one seen before the checked
                    // dot; if the first dot is checked, lastPage is still null and nothing moves.
                    PagingButton lastPage = null;
                    for(Actor actor : mPaging.getChildren()) {
                        if(!(actor instanceof PagingButton)) continue;

                        if(!((PagingButton)actor).isChecked()) {
                            lastPage = (PagingButton) actor;
                        } else {
                            if(lastPage != null) {
                                mScrollPane.setScrollX(lastPage.getScrollX());
                            }
                            break;
                        }
                    }
                }
            });
            addActor(mNavLeft);

            mNavRight = new Button(Resources.getDrawable(R.region.new_mainmenu_arrow_right));
            mNavRight.setPosition(mScrollPane.getWidth() - mNavRight.getWidth(), (mScrollPane.getHeight() - mNavRight.getHeight()) / 2);
            mNavRight.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Scrolls to the dot right after the checked one; if the last dot is checked,
                    // or none is, the loop ends without scrolling.
                    boolean found = false;

                    for(Actor actor : mPaging.getChildren()) {
                        if(!(actor instanceof PagingButton)) continue;

                        if(found) {
                            mScrollPane.setScrollX(((PagingButton)actor).getScrollX());
                            break;
                        } else if(((PagingButton)actor).isChecked()) {
                            found = true;
                        }
                    }
                }
            });
            addActor(mNavRight);
        }

        mPaging.pack();
        // Centres the dot row horizontally under the pane, a few pixels up from the bottom.
        mPaging.setPosition(mScrollPane.getX() + (mScrollPane.getWidth() - mPaging.getWidth()) / 2, R.getPixel(5));
        addActor(mPaging);
        pack();

        // First auto-advance: mPageIndex is still 0 here, so the pane is sent to offset
        // mPageWidth, the second slot, after five seconds.
        mPageScrollID = UUID.randomUUID().toString();
        float xx =0;
        if (mPageIndex != mPageIndex - 1) {
            xx = (mPageIndex + 1) * mPageWidth;
        }
        Timer.schedule(new TaskAutoScroll(mPageScrollID, xx), 5);

    }

    /**
     * Deferred scroll to a fixed offset that runs only while its id still matches mPageScrollID;
     * superseded tasks stay scheduled but do nothing when they fire.
     */
    class TaskAutoScroll extends Timer.Task {
        private String mID;
        private float mX;

        TaskAutoScroll(String id,float x) {
            mID = id;
            mX = x;
        }

        @Override
        public void run() {
            // Only scroll if no newer touch or scroll has replaced this task's id
            if(mPageScrollID != null && mPageScrollID.equals(mID)) {
                mScrollPane.setScrollX(mX);
            }
        }
    }

    /**
     * Starts the countdown on each event card; the mission and ranking pages are not Page
     * instances and are skipped.
     */
    public void startTimer() {
        for(Actor page : mPages) {
            if(page instanceof Page) {
                ((Page)page).mCountDown.startCountDown();
            }
        }
    }

    /**
     * Stops the countdown on each event card, skipping the mission and ranking pages.
     */
    public void stopTimer() {
        for(Actor page : mPages) {
            if(page instanceof Page) {
                ((Page)page).mCountDown.stopCountDown();
            }
        }
    }

    /**
     * Card for one lobby event: background, a logo chosen by event type, an on/off button with its
     * caption, a more-info label, and a countdown whose finish refreshes the on/off state.
     */
    private static class Page extends PanelLayout {
        private Image mEventLogo = null;
        private GameConfig.Lobby mEvent = null;

        private CountDownWidget mCountDown = null;

        private Button mOnOff = null;
        private Image mOnOffMessage = null;

        private ImageLabel mMoreInfo = null;

        private ImageLabel mTimerLabel = null;

        public Page(GameConfig.Lobby event) {
            mEvent = event;

            Image background = new Image(Resources.getDrawable(R.region.new_mainmenu_bg_competition));
            addActor(background);


            // Types 1, 2 and 3 pick the daily, weekly or king logo; any other type keeps the king
            // logo set here.
            mEventLogo = new Image(Resources.getDrawable(R.region.event_king_champion));
            mEventLogo.setPosition(R.getPixel(32), R.getPixel(25));
            addActor(mEventLogo);
            if(mEvent.getLobbyEventType() == 1) {
                mEventLogo.setDrawable(Resources.getDrawable(R.region.event_daily_champion));
            } else if(mEvent.getLobbyEventType() == 2) {
                mEventLogo.setDrawable(Resources.getDrawable(R.region.event_weekly_champion));
            } else if(mEvent.getLobbyEventType() == 3) {
                mEventLogo.setDrawable(Resources.getDrawable(R.region.event_king_champion));
            }


            mOnOff = new Button(Resources.getDrawable(R.region.new_mainmenu_btn_on),
                    Resources.getDrawable(R.region.new_mainmenu_btn_on_down));
            // Centres the element on the point three quarters across the background, then shifts
            // it left by a padding; e.g. background 800, button 100, padding 24 gives x = 800 -
            // 200 - 50 - 24 = 526.
            mOnOff.setPosition(background.getWidth() - background.getWidth()/4 - mOnOff.getWidth()/2 - R.getPixel(24),
                    R.getPixel(100));
            addActor(mOnOff);

            // Timer
            mCountDown = new CountDownWidget(
                    Resources.getRegions(R.regions.chart_no),
                    Resources.getDrawable(R.region.chart_date_bg),
                    24, R.getPixel(16), R.getPixel(6), Color.WHITE.toIntBits());
            mCountDown.setPosition(R.getPixel(60), background.getHeight() - mCountDown.getHeight() - R.getPixel(60));
            mCountDown.pack();
            // When the countdown ends, the button and timer label are re-evaluated from the
            // event's current ongoing flag.
            mCountDown.setListener(new CountDownWidget.Listener() {
                @Override
                public void onFinish() {
                    updateOnOff();
                }
            });
            mCountDown.setTimeLeft(event.getCountDownTime());
            addActor(mCountDown);

            mTimerLabel = new ImageLabel(Resources.getString(R.strings.label_timer_off), 18);
            mTimerLabel.setPosition(
                    mCountDown.getX() - R.getPixel(24),
                    mCountDown.getY() + mCountDown.getHeight());
            addActor(mTimerLabel);


            mOnOffMessage = new Image(Resources.getDrawable(R.region.new_mainmenu_eventtext));
            mOnOffMessage.setPosition(background.getWidth() - background.getWidth()/4 - mOnOffMessage.getWidth()/2 - R.getPixel(32),
                    mOnOff.getY() + mOnOff.getHeight() + R.getPixel(24));
            addActor(mOnOffMessage);

            mMoreInfo = new ImageLabel(Resources.getString(R.strings.label_more_info), 18);
            mMoreInfo.setPosition(background.getWidth() - background.getWidth()/4 - mMoreInfo.getWidth()/2 - R.getPixel(32),
                    mOnOff.getY() - mMoreInfo.getHeight() - R.getPixel(8));
            addActor(mMoreInfo);

            pack();



            // Same state selection as updateOnOff, applied once the card is packed.
            if(event.isEventOnGoing()) {
                mTimerLabel.setText(Resources.getString(R.strings.label_timer_on));
                mOnOff.getStyle().up = Resources.getDrawable(R.region.new_mainmenu_btn_on);
                mOnOff.getStyle().down = Resources.getDrawable(R.region.new_mainmenu_btn_on_down);
            } else {
                mTimerLabel.setText(Resources.getString(R.strings.label_timer_off));
                mOnOff.getStyle().up = Resources.getDrawable(R.region.new_mainmenu_btn_off);
                mOnOff.getStyle().down = Resources.getDrawable(R.region.new_mainmenu_btn_off_down);
            }

            mCountDown.setCountDownLabel(
                    Resources.getString(R.strings.label_days),
                    Resources.getString(R.strings.label_hours),
                    Resources.getString(R.strings.label_minutes));
        }

        /**
         * Swaps the timer caption and the button's up and down drawables between the on and off
         * sets, based on isEventOnGoing at call time.
         */
        public void updateOnOff() {
            if(mEvent.isEventOnGoing()) {
                mTimerLabel.setText(Resources.getString(R.strings.label_timer_on));
                mOnOff.getStyle().up = Resources.getDrawable(R.region.new_mainmenu_btn_on);
                mOnOff.getStyle().down = Resources.getDrawable(R.region.new_mainmenu_btn_on_down);
            } else {
                mTimerLabel.setText(Resources.getString(R.strings.label_timer_off));
                mOnOff.getStyle().up = Resources.getDrawable(R.region.new_mainmenu_btn_off);
                mOnOff.getStyle().down = Resources.getDrawable(R.region.new_mainmenu_btn_off_down);
            }
        }

        public GameConfig.Lobby getEvent() {
            return mEvent;
        }
    }

    /**
     * Receives the lobby of the event card the user clicked.
     */
    public static interface Listener {
        void onEventSelected(GameConfig.Lobby event);
    }


    /**
     * One paging dot: a button that shows the green dot when checked, plus the scroll offset of
     * the page slot it stands for.
     */
    private static class PagingButton extends PanelLayout {
        private Button mIndicator = null;
        private int mScrollX = 0;

        public PagingButton(int scrollX) {
            mScrollX = scrollX;

            mIndicator = new Button(Resources.getDrawable(R.region.new_mainmenu_pagingdot), Resources.getDrawable(R.region.new_mainmenu_pagingdot_green));
            // The checked drawable makes setChecked(true) show the green dot.
            mIndicator.getStyle().checked = Resources.getDrawable(R.region.new_mainmenu_pagingdot_green);
            addActor(mIndicator);

            pack();
        }

        /**
         * Checked state lives on the inner button; the nav arrows read it to find the current
         * slot.
         */
        public boolean isChecked() {
            return mIndicator.isChecked();
        }

        public void setChecked(boolean checked) {
            mIndicator.setChecked(checked);
        }

        public int getScrollX() {
            return mScrollX;
        }
    }

}
