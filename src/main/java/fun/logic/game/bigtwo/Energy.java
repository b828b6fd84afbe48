/*
 * Keeps a regenerating energy counter in a single shared EnergyLog. Recovery is worked out from
 * the time since the log's timestamp divided by the recovery interval, with each whole interval
 * adding the recover value. The result is clamped to the range zero to cap, and a timestamp of 0
 * marks a full bar where no recovery is counting. updateEnergy must run before any other static
 * method, since they all dereference mInstance. Each public increment submits the log to the
 * server on the game's thread pool. It may also schedule a "full energy" notification.
 */
package fun.logic.game.bigtwo;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.google.common.annotations.GwtIncompatible;

import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.util.AsyncTask;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.model.EnergyLog;
import fun.logic.game.bigtwo.logic.request.RequestSyncEnergyLog;

import java.util.Calendar;
import java.util.Date;

public class Energy {
	private static Energy mInstance = null;

	/**
	 * Defaults of 30 energy, 2 per tick and a 5-minute tick are replaced by the constructor
	 * arguments.
	 */
	private int mCap = 30;
	private int mRecoverValue = 2;
	private long mRecovery = 5 * 60 * 1000; // 5 * 60 * 1000
	private EnergyLog mLog = null;

	private Energy(EnergyLog log, int cap, int recoverValue, long recoveryInterval) {
		// mInstance is set first because incrementEnergy works only through the static instance,
		// not through this.
		mInstance = this;

		mCap = cap;
		mRecovery = recoveryInterval;
		mRecoverValue = recoverValue;
		mLog = log;

		if (mLog.getLogEnergy() < mCap) {
			// Long division truncates before floor. Example with interval 300000, recover value 2
			// and 720000 ms elapsed: inc = 2, adding 4 energy.
			int inc = (int) Math.floor((System.currentTimeMillis() - mLog.getLogTimestamp()) / mRecovery);

			if (inc > 0) {
				incrementEnergy(inc * this.mRecoverValue);
			}
		}
	}

	/**
	 * Creates the singleton on first call; later calls swap in the new log and settings, then
	 * apply any recovery earned since its timestamp.
	 */
	public synchronized static void updateEnergy(EnergyLog log, int cap, int recoverValue, long recoveryInterval) {
		if (mInstance == null) {
			mInstance = new Energy(log, cap, recoverValue, recoveryInterval);
		} else {
			mInstance.mCap = cap;
			mInstance.mRecovery = recoveryInterval;
			mInstance.mLog = log;
			mInstance.mRecoverValue = recoverValue;


			int inc = (int) Math.floor((System.currentTimeMillis() - mInstance.mLog.getLogTimestamp()) / mInstance.mRecovery);

			if (inc > 0) {
				incrementEnergy(mInstance.mRecoverValue * inc);
			}
		}
	}

	public synchronized static long getNextEnergyInterval() {
		int inc = (int) Math.floor((System.currentTimeMillis() - mInstance.mLog.getLogTimestamp()) / mInstance.mRecovery);

		if (inc > 0) {
			incrementEnergy(mInstance.mRecoverValue * inc);
		}

		// Returns 0 at cap. Otherwise it returns the milliseconds until the next tick plus a 100
		// ms margin. Example: a timestamp 120000 ms ago with a 300000 interval gives 180100.
		return (mInstance.mLog.getLogEnergy() == mInstance.mCap) ? 0 : ((long) (mInstance.mLog.getLogTimestamp() + mInstance.mRecovery) - System.currentTimeMillis()) + 100;
	}

	public synchronized static int getEnergyCap() {
		return mInstance.mCap;
	}

	public synchronized static int getEnergyLevel() {
		// The reported level never exceeds the cap, even if the stored value does.
		return (mInstance.mLog.getLogEnergy() > mInstance.mCap) ? mInstance.mCap : mInstance.mLog.getLogEnergy();
	}

	public synchronized static void incrementEnergy(int value) {
		incrementEnergy(value, true);
	}

	private synchronized static void incrementEnergy(int value, boolean sync) {
		mInstance.mLog.setLogEnergy(mInstance.mLog.getLogEnergy() + value);

		// cap check
		if (mInstance.mLog.getLogEnergy() > mInstance.mCap) {
			mInstance.mLog.setLogEnergy(mInstance.mCap);
		}

		// negative check
		if (mInstance.mLog.getLogEnergy() < 0) {
			mInstance.mLog.setLogEnergy(0);
		}

		// A gain restarts the tick timer from now, or sets it to 0 if now full. A spend keeps
		// partial progress and only starts the timer when it had been stopped at cap.
		if (value > 0) {
			if (mInstance.mLog.getLogEnergy() >= mInstance.mCap) {
				mInstance.mLog.setLogTimestamp(0); // not counting if is at cap
			} else {
				mInstance.mLog.setLogTimestamp(System.currentTimeMillis());
			}
		} else {
			if (mInstance.mLog.getLogTimestamp() == 0f) {
				// not counting if is at cap
				mInstance.mLog.setLogTimestamp(System.currentTimeMillis());
			}
		}

		if (sync) {
			new AsyncTask<Boolean, Boolean, Boolean>(BigTwoGame.getThreadPool()) {
				@Override
				protected Boolean doInBackground(Boolean... params) {
					RequestSyncEnergyLog request = new RequestSyncEnergyLog(BigTwoGame.getPlayer().getPlayerID(), mInstance.mLog);
					BigTwoGame.getMessagingChannel().submit(request);
					return null;
				}
			}.execute();

			// A notification is considered only below cap, with notifications enabled, and off
			// WebGL, whose build excludes the annotated task.
			if (mInstance.mLog.getLogEnergy() < mInstance.mCap && BigTwoGame.getSetting().isNotification() && Gdx.app.getType() != Application.ApplicationType.WebGL) {
				new AsyncTask<Boolean, Boolean, Boolean>(BigTwoGame.getThreadPool()) {

					@GwtIncompatible("")
					@Override
					protected Boolean doInBackground(Boolean... params) {
						// Ticks needed to refill, rounded up. With cap 30, energy 25 and value 2:
						// ceil(2.5) = 3 ticks, or 900000 ms at a 5-minute interval.
						double diff = Math.ceil((double) (mInstance.mCap - mInstance.mLog.getLogEnergy()) / mInstance.mRecoverValue);
						long interval = (long)diff * mInstance.mRecovery;

						// Refills shorter than 300000 ms get no notification.
						if (interval >= 300000) { // 5.mins
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(new Date(System.currentTimeMillis() + interval));

							BigTwoGame.scheduleNotification(System.currentTimeMillis()	+ interval, "ENERGY", 
									Resources.getString(R.strings.title_notification), 
									Resources.getString(R.strings.notification_energy));
						}
						
						return true;
					}
					
				}.execute();
			}
		}

	}

}
