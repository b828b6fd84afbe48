/*
 * Keeps one application context in a static field for the SDK's helpers, which read it through
 * getContext, so setContext must run before any of them and onDestroy leaves them with null.
 * downloadAPK uses it to queue an APK download with the system download manager, then registers a
 * receiver that opens the package installer on the file once that download finishes.
 */
package com.beltania.common.app;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import com.beltania.common.util.Console;

/**
 * Holds the application context for the SDK's static helpers, from SDK.onCreate until onDestroy.
 */
public class StaticHolder {
    /**
     * Shared by every caller in the process; null before setContext and after onDestroy.
     */
    private static Context mContext = null;

    public static void setContext(Context context) {
        mContext = context;
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Runs last at teardown: the context is gone afterwards.
     */
    public static void onDestroy() {
        mContext = null;
    }

    /**
     * Downloads an update APK with the system's download manager and opens the package installer
     * on it once the download is complete.
     */
    public static void downloadAPK(String httpUrl) {
        // Read once, so the whole method works on one context; it must already be set, or
        // getSystemService throws a NullPointerException.
        final Context context = mContext;
        final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(httpUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setMimeType("application/vnd.android.package-archive");
        request.setDestinationInExternalFilesDir(context, null, "update.apk");
        final long downloadId = manager.enqueue(request);
        Console.d("download of " + httpUrl + " started as " + downloadId);

        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // The complete broadcast comes for every download the manager finishes, so other
                // ids are skipped; -1 is the default when the extra is absent.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                // Unregistered before the result is checked, so the receiver handles its own
                // download once, whether it succeeded or not.
                ctx.unregisterReceiver(this);
                Uri apk = manager.getUriForDownloadedFile(downloadId);
                if (apk == null) {
                    Console.e("download of " + downloadId + " failed");
                    return;
                }
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(apk, "application/vnd.android.package-archive");
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ctx.startActivity(install);
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // RECEIVER_EXPORTED exists only from API 33; the download manager's broadcast comes from
        // another process, so the receiver is exported.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(onComplete, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(onComplete, filter);
        }
    }
}
