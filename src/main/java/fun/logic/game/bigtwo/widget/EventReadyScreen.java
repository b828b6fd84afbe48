/*
 * Shows a lobby-event waiting panel: a centred background, four stacked spotlight images, a trophy
 * logo, a title label, a return button, and columns of value rows for the top five players, the
 * player's own stats and a best match. Callers fill the rows with setTop5 and setCurrentPlayer,
 * then call show to add the panel to a stage and play a timed fade-in, and hide to fade it out and
 * remove it. startCountDown runs a CountDownTimer whose onTick posts an update of mWaitMessage to
 * the render thread. draw rebuilds the title every frame from mWaitMessage, mPlayerCount and
 * animated dots while the timer is idle. mShow records whether show has run, so repeated show
 * calls do not restart the animation.
 */
package fun.logic.game.bigtwo.widget;

import static fun.logic.common.libgdx.actions.FunActions.delay;
import static fun.logic.common.libgdx.actions.FunActions.fadeIn;
import static fun.logic.common.libgdx.actions.FunActions.fadeOut;
import static fun.logic.common.libgdx.actions.FunActions.removeActor;
import static fun.logic.common.libgdx.actions.FunActions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.CountDownTimer;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.util.NumberFormat;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.model.ChartRecord;
import fun.logic.game.bigtwo.logic.model.Player;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Implements CountDownTimer.Listener so that the timer built at the end of the constructor calls
 * back into onTick and onFinish on this panel.
 */
public class EventReadyScreen extends PanelLayout implements CountDownTimer.Listener {

    private Image mLogo = null;
    private Image mSpotLight1 = null;
    private Image mSpotLight2 = null;
    private Image mSpotLight3 = null;
    private Image mSpotLight4 = null;

    private ImageLabel mTitle = null;
    /**
     * Base text of the title. onTick swaps it for the starting message plus the remaining seconds,
     * onFinish restores the waiting text, and draw reads it every frame.
     */
    private String mWaitMessage = Resources.getString(R.strings.message_waiting);
    /**
     * Seconds accumulated in draw while the timer is idle. It is never reset and is only used
     * modulo 3 to pick the dot count.
     */
    private float mWaitTiming = 0;

    private CountDownTimer mTimer = null;
    /**
     * Set to true by show and to false by hide. The fade-in in show runs only while this is false.
     */
    private boolean mShow = false;

    private Button mExitButton = null;

    /**
     * Receives onReadyExit when the enabled return button is clicked.
     */
    private Ready.Listener mListener = null;

    /**
     * One stats row: a background image of the given width and a scaled height of 48, a title on
     * the left, and a number on the right. The final pack sizes the row to these children, and the
     * layout code uses that size to stack rows.
     */
    public class DetailRow extends PanelLayout {

        private ImageLabel value = null;
        private ImageLabel label = null;

        public DetailRow(float width, @NotNull Drawable drawable, @NotNull String title) {
            Image row = new Image(drawable);
            row.setSize(width, R.getPixel(48));
            addActor(row);

            label = new ImageLabel(title, 24);
            label.pack();
            label.setPosition(R.getPixel(20), (row.getHeight() - label.getHeight()) / 2);
            addActor(label);

            value = new ImageLabel("0", 18);
            value.pack();
            // The value is placed 20 scaled pixels from the right edge, using the packed width of
            // the initial "0" text.
            value.setPosition(
                    row.getWidth() - R.getPixel(20) - value.getWidth(),
                    (row.getHeight() - value.getHeight()) / 2);
            value.setAlignment(Align.right);
            addActor(value);

            pack();
        }

        public void setLabel(String text) {
            this.label.setText(text);
        }

        /**
         * Any value other than -1, including 0, is shown through NumberFormat.format.
         */
        public void update(double val) {
            // -1 marks an empty row
            if (val == -1.0)
                value.setText("");
            else
                value.setText(NumberFormat.format(val));
        }
    }

    /**
     * Left column filled by setTop5. The constructor's layout depends on its length of 5.
     */
    private DetailRow[] mTop5 = new DetailRow[5];

