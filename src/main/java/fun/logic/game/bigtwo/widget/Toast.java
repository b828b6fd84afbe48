/*
 * Shows text messages one at a time in a box centred horizontally, 100 scaled pixels up from the
 * bottom of a stage, using one lazily created instance. show adds a message to a FIFO queue and,
 * if no countdown is running and none is scheduled, calls onFinish itself to start the cycle.
 * onFinish runs on the render thread: it takes the next message, fades it in (crossfading if text
 * is already visible), and restarts the countdown, whose finish repeats the step. If the queue is
 * empty at that point, the panel fades out and hides.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.CountDownTimer;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;

import java.util.LinkedList;

import org.jetbrains.annotations.NotNull;

public class Toast extends PanelLayout implements CountDownTimer.Listener
{
    /**
     * Every show call reuses this instance and moves it to the given stage.
     */
    private static Toast mInstance = null;

    /**
     * Duration of a full fade; a crossfade splits it into 0.15 out and 0.15 in.
     */
    private final float     mAnimationSpeed = 0.3f;
    private final Image     mMessageBackground;
    private final ImageLabel mMessage;
    private final CountDownTimer mCountDown;
    private final LinkedList<String> mQueue;
    /**
     * True from the kick-off in show until the posted runnable runs, so a second show in that gap
     * does not start another cycle.
     */
    private boolean mPending = false;

    private Toast()
    {
        mMessageBackground = new Image(Resources.getNinePatch(R.region.dialog_message_borderless));
        // The "0" placeholder gives the label a size so the background can be measured before any
        // real text arrives.
        mMessage = new ImageLabel("0", 24);
        mMessage.setPosition(R.getPixel(25), R.getPixel(25));

        mMessageBackground.setWidth(mMessage.getWidth() + R.getPixel(50));
        mMessageBackground.setHeight(mMessage.getHeight() + R.getPixel(50));

        // Center the message box
        setPosition((Game.getWidth() - mMessageBackground.getWidth()) / 2, R.getPixel(100));

        mCountDown = new CountDownTimer(3000, this);

        mQueue = new LinkedList<String>();

        addActor(mMessageBackground);
        addActor(mMessage);

        // Starting fully transparent sends the first message through the non-crossfade branch,
        // which fades the panel in.
        getColor().a = 0.0f;
    }

    public static void show(@NotNull final Stage stage, @NotNull final String message)
    {
        if (null == mInstance)
            mInstance = new Toast();

        // Adding the toast again moves it onto this stage, and toFront keeps it above actors added
        // earlier.
        stage.addActor(mInstance);
        mInstance.toFront();

        mInstance.mQueue.add(message);

        // While the countdown runs, the message just waits in the queue; the timer's finish will
        // take it.
        if (!mInstance.mCountDown.isRunning() && !mInstance.mPending)
        {
            mInstance.mPending = true;
            mInstance.onFinish(mInstance.mCountDown);
        }
    }

    private void setText(@NotNull final String message)
    {
        mMessage.setText(message);
        mMessage.pack();

        mMessageBackground.setWidth(mMessage.getWidth() + R.getPixel(50));
        mMessageBackground.setHeight(mMessage.getHeight() + R.getPixel(50));

        // Vertical centring inside the background; x stays at the 25-pixel inset from the
        // constructor.
        mMessage.setY((mMessageBackground.getHeight() - mMessage.getHeight()) / 2);

        // The background width changes with the text, so the box is centred again.
        setPosition((Game.getWidth() - mMessageBackground.getWidth()) / 2, R.getPixel(100));
    }

    @Override
    public void onTick(CountDownTimer countDownTimer) {}

    @Override
    public void onFinish(CountDownTimer countDownTimer)
    {
        Gdx.app.postRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                mPending = false;

                if (mQueue.size() > 0)
                {
                    // Alpha above zero means a message is still showing, so the old text fades out
                    // before the new one is set.
                    if (0.0f < getColor().a)
                    {
                        mMessage.clearActions();
                        mMessage.addAction(FunActions.sequence(FunActions.fadeOut(mAnimationSpeed / 2), new Action()
                        {
                            // This field hides the outer label; once it is set, later act calls do
                            // not take another message. Returning true ends this action so the
                            // sequence moves on to the fade-in.
                            private String mMessage = null;

                            @Override
                            public boolean act(float f)
                            {
                                if (null == mMessage && mQueue.size() > 0)
                                {
                                    mMessage = mQueue.removeFirst();
                                    setText(mMessage);
                                }

                                return true;
                            }
                        }, FunActions.fadeIn(mAnimationSpeed / 2)));
                    }
                    else
                    {
                        String message = mQueue.removeFirst();
                        setText(message);

                        mMessage.clearActions();
                        mMessage.addAction(FunActions.sequence(FunActions.show(), FunActions.fadeIn(mAnimationSpeed)));
                    }

                    // Fade in the panel unless it is fully shown; a fully visible panel keeps its
                    // current alpha.
                    if (1.0f > getColor().a)
                    {
                        clearActions();
                        addAction(FunActions.sequence(FunActions.show(), FunActions.fadeIn(mAnimationSpeed)));
                    }

                    // The restart gives each message one full timer period; when it ends, onFinish
                    // shows the next message or hides the panel.
                    mCountDown.start();
                }
                else
                {
                    // The queue is empty once the last message's timer ends, so the panel fades
                    // out over 0.3 and is then hidden.
                    clearActions();
                    addAction(FunActions.sequence(FunActions.fadeOut(mAnimationSpeed), FunActions.hide()));
                }
            }
        });
    }

    @Override
    public Actor hit (float x, float y, boolean touchable)
    {
        // Returning null lets touches pass through to the actors underneath.
        return null;
    }
}
