/*
 * Counts down a player's turn on a circular progress bar. show(duration) starts a CountDownTimer
 * and fades the bar in. Each tick updates the progress and, for the local player, vibrates when
 * each of the last five seconds begins. When the timer finishes, the bar hides itself.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.CountDownTimer;
import fun.logic.common.libgdx.util.TextureUtil;
import fun.logic.common.libgdx.widget.ProgressBarCircle;
import fun.logic.common.log.Mon;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.asset.R;

public class PlayerCountDownTimer extends ProgressBarCircle implements
		CountDownTimer.Listener {
	private float mAnimationSpeed = 0.2f;
	private CountDownTimer mCountdownTimer = null;
	private boolean mCurrentPlayer = false;
	/**
	 * Whole seconds left at the last tick, rounded up; each tick compares against it to detect a
	 * new second.
	 */
	private int mLastSeconds = 15;
	private Image mText = null;
	private Array<TextureAtlas.AtlasRegion> mCDText = null;

	public PlayerCountDownTimer(Drawable bg, TextureAtlas.AtlasRegion fgInactive, float x,
			float y) {
		super(bg, fgInactive, null);

		final String timerName = Mon.startTimer(PlayerCountDownTimer.class);
		try {
			// Timer
			mCountdownTimer = new CountDownTimer(1000L, this);

			hide();

			setPosition(x, y);
		} finally {
			Mon.stopTimer(timerName);
		}
	}

	/**
	 * One-way flag; nothing here clears it.
	 */
	public void setCurrentPlayer() {
		mCurrentPlayer = true;
	}

	public synchronized void show(long duration) {
		// Stops any running countdown before the new one starts.
		mCountdownTimer.stop();

		// Rounds up: both 15000 ms and 14500 ms give 15.
		mLastSeconds = (int) Math.ceil(duration / 1000.0f);

		clearActions();
		addAction(FunActions.sequence(FunActions.show(),
				FunActions.fadeIn(mAnimationSpeed)));
		mCountdownTimer.start(duration);
	}

	public synchronized void hide() {
		clearActions();
		addAction(FunActions.sequence(FunActions.fadeOut(mAnimationSpeed),
				FunActions.hide()));

		mCountdownTimer.stop();
	}

	@Override
	public synchronized void onTick(final CountDownTimer timer) {

		// Posted through postRunnable so the actor changes run on the libGDX render thread.
		Gdx.app.postRunnable(new Runnable() {

			@Override
			public void run() {
				setTimeProgress(timer.getCountDownTime(),
						timer.getRemainingTime());

				// For example, 4200 ms left gives 5. A vibration fires once as the value changes
				// to 5, then at 4, 3, 2, 1 and 0.
				int newLastSeconds = (int) Math.ceil(timer.getRemainingTime()
						/ 1000.0f);
				// Count down effect
				if (newLastSeconds != mLastSeconds) {
					if (newLastSeconds <= 5 && mCurrentPlayer) {
						// Vibration: no wait, then vibrate
						BigTwoGame
								.vibrate(new long[] { 0L, 300L });
					}
				}
				mLastSeconds = newLastSeconds;
			}
		});
	}

	@Override
	public void setLabel(String text) {
		try {
			// Text that is not an integer throws, and the exception is only printed.
			int digit = Integer.parseInt(text);
			if (null == mText) {
				mCDText = Resources.getRegions(R.regions.cd);

				// A digit at or beyond the region count is skipped, and on the first call that
				// leaves no image.
				if (mCDText.size > digit) {
					mText = new Image(TextureUtil
							.atlasRegionToDrawable(mCDText.get(digit)));
					// Centres the digit image on the background image.
					mText.setPosition(
							(mBackgroundImage.getWidth() - mText.getWidth()) / 2,
							(mBackgroundImage.getHeight() - mText.getHeight()) / 2);
					addActor(mText);

				}
			} else if (mCDText.size > digit) {
				mText.setDrawable(TextureUtil.atlasRegionToDrawable(mCDText
						.get(digit)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void onFinish(final CountDownTimer timer) {
		Gdx.app.postRunnable(new Runnable() {

			@Override
			public void run() {
				// hide() also stops the timer.
				hide();
			}
		});
	}
}
