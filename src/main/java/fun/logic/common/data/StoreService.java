/*
 * Base for stores that flush to persistent storage on a timer. start creates a single-thread
 * scheduler that calls syncToPersistent every mSyncTiming milliseconds, with the first call one
 * interval after start. stop shuts that scheduler down. Subclasses supply the sync itself and a
 * per-entry lock.
 */
package fun.logic.common.data;

import fun.logic.common.service.Service;
import fun.logic.common.util.logger.Logger;
import fun.logic.common.util.logger.LoggerFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import org.jetbrains.annotations.NotNull;

public abstract class StoreService implements Service {
	
	private static final Logger logger = LoggerFactory.getLogger(StoreService.class);
	
	protected ScheduledExecutorService mOperator = null;
	/**
	 * Period and initial delay in milliseconds; only start reads it, so a change takes effect at
	 * the next start.
	 */
	protected long mSyncTiming = 1000;
	
	@Override
	public boolean start () {
		mOperator = Executors.newSingleThreadScheduledExecutor();
		mOperator.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				// Catching here keeps the schedule going, because scheduleAtFixedRate drops every
				// later run once a run throws.
				try {
					syncToPersistent();
				} catch (Exception e) {
					logger.error("StoreService sync failed", e);
				}
			}
		}, mSyncTiming, mSyncTiming,TimeUnit.MILLISECONDS);
		logger.info("StoreService started");
		return true;
	}
	
	@Override
	public void stop () {
		// Cancels future periodic runs but lets a sync already in progress finish; stop needs a
		// prior start, because mOperator is null until then.
		mOperator.shutdown();
		mOperator = null;
		logger.info("StoreService stopped");
	}
	
	@Override
	public boolean isRunning() {
		return mOperator != null && !mOperator.isShutdown();
	}
	
	// Returns the lock guarding the entry with the given ID
	public abstract Lock getLock (@NotNull String id);
	public abstract void syncToPersistent ();
	
	
}
