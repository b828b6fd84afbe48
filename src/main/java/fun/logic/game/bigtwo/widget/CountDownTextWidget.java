/*
 * Shows a countdown in one label, formatted as minutes and seconds, hours, or days, with either
 * colons or unit letters. setTimeLeft records a duration together with the wall-clock start time,
 * and every later computation takes the remaining time as that duration minus the elapsed
 * milliseconds. startCountDown hands the remaining time to a reused CountDownTimer. Its ticks post
 * the label update to the render thread, and its finish notifies the listener. The hide-if-zero
 * visibility is rechecked only when start, stop, finish or setHideIfZero runs, not on each tick.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import fun.logic.common.libgdx.base.CountDownTimer;
import fun.logic.common.libgdx.widget.PanelLayout;

public class CountDownTextWidget extends PanelLayout implements CountDownTimer.Listener {

    public interface Listener {
        public void onFinish();
    }

    private Label mLabel;
    private long mTimeLeftStart;
    private long mTimeLeft;
    private CountDownTimer mTimer;
    private Listener mListener;
    private boolean mHideIfZero;
    /**
     * Chosen from the default text: text without a colon selects the "h m s" unit style, and text
     * with one selects colon separators.
     */
    private boolean mFullText;

    public CountDownTextWidget(String defaultText, Label.LabelStyle style) {
        mLabel = null;
        mTimeLeftStart = 0;
        mTimeLeft = 0;
        mTimer = null;
        mListener = null;
        mHideIfZero = false;
        mFullText = false;

        mFullText = !defaultText.contains(":");

        mLabel = new Label(defaultText, style);
        mLabel.pack();
        addActor(mLabel);
        setHideIfZero(mHideIfZero);

        pack();
    }

    public void setHideIfZero(boolean value) {
        mHideIfZero = value;

        if(mHideIfZero) {
            // Remaining time is measured now. For example, setTimeLeft(5000) called 6 seconds ago
            // gives 5000 - 6000 = -1000, which is not above 0, so the label hides.
            if((mTimeLeft - (System.currentTimeMillis() - mTimeLeftStart)) <= 0) {
                mLabel.setVisible(false);
                return;
            }
        }

        mLabel.setVisible(true);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setTimeLeft(long countdown) {
        mTimeLeft = countdown;
        // The countdown runs on wall-clock time from this call, even before startCountDown.
        mTimeLeftStart = System.currentTimeMillis();
    }

    public void startCountDown() {
        if(mTimer == null) {
            mTimer = new CountDownTimer(1000, this);
        }

        // The timer is started with the time remaining at this moment, not with the original
        // duration.
        mTimer.start(mTimeLeft - (System.currentTimeMillis() - mTimeLeftStart));
        setHideIfZero(mHideIfZero);
    }

    public void stopCountDown() {
        if(mTimer != null) mTimer.stop();
        setHideIfZero(mHideIfZero);
    }

    /**
     * Formats 0 to 99 as two digits, such as 7 as "07"; any other value, including a negative one,
     * gives an empty string.
     */
    public String getString(int value) {
        String result = "";
        if(value < 100 && value >= 0) {
            int m10 = (int)Math.floor(value/10f);
            int m01 = value % 10;

            result = "" + m10 + m01;
        }

        return result;
    }

    @Override
    public void onTick(CountDownTimer timer) {
        // we want to run every 1 second.
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                // Example: 90061000 ms gives dayLeft 1, hours 25, minutes (90061000 % 3600000 =
                // 61000) / 60000 = 1, and seconds (90061000 % 60000 = 1000) / 1000 = 1.
                long timeLeft = mTimeLeft - (System.currentTimeMillis() - mTimeLeftStart);
                int dayLeft = (int)Math.floor(timeLeft / 1000 / 60 /60 / 24);
                int hours = (int)Math.floor(timeLeft / 1000 / 60 /60);
                int minutes = (int)Math.floor((timeLeft % (60*1000*60) / 1000 / 60));
                int seconds = (int)Math.floor(timeLeft % (1000*60) / 1000);

                if(dayLeft > 0) {
                    if(hours >= 24) {
                        // Keeps only the hours within the day, so 25 becomes 1 and the label reads
                        // "01d 01h 01m 01s".
                        hours = hours % 24;
                    }
                    // The day format always uses unit letters, whatever mFullText holds.
                    mLabel.setText(getString(dayLeft) + "d " + getString(hours) + "h " + getString(minutes) + "m " + getString(seconds) + "s");
                } else {
                    if(hours > 0) {
                        if(!mFullText) {
                            mLabel.setText(getString(hours) + ":" + getString(minutes) + ":" + getString(seconds));
                        } else {
                            mLabel.setText(getString(hours) + "h " + getString(minutes) + "m " + getString(seconds) + "s");
                        }
                    } else {
                        if(!mFullText) {
                            mLabel.setText(getString(minutes) + ":" + getString(seconds));
                        } else {
                            mLabel.setText(getString(minutes) + "m " + getString(seconds) + "s");
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onFinish(CountDownTimer timer) {
        // The listener runs before the visibility is rechecked.
        if(mListener != null) mListener.onFinish();
        setHideIfZero(mHideIfZero);
    }

}