    private DetailRow mChartBestMatch = null;
    private DetailRow mMyBestMatch = null;
    private DetailRow mTotalValue = null;
    private DetailRow mTotalMatch = null;
    private DetailRow mTotalWin = null;
    private DetailRow mTotalLose = null;
    /**
     * Bracketed total of waiting and playing players; for example, updatePlayerCount(3, 1) gives
     * "[4]". draw appends it to the title.
     */
    private String  mPlayerCount = "[0]";
    
    private ImageLabel mTop5Label = null;
    private ImageLabel mMyStat = null;
    private ImageLabel mBestLabel = null;

    /**
     * Hides the three headings and every value row, but leaves the logo, spotlights, title and
     * return button visible. It dereferences the rows, so it works only after the constructor has
     * built them.
     */
    public void hideRankingStats() {
        mTop5Label.setVisible(false);
        mMyStat.setVisible(false);
        mBestLabel.setVisible(false);

        for (DetailRow entry : mTop5) {
            entry.setVisible(false);
        }

        mChartBestMatch.setVisible(false);
        mTotalValue.setVisible(false);
        mTotalWin.setVisible(false);
        mTotalLose.setVisible(false);
        mTotalMatch.setVisible(false);
        mMyBestMatch.setVisible(false);
    }

    public EventReadyScreen(Ready.Listener listener) {

        mListener = listener;

        /**
         * Background image
         */
        Image background = new Image(Resources.getTexture(R.texture.new_mainmenu));
        background.setPosition(
                (Game.getWidth() - background.getWidth()) / 2,
                (Game.getHeight() - background.getHeight()) / 2);
        addActor(background);

        // Indices 0 to 3 are read, so the region array must hold at least four entries. The four
        // spotlights and the logo share one centre, raised by the scaled offset y.
        Array<TextureAtlas.AtlasRegion> spotLight = Resources.getRegions(R.regions.ready_spotlight);
        float y = R.getPixel(50);
        mSpotLight1 = new Image(spotLight.get(0));
        mSpotLight1.setPosition(
                (Game.getWidth() - mSpotLight1.getWidth()) / 2,
                (Game.getHeight() - mSpotLight1.getHeight()) / 2 + y);
        addActor(mSpotLight1);

        mSpotLight2 = new Image(spotLight.get(1));
        mSpotLight2.setPosition(
                (Game.getWidth() - mSpotLight2.getWidth()) / 2,
                (Game.getHeight() - mSpotLight2.getHeight()) / 2 + y);
        addActor(mSpotLight2);

        mSpotLight3 = new Image(spotLight.get(2));
        mSpotLight3.setPosition(
                (Game.getWidth() - mSpotLight3.getWidth()) / 2,
                (Game.getHeight() - mSpotLight3.getHeight()) / 2 + y);
        addActor(mSpotLight3);

        mSpotLight4 = new Image(spotLight.get(3));
        mSpotLight4.setPosition(
                (Game.getWidth() - mSpotLight4.getWidth()) / 2,
                (Game.getHeight() - mSpotLight4.getHeight()) / 2 + y);
        addActor(mSpotLight4);

        /**
         * Logo
         */
        mLogo = new Image(Resources.getDrawable(R.region.ready_kingtrophy));
        mLogo.setPosition(
                (Game.getWidth() - mLogo.getWidth()) / 2,
                (Game.getHeight() - mLogo.getHeight()) / 2 + y);
        addActor(mLogo);

        mTitle = new ImageLabel("", 32);
        mTitle.setAlignment(Align.center);
        // The position uses the width of the label while it is still empty. The text is set
        // afterwards and is kept centred by the alignment.
        mTitle.setPosition((Game.getWidth() - mTitle.getWidth()) / 2, mLogo.getY() + mLogo.getHeight() - R.getPixel(72));
        mTitle.setText(Resources.getString(R.strings.message_waiting));
        addActor(mTitle);

        // temp groups the button and its caption so they can be centred as one unit and placed
        // just below the logo.
        PanelLayout temp = new PanelLayout();
        mExitButton = new Button(
                new NinePatchDrawable(Resources.getNinePatch(R.region.readypage_btn_return)),
                new NinePatchDrawable(Resources.getNinePatch(R.region.readypage_btn_returndim)));

        // The disabled style reuses the pressed drawable, so a locked button looks held down.
        mExitButton.getStyle().disabled = mExitButton.getStyle().down;
        mExitButton.setWidth(R.getPixel(500));
        mExitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clicks are ignored when there is no listener or when startCountDown disabled the
                // button. Otherwise the sound plays, the listener is told, and the countdown is
                // stopped.
                if (mListener != null && !mExitButton.isDisabled()) {

                    BigTwoGame.playSound(R.sound.button, 1, 0);

                    mListener.onReadyExit();

                    mTimer.stop();
                }
            }
        });

        ImageLabel lbl = new ImageLabel(Resources.getString(R.strings.label_retrun_to_mainmenu), 32);
        // Excluding the caption from hit detection lets clicks on the text reach the button
        // beneath it.
        lbl.setTouchable(Touchable.disabled);
        lbl.pack();
        lbl.setPosition(
                (mExitButton.getWidth() - lbl.getWidth()) / 2,
                R.getPixel(15));

        temp.addActor(mExitButton);
        temp.addActor(lbl);
        temp.pack();
        temp.setPosition((Game.getWidth() - temp.getWidth()) / 2, mLogo.getY() - temp.getHeight());
        addActor(temp);

        /**
         * Detail boxes
         */
        int w = R.getPixel(384);
        // Trace with row height h: row i sits at logo.y + 128 + 5h − i·h (scaled pixels), so row 0
        // is highest at logo.y + 128 + 5h and row 4 is lowest at logo.y + 128 + h. Even rows get
        // the black background and odd rows the white one. Each row overlaps the logo's left edge
        // by 128.
        for (int i = 0; i < mTop5.length; i++) {
            mTop5[i] = new DetailRow(w,
                    (i % 2) == 0 ?
                            new NinePatchDrawable(Resources.getNinePatch(R.region.ranking_row_black)) :
                            new NinePatchDrawable(Resources.getNinePatch(R.region.ranking_row_white)),
                    "");
            mTop5[i].setPosition(
                    mLogo.getX() - mTop5[i].getWidth() + R.getPixel(128),
                    mLogo.getY() + R.getPixel(128) + (mTop5[i].getHeight() * mTop5.length) - (mTop5[i].getHeight() * i));
            mTop5[i].update(0);
            addActor(mTop5[i]);
        }

        mChartBestMatch = new DetailRow(w,
                new NinePatchDrawable(Resources.getNinePatch(R.region.ranking_row_black)),
                Resources.getString(R.strings.label_total_score));
        // Placed under the lowest top-five row, with a scaled gap of 64.
        mChartBestMatch.setPosition(mTop5[mTop5.length - 1].getX(),
                mTop5[mTop5.length - 1].getY() - mChartBestMatch.getHeight() - R.getPixel(64));
        addActor(mChartBestMatch);

        mTotalValue = new DetailRow(w,
                new NinePatchDrawable(Resources.getNinePatch(R.region.ranking_row_black)),
                Resources.getString(R.strings.label_total_score));
        // Each stats row takes the y of the top-five row with the same index, keeping both columns
        // level. The column overlaps the logo's right edge by 128, and its backgrounds alternate
        // black and white like the left column.
        mTotalValue.setPosition(mLogo.getX() + mLogo.getWidth() - R.getPixel(128), mTop5[0].getY());
        addActor(mTotalValue);

        mTotalWin = new DetailRow(w,
                new NinePatchDrawable(Resources.getNinePatch(R.region.ranking_row_white)),
                Resources.getString(R.strings.label_total_win));
        mTotalWin.setPosition(mLogo.getX() + mLogo.getWidth() - R.getPixel(128), mTop5[1].getY());
        addActor(mTotalWin);

        mTotalLose = new DetailRow(w,
                new NinePatchDrawable(Resources.getNinePatch(R.region.ranking_row_black)),
                Resources.getString(R.strings.label_total_lose));
        mTotalLose.setPosition(mLogo.getX() + mLogo.getWidth() - R.getPixel(128), mTop5[2].getY());
        addActor(mTotalLose);

        mTotalMatch = new DetailRow(w,
                new NinePatchDrawable(Resources.getNinePatch(R.region.ranking_row_white)),
                Resources.getString(R.strings.label_total_match));
        mTotalMatch.setPosition(mLogo.getX() + mLogo.getWidth() - R.getPixel(128), mTop5[3].getY());
        addActor(mTotalMatch);

        mMyBestMatch = new DetailRow(w,
                new NinePatchDrawable(Resources.getNinePatch(R.region.ranking_row_black)),
                Resources.getString(R.strings.label_winning_streak));
        mMyBestMatch.setPosition(mLogo.getX() + mLogo.getWidth() - R.getPixel(128), mTop5[4].getY());
        addActor(mMyBestMatch);

        mTop5Label = new ImageLabel(Resources.getString(R.strings.label_top5) + " :", 32, true);
        mTop5Label.setPosition(mTop5[0].getX(), mTop5[0].getY() + mTop5[0].getHeight() + R.getPixel(10));
        addActor(mTop5Label);

        mMyStat = new ImageLabel(Resources.getString(R.strings.label_mystats) + " :", 32, true);
        mMyStat.setPosition(mTotalValue.getX(), mTop5Label.getY());
        addActor(mMyStat);

        mBestLabel = new ImageLabel(Resources.getString(R.strings.label_best_match) + " :", 32, true);
        mBestLabel.setPosition(mChartBestMatch.getX(), mChartBestMatch.getY() + mChartBestMatch.getHeight() + R.getPixel(10));
        addActor(mBestLabel);

        // Created last, so timer callbacks can only touch widgets that already exist.
        mTimer = new CountDownTimer(1000, this);
    }

    public boolean isShow() {
        return mShow;
    }

    /**
     * Synchronized on the same monitor as startCountDown, updatePlayerCount, onTick and onFinish.
     */
    public synchronized void stopCountDown() {
        mTimer.stop();
    }
    
    public synchronized void updatePlayerCount(int waiting, int play) {
        mPlayerCount = "[" + (waiting + play) + "]";
    }

    /**
     * endTime is passed straight to the timer. disableExit locks the return button until show
     * re-enables it.
     */
    public synchronized void startCountDown(long endTime, boolean disableExit) {
        mExitButton.setDisabled(disableExit);
        mTimer.start(endTime);
    }

    /**
     * Losses are derived rather than read; for example, 10 played with 6 wins shows 4. The
     * best-match row's label is replaced by chartFirstName.
     */
    public void setCurrentPlayer(ChartRecord record, String chartFirstName, double chartFirstValue) {
        mMyBestMatch.update(record.getChartMaxWinStreak());
        mTotalValue.update(record.getChartRocket());
        mTotalWin.update(record.getChartWin());
        mTotalLose.update(record.getChartPlayed() - record.getChartWin());
        mTotalMatch.update(record.getChartPlayed());

        mChartBestMatch.setLabel(chartFirstName);
        mChartBestMatch.update(chartFirstValue);
    }

    /**
     * records is read at the same index as users, so it needs at least as many entries as users
     * for the first five. A row beyond users.size() has its value blanked through -1 but keeps its
     * previous label text.
     */
    public void setTop5(List<Player> users, List<ChartRecord> records) {
        for (int i = 0; i < mTop5.length; i++) {
            if (users.size() > i) {
                mTop5[i].setLabel(users.get(i).getPlayerName());
                mTop5[i].update(records.get(i).getChartChip());
            }
            else {
                mTop5[i].update(-1.0);
            }
        }
    }

    /**
     * Runs its body only if the panel is not already showing. It re-enables the exit button, stops
     * any countdown, and picks the logo for event types 3, 1 and 2; any other type keeps the
     * current logo. The logo and spotlights are made transparent before the fade-in. clearActions
     * cancels a pending hide fade, and the panel alpha is reset to opaque.
     */
    public void show(Stage stage, GameConfig.Lobby event) {
        if (mShow == false) {
            mExitButton.setDisabled(false);
            stopCountDown();
            
            if (event.getLobbyEventType() == 3) {
                mLogo.setDrawable(Resources.getDrawable(R.region.ready_kingtrophy));
            }
            else if (event.getLobbyEventType() == 1) {
                mLogo.setDrawable(Resources.getDrawable(R.region.ready_dailytrophy));
            }
            else if (event.getLobbyEventType() == 2) {
                mLogo.setDrawable(Resources.getDrawable(R.region.ready_weeklytrophy));
            }
            
            mTitle.getColor().a = 1f;
            mLogo.getColor().a = 0f;
            mSpotLight1.getColor().a = 0f;
            mSpotLight2.getColor().a = 0f;
            mSpotLight3.getColor().a = 0f;
            mSpotLight4.getColor().a = 0f;
            stage.addActor(this);
            toFront();
            clearActions();
            getColor().a = 1f;
            // Each custom action returns true, so it runs once, starts a 0.5 s fade on its target,
            // and hands over to the next 0.5 s delay. The order is spotlight 1, 2, 3, 1, 4 and
            // then the logo, so the logo starts fading about 2.5 s after show.
            addAction(sequence(new Action() {
                @Override
                public boolean act(float delta) {
                    mSpotLight1.clearActions();
                    mSpotLight1.addAction(fadeIn(0.5f));
                    return true;
                }
            }, delay(0.5f),
                    new Action() {
                        @Override
                        public boolean act(float delta) {

                            mSpotLight2.clearActions();
                            mSpotLight2.addAction(fadeIn(0.5f));
                            return true;
                        }
                    }, delay(0.5f),
                    new Action() {
                        @Override
                        public boolean act(float delta) {
                            mSpotLight3.clearActions();
                            mSpotLight3.addAction(fadeIn(0.5f));
                            return true;
                        }
                    }, delay(0.5f),
                    new Action() {
                        @Override
                        public boolean act(float delta) {
                            mSpotLight1.clearActions();
                            mSpotLight1.addAction(fadeIn(0.5f));
                            return true;
                        }
                    }, delay(0.5f),
                    new Action() {
                        @Override
                        public boolean act(float delta) {

                            mSpotLight4.clearActions();
                            mSpotLight4.addAction(fadeIn(0.5f));
                            return true;
                        }
                    }, delay(0.5f),

                    // Show logo
                    new Action() {
                        @Override
                        public boolean act(float delta) {

                            mLogo.clearActions();
                            mLogo.addAction(fadeIn(0.5f));
                            return true;
                        }
                    }));
        }
        // Set even when the panel was already showing.
        mShow = true;
    }

    /**
     * clearActions cancels an unfinished show sequence, although fades already started on child
     * images keep running. mShow drops at once, so a show during the 0.5 s fade-out runs its full
     * body and its clearActions cancels the removal.
     */
    public void hide() {
        clearActions();
        addAction(sequence(
                fadeOut(0.5f),
                fun.logic.common.libgdx.actions.FunActions.removeActor()
        ));

        mShow = false;
    }
    
    @Override
	public void draw(Batch batch, float parentAlpha) {
		
		// Dot count trace: the loop adds a dot for each integer i from 1 while i < mWaitTiming %
		// 3. A remainder of 0.5 gives no dots, 1.5 gives one, and 2.5 gives two, so the dots cycle
		// over three seconds. While the timer runs, the title shows only mWaitMessage, which
		// onTick has turned into the countdown text.
		if (!mTimer.isRunning()) {
			mWaitTiming += Gdx.graphics.getDeltaTime();
			String dot = "";
			for (int i = 1; i < (mWaitTiming%3); i++) {
				dot +=  ".";
			}
			mTitle.setText(mWaitMessage + " " + mPlayerCount + dot);
		}
		else {

			mTitle.setText(mWaitMessage);
		}
		
		super.draw(batch, parentAlpha);
	}

    @Override
    public synchronized void onTick(final CountDownTimer timer) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Remaining milliseconds are truncated to whole seconds; for example, 4999 gives
                // 4. postRunnable makes the change on the application thread that also runs draw.
                int sec = (int) (timer.getRemainingTime() / 1000);
                mWaitMessage = Resources.getString(R.strings.message_game_starting) + " " + sec;
            }
        });
    }

    @Override
    public synchronized void onFinish(CountDownTimer timer) {
        // Restores the waiting text directly, without posting to the application thread.
        mWaitMessage = Resources.getString(R.strings.message_waiting);
    }
}
