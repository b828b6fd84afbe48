package android.support.multidex;

import android.app.Application;

/**
 * Stand-in for the support library's MultiDexApplication: on Android 5 and later the platform
 * loads every dex file itself, so the application needs nothing more.
 */
public class MultiDexApplication extends Application {
}
