/*
 * Counts a duration in milliseconds down from start, polling through the libGDX Timer every 0.1 s.
 * Each poll calls onTick. When the time has run out or stop has been called, the poll calls
 * onFinish and ends the run. Remaining time is worked out from the wall-clock start time, not from
 * the number of ticks.
 */
package fun.logic.common.libgdx.base;

import com.badlogic.gdx.utils.Timer;

public class CountDownTimer {

	public static interface Listener {
		public void onTick(CountDownTimer t);
		public void onFinish(CountDownTimer t);
	}
	
	public class TimerTask extends Timer.Task {
		@Override
		public void run() {
			if (countDownListener != null)
				countDownListener.onTick(CountDownTimer.this);
			// A fresh task is scheduled for each poll. After stop, the next poll still calls
			// onTick, then onFinish.
			if (countDownStarted && getRemainingTime() > 0) Timer.schedule(new TimerTask(), 0.1f);
			else {
				countDownStarted = false;
				if (countDownListener != null)
					countDownListener.onFinish(CountDownTimer.this);
			}
		}
	}
	
	private long countDownStartTime = 0, countDownTime = 0, countDownTick = 0;
	private Listener countDownListener = null;
	private boolean countDownStarted = false;

	public CountDownTimer(long countdown, Listener listener) {
		this.countDownTime = countdown;
		this.countDownTick = 100;
		this.countDownListener = listener;
	}

	public long getCountDownTime() {
		return this.countDownTime;
	}

	public long getRemainingTime() {
		// Before the first start, the full countdown is returned.
		if (countDownStartTime == 0) return this.countDownTime;
		long t = System.currentTimeMillis() - this.countDownStartTime;
		// Example: a 5000 ms countdown with 1200 ms elapsed leaves 3800 ms; anything past the end
		// clamps to 0.
		t = countDownTime - t;
		return (t > 0 ? t : 0);
	}

	public boolean isRunning() {
		return this.countDownStarted;
	}

	public void start(long countdown) {
		this.countDownTime = countdown;
		this.countDownStarted = true;
		this.countDownStartTime = System.currentTimeMillis();
		Timer.schedule(new TimerTask(), 0.1f);
	}
	
	public void start() {
		start(this.countDownTime);
	}

	public void stop() {
		this.countDownStarted = false;
	}
}
