package com.google.android.gms.analytics;

/**
 * Stand-in for Google Analytics v4's logger: holds the log level that the SDK sets.
 */
public class Logger {
    private int mLogLevel = 1;

    public void setLogLevel(int level) {
        mLogLevel = level;
    }
}
