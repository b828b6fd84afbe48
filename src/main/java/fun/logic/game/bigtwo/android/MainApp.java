/*
 * Forwards application create and terminate events to the SDK and loads AsyncTask early.
 */
package fun.logic.game.bigtwo.android;

import android.support.multidex.MultiDexApplication;

import com.beltania.sdk.SDK;

public class MainApp extends MultiDexApplication {

    @Override
    public void onCreate() {
        SDK.onCreate(this);

        try {
            // Forces AsyncTask's class to load on the main thread; any failure is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {}

        super.onCreate();
    }

    @Override
    public void onTerminate () {
        SDK.onTerminate();
        super.onTerminate();
    }
}
