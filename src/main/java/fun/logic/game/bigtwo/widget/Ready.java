/*
 * Waiting-room dialog with one slot per expected player, a status title and an exit button, whose
 * pieces slide on and off screen. The constructor records a shown and a hidden position for each
 * animated actor, then parks them all at the hidden one. show() and hide() queue staggered moves
 * toward those positions. Player and ready calls update the mPlayers list and the slot widgets
 * under the instance lock. A CountDownTimer rewrites the title through onTick and onFinish, and
 * draw() appends animated dots while no countdown is running.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.CountDownTimer;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.widget.Dialog;
import fun.logic.common.log.Mon;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.model.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class Ready extends Dialog implements CountDownTimer.Listener {

    private ImageLabel mTitle = null;
    private Button mExitButton = null;
    private CountDownTimer mTimer = null;
    private Listener mListener = null;
    /**
     * Fixed set of slot widgets, sized by the constructor's count; a player is shown by filling an
     * empty slot rather than adding a widget.
     */
    private List<ReadyPlayerSimple> mItems = new ArrayList<>();
    /**
     * Every player added, including any that found no free slot in mItems.
     */
    private List<Player> mPlayers = new ArrayList<>();
    /**
     * Base title text; draw() copies it into mTitle each frame, adding dots when idle.
     */
    private String mWaitMessage = Resources.getString(R.strings.message_waiting);
    /**
     * Seconds accumulated by draw() while no countdown runs; only its value modulo 3 is used.
     */
    private float mWaitTiming = 0;
    /**
     * Target positions keyed by actor; show() and hide() iterate these maps, so an actor missing
     * from them is never animated.
     */
    private final HashMap<Actor, Vector2> mPositionShow = new HashMap<>();
    private final HashMap<Actor, Vector2> mPositionHide = new HashMap<>();
    private final float mAnimationSpeed;

    private ImageLabel orderOfSuits = null;
    private ImageLabel penalty = null;

    /**
     * count sets how many player slots are created and laid out side by side.
     */
    public Ready(@NotNull Listener listener, int count) {
        setName(Ready.class.getSimpleName());

        String timer = Mon.startTimer(Ready.class);
        mAnimationSpeed = 0.3f;
        try {

            mListener = listener;

            Image bg = new Image(Resources.getTexture(R.texture.waiting_bg));
            mPositionShow.put(bg, new Vector2(0, 0));
            // The background's hidden spot is far above its shown origin, so it slides down into
            // view.
            mPositionHide.put(bg, new Vector2(0, R.getPixel(1100)));

            mTitle = new ImageLabel(Resources.getString(R.strings.message_waiting), 32);
            mTitle.pack();
            // Centres the title in the right half of the background, e.g. width 1000 and title 200
            // gives 500 + (500 - 200) / 2 = 650.
            float titleX = bg.getX() + bg.getWidth() / 2.0f + (bg.getWidth() / 2.0f - mTitle.getWidth()) / 2;
            mTitle.setPosition(titleX, bg.getY() + bg.getHeight() - mTitle.getHeight() - R.getPixel(150));
            mPositionShow.put(mTitle, new Vector2(titleX, bg.getY() + bg.getHeight() - mTitle.getHeight() - R.getPixel(150)));
            mPositionHide.put(mTitle, new Vector2(titleX, R.getPixel(1100)));

            float start = bg.getX() + bg.getWidth() / 2.0f + R.getPixel(70);
            for (int i = 0; i < count; ++i) {
                ReadyPlayerSimple item = new ReadyPlayerSimple(null);
                // This starting position is temporary; the loop after pack() moves every mapped
                // actor to its hidden spot.
                item.setPosition(0, mTitle.getY() - item.getHeight() - R.getPixel(30));
                mPositionShow.put(item, new Vector2(start, mTitle.getY() - item.getHeight() - R.getPixel(30)));
                mPositionHide.put(item, new Vector2(start, R.getPixel(1100)));
                mItems.add(item);
                // Each next slot starts one slot width plus a 20-pixel gap to the right.
                start = start + item.getWidth() + R.getPixel(20);
            }

            mExitButton = new Button(
                Resources.getDrawable(R.region.waiting_back),
                Resources.getDrawable(R.region.waiting_back_dim)
            );
            float exitX = bg.getX() + bg.getWidth() / 2.0f + (bg.getWidth() / 2.0f - mExitButton.getWidth()) / 2;
            mExitButton.setPosition(exitX, bg.getY() + R.getPixel(250));
            // A disabled exit button reuses the pressed drawable, so it looks held down while
            // disabled.
            mExitButton.getStyle().disabled = mExitButton.getStyle().down;
            mPositionShow.put(mExitButton, new Vector2(exitX, bg.getY() + R.getPixel(250)));
            // Unlike the other actors, the button and its label hide below the screen.
            mPositionHide.put(mExitButton, new Vector2(exitX, -R.getPixel(1100)));


            mTimer = new CountDownTimer(1000L, this);
            ImageLabel back = new ImageLabel(Resources.getString(R.strings.label_back), 32);
            back.pack();
            // The label sits on top of the button, so it is made untouchable to let clicks reach
            // the button underneath.
            back.setTouchable(Touchable.disabled);
            back.setPosition(mExitButton.getX() + (mExitButton.getWidth() - back.getWidth()) / 2.0f, mExitButton.getY() + (mExitButton.getHeight() - back.getHeight()) / 2.0f);
            mPositionShow.put(back, new Vector2(back.getX(), back.getY()));
            mPositionHide.put(back, new Vector2(back.getX(), -R.getPixel(1100)));
            mExitButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Ignores clicks while the button is disabled, e.g. during a countdown started
                    // with disableExit true.
                    if (mListener != null && !mExitButton.isDisabled()) {
                        BigTwoGame.playSound(R.sound.button, 1, 0L);
                        mListener.onReadyExit();
                        mTimer.stop();
                    }
                }
            });

            addActor(bg);
            addActor(mTitle);
            for (ReadyPlayerSimple item : mItems) {
                addActor(item);
            }
            addActor(mExitButton);
            addActor(back);

            // These two labels are not in the position maps; show() and hide() only toggle their
            // visibility.
            orderOfSuits = new ImageLabel(Resources.getString(R.strings.label_order_of_suit), 24);
            orderOfSuits.pack();
            orderOfSuits.setPosition(R.getPixel(100) + (R.getPixel(300) - orderOfSuits.getWidth()) / 2.0f, R.getPixel(650));
            addActor(orderOfSuits);

            penalty = new ImageLabel(Resources.getString(R.strings.label_card_penalty), 24);
            penalty.pack();
            penalty.setPosition(R.getPixel(100) + (R.getPixel(300) - penalty.getWidth()) / 2.0f, R.getPixel(418));
            addActor(penalty);

            pack();
            // Centres the packed dialog on the game screen before actors are parked.
            setPosition(Game.getWidth() / 2 - getWidth() / 2.0f, Game.getHeight() / 2 - getHeight() / 2.0f);

            // Leaves every mapped actor at its hidden position, so nothing is on screen until
            // show() runs.
            for (Map.Entry<Actor, Vector2> entry : mPositionHide.entrySet()) {
                entry.getKey().setPosition(entry.getValue().x, entry.getValue().y);
            }
        }
        finally {
			Mon.stopTimer(timer);
		}
    }

    public synchronized void stopCountDown() {
        mTimer.stop();
    }

    /**
     * disableExit locks the exit button until onFinish or the next show() re-enables it.
     */
    public synchronized void startCountDown(long countDown, boolean disableExit) {
        mExitButton.setDisabled(disableExit);
        mTimer.start(countDown);
    }

    public synchronized void show(@NotNull Stage stage) {
        // Calling show() again while shown does nothing, so no moves are queued twice.
        if (!isShow()) {
			synchronized (mPositionShow) {
				
                if (orderOfSuits != null) {
                    orderOfSuits.setVisible(true);
                    penalty.setVisible(true);
                }

				stage.addActor(this);
				toFront();

				// Each show starts with an enabled exit button and no running countdown.
				mExitButton.setDisabled(false);
				stopCountDown();
				
				// Delays grow by 0.05 s per actor in HashMap iteration order, e.g. 0.05, 0.10,
				// 0.15, so actors arrive one after another.
				float delay = 0.05f;
				for (Map.Entry<Actor, Vector2> entry : mPositionShow.entrySet()) {
					// Clearing first drops any half-finished hide move so the new move starts from
					// the actor's current place.
					entry.getKey().clearActions();
					entry.getKey().addAction(FunActions.delay(delay, FunActions.sequence(FunActions.show(),
						FunActions.moveTo(entry.getValue().x, entry.getValue().y, mAnimationSpeed, Interpolation.exp5)
					)));
					delay += 0.05f;
				}

				super.show();
			}
        }
    }

    @Override
    public synchronized void hide() {
        if (isShow()) {
			synchronized (mPositionShow) {
				
                if (orderOfSuits != null) {
                    orderOfSuits.setVisible(false);
                    penalty.setVisible(false);
                }

				float delay = 0.05f;
				for (Map.Entry<Actor, Vector2> entry : mPositionHide.entrySet()) {
					entry.getKey().clearActions();
					entry.getKey().addAction(FunActions.delay(delay, FunActions.sequence(FunActions.show(),
						FunActions.moveTo(entry.getValue().x, entry.getValue().y, mAnimationSpeed, Interpolation.exp5)
					)));
					delay += 0.05f;
				}
			}
            
            super.hide();
        }
    }

    /**
     * Players are compared with Player.equals; a new one takes the first slot whose player ID is
     * null, and if no slot is free it is only recorded in mPlayers.
     */
    public synchronized void addPlayer(@NotNull Player player) {
        // A player already listed keeps the slot it has.
        if (mPlayers.contains(player)) {
            return;
        }
        mPlayers.add(player);

        for (ReadyPlayerSimple item : mItems) {
            if (item.getPlayerID() == null) {
                item.update(player);
                break;
            }
        }
    }

    /**
     * Matches by player ID string and skips null entries.
     */
    public synchronized boolean contains(@NotNull String playerID) {
        for (Player player : mPlayers) {
            if (player != null && player.getPlayerID().equals(playerID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first matching player, but empties every slot showing that ID, and resets
     * the title to the waiting message.
     */
    public synchronized void removePlayer(@NotNull String playerID) {
        for (Iterator<Player> it = mPlayers.iterator(); it.hasNext();) {
            Player player = it.next();
            if (player != null && player.getPlayerID().equals(playerID)) {
                it.remove();
                for (ReadyPlayerSimple item : mItems) {
                    if (player.getPlayerID().equals(item.getPlayerID())) {
                        item.update(null);
                    }
                }
                mWaitMessage = Resources.getString(R.strings.message_waiting);
                break;
            }
        }
    }

    public synchronized void removeAllPlayer() {
        mPlayers.clear();
        for (ReadyPlayerSimple item : mItems) {
            item.update(null);
        }
        mWaitMessage = Resources.getString(R.strings.message_waiting);
    }

    /**
     * Clears every slot's ready state without removing players.
     */
    public synchronized void matchEnd() {
        for (ReadyPlayerSimple item : mItems) {
            item.setReady(false);
        }
        mWaitMessage = Resources.getString(R.strings.message_waiting);
    }

    public synchronized void setNotReady(@NotNull String playerID) {
        for (ReadyPlayerSimple item : mItems) {
            if (playerID.equals(item.getPlayerID())) {
                item.setReady(false);
            }
        }
    }

    public synchronized void setReady(@NotNull String playerID) {
        for (ReadyPlayerSimple item : mItems) {
            if (playerID.equals(item.getPlayerID())) {
                item.setReady(true);
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // With no countdown the dot count cycles with time: mWaitTiming % 3 of 0 to 1 gives no
        // dot, above 1 to 2 gives one, above 2 gives two.
        if (!mTimer.isRunning()) {
            mWaitTiming += Gdx.graphics.getDeltaTime();
            String dot = "";
            for (int j = 1; j < mWaitTiming % 3; ++j) {
                dot += ".";
            }
            mTitle.setText(mWaitMessage + dot);
        }
        else {
            mTitle.setText(mWaitMessage);
        }
        super.draw(batch, parentAlpha);
    }

    @Override
    public synchronized void onTick(final CountDownTimer timer) {
        // The message change is posted to the application thread, so it lands on a later frame
        // than the tick itself.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Whole seconds, truncated, e.g. 4999 remaining gives 4.
                int sec = (int) (timer.getRemainingTime() / 1000L);
                mWaitMessage = Resources.getString(R.strings.message_game_starting) + " " + sec;
            }
        });
    }

    @Override
    public synchronized void onFinish(CountDownTimer timer) {
        // Ending the countdown undoes any exit lock from startCountDown and restores the waiting
        // title.
        mExitButton.setDisabled(false);
        mWaitMessage = Resources.getString(R.strings.message_waiting);
    }

    /**
     * Receives the exit request made through the exit button.
     */
    public interface Listener {
        void onReadyExit();
    }
}
