/*
 * Shows a countdown as three side-by-side indicators, each drawing a two-digit number from digit
 * images above a text label. The inner indicator class reads the outer widget's number images,
 * background, label size, padding and colour, so the constructor stores those before it builds the
 * indicators. setTimeLeft records a duration and a start time. The timer's ticks post to the
 * render thread, which recomputes the remaining time and shows either days, hours and minutes or
 * hours, minutes and seconds, relabelling the indicators to match.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.CountDownTimer;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;

public class CountDownWidget extends PanelLayout implements CountDownTimer.Listener {

    /**
     * A non-static inner class, so it can only be built after the outer fields it reads have been
     * assigned.
     */
    public class CountDownIndicator extends PanelLayout {

        private ImageLabel mLabel;
        private Image m10;
        private Image m01;

        public CountDownIndicator() {
            mLabel = null;
            m10 = null;
            m01 = null;

            mLabel = new ImageLabel("", mLabelSize, mLabelColor);
            mLabel.setAlignment(Align.center);

            Image background = new Image(mBackground);
            mLabel.setPosition((background.getWidth() - mLabel.getWidth()) / 2, 0, Align.center);
            mLabel.setText("M");

            // Raising the background by the padding leaves room for the label underneath.
            background.setPosition(0, mLabelPadding);
            addActor(background);

            m10 = new Image(mCountDownNumbers.get(0));
            // Centres the two digit images on the background using the width of the zero image: x
            // = (background width - 2 × digit width) / 2.
            m10.setPosition((background.getWidth() - m10.getWidth() * 2) / 2, background.getY() + (background.getHeight() - m10.getHeight()) / 2);
            m01 = new Image(mCountDownNumbers.get(0));
            m01.setPosition(m10.getX() + m10.getWidth(), m10.getY());

            addActor(m10);
            addActor(m01);
            addActor(mLabel);

            pack();
        }

        public void setLabel(String label) {
            mLabel.setText(label);
        }

        public void update(int value) {
            // Values outside 0 to 99 leave the digits unchanged. 37 shows regions 3 and 7, so the
            // numbers array must hold the ten digits in order.
            if(value < 100 && value >= 0) {
                int m10 = (int)Math.floor(value/10f);
                int m01 = value % 10;

                this.m10.setDrawable(new TextureRegionDrawable(mCountDownNumbers.get(m10)));
                this.m01.setDrawable(new TextureRegionDrawable(mCountDownNumbers.get(m01)));
            }
        }
    }

    public interface Listener {
        public void onFinish();
    }

    /**
     * The left, middle and right indicators, laid out in that order.
     */
    private CountDownIndicator m100;
    private CountDownIndicator m010;
    private CountDownIndicator m001;
    private Array<TextureAtlas.AtlasRegion> mCountDownNumbers;
    private Drawable mBackground;
    private int mLabelSize;
    private int mLabelPadding;
    private int mLabelColor;
    private long mTimeLeftStart;
    private long mTimeLeft;
    private CountDownTimer mTimer;
    private Listener mListener;

    public CountDownWidget(Array<TextureAtlas.AtlasRegion> numbers, Drawable background, int labelSize, int labelPadding, int padding, int labelColor) {
        m100 = null;
        m010 = null;
        m001 = null;
        mCountDownNumbers = null;
        mBackground = null;
        // These defaults are replaced a few lines below by the constructor arguments.
        mLabelSize = 24;
        mLabelPadding = 16;
        mLabelColor = Color.WHITE.toIntBits();
        mTimeLeftStart = 0;
        mTimeLeft = 0;
        mTimer = null;
        mListener = null;

        mCountDownNumbers = numbers;
        mBackground = background;
        mLabelSize = labelSize;
        mLabelPadding = labelPadding;
        mLabelColor = labelColor;

        m100 = new CountDownIndicator();
        m010 = new CountDownIndicator();
        // Each indicator is placed to the right of the one before it, with padding between them.
        m010.setPosition(m100.getX() + m100.getWidth() + padding, m100.getY());
        m001 = new CountDownIndicator();
        m001.setPosition(m010.getX() + m010.getWidth() + padding, m010.getY());

        // Starts with hours, minutes and seconds labels, and every digit shows the zero image
        // until the first update.
        setCountDownLabel(Resources.getString(R.strings.label_hours), Resources.getString(R.strings.label_minutes), Resources.getString(R.strings.label_seconds));

        addActor(m100);
        addActor(m010);
        addActor(m001);
        pack();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setTimeLeft(long countdown) {
        mTimeLeft = countdown;
        mTimeLeftStart = System.currentTimeMillis();
    }

    public void startCountDown() {
        if(mTimer == null) {
            mTimer = new CountDownTimer(1000, this);
        }

        // The timer is started with the time remaining at this moment.
        mTimer.start(mTimeLeft - (System.currentTimeMillis() - mTimeLeftStart));
    }

    public void stopCountDown() {
        if(mTimer != null) mTimer.stop();
    }

    public void setCountDownLabel(String v100, String v010, String v001) {
        this.m100.setLabel(v100);
        this.m010.setLabel(v010);
        this.m001.setLabel(v001);
    }

    public void setCountDown(int v100, int v010, int v001) {
        m100.update(v100);
        m010.update(v010);
        m001.update(v001);
    }

    @Override
    public void onTick(CountDownTimer timer) {
        // we want to run every 1 second.
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                long timeLeft = mTimeLeft - (System.currentTimeMillis() - mTimeLeftStart);
                // Example: 90061000 ms gives 1 day, 25 hours, 1 minute and 1 second; the day
                // branch shows 01, 01 and 01, and the seconds are dropped.
                int dayLeft = (int)Math.floor(timeLeft / 1000 / 60 /60 / 24);
                int hours = (int)Math.floor(timeLeft / 1000 / 60 /60);
                int minutes = (int)Math.floor((timeLeft % (60*1000*60) / 1000 / 60));
                int seconds = (int)Math.floor(timeLeft % (1000*60) / 1000);

                if(dayLeft > 0) {
                    if(hours >= 24) {
                        hours = hours % 24;
                    }

                    // The labels are reset on every tick, so the display switches back to hours,
                    // minutes and seconds once less than a day remains.
                    setCountDownLabel(Resources.getString(R.strings.label_days), Resources.getString(R.strings.label_hours),Resources.getString(R.strings.label_minutes));
                    setCountDown(dayLeft, hours, minutes);
                } else {
                    setCountDownLabel(Resources.getString(R.strings.label_hours), Resources.getString(R.strings.label_minutes), Resources.getString(R.strings.label_seconds));
                    // Once the remaining time is negative, every value falls outside 0 to 99 and
                    // the digits keep their last images.
                    setCountDown(hours, minutes, seconds);
                }
            }
        });
    }

    @Override
    public void onFinish(CountDownTimer timer) {
        // Only the listener is notified; the indicators keep their last displayed values.
        if(mListener != null) mListener.onFinish();
    }
}
