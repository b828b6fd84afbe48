package com.beltania.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.beltania.sdk.auth.EmailPlatform;
import com.beltania.sdk.auth.FacebookPlatform;
import com.beltania.sdk.auth.IGAuthPlatform;
import com.beltania.sdk.callback.IGAuthManagerCallback;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Stand-in for the SDK's sign-in manager: holds the sign-in platforms of this app (Facebook,
 * e-mail and the device's guest login), which answer to its callback, and passes activity results
 * on to them. They sign in at the account server stand-in, IGAuthServer.
 */
public class IGAuthManager {
    private final Activity mActivity;
    private IGAuthManagerCallback mCallback = null;
    private final ArrayList<IGAuthPlatform> mPlatforms = new ArrayList<IGAuthPlatform>();

    public IGAuthManager(Activity activity, IGAuthManagerCallback callback) {
        mActivity = activity;
        setCallback(callback);
    }

    /**
     * Makes the platforms anew for another callback.
     */
    public void setCallback(IGAuthManagerCallback callback) {
        if (callback == mCallback) {
            return;
        }
        mCallback = callback;
        mPlatforms.clear();
        mPlatforms.add(new FacebookPlatform(mActivity, callback));
        mPlatforms.add(new EmailPlatform(mActivity, callback));
        mPlatforms.add(new DevicePlatform(mActivity, callback));
    }

    public ArrayList<IGAuthPlatform> getPlatformList() {
        return mPlatforms;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IGAuthPlatform platform : mPlatforms) {
            platform.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The guest login of this device: its Android id, or else an id made once and kept on the
     * device.
     */
    static class DevicePlatform extends IGAuthPlatform {
        private static final long serialVersionUID = 1L;

        DevicePlatform(Activity context, IGAuthManagerCallback callback) {
            super(context, callback, SDK.LOGIN_PLATFORM.device);
        }

        @Override
        protected void _connect(String... logininfo) {
            String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null) {
                SharedPreferences prefs = mContext.getSharedPreferences("ig_device", Context.MODE_PRIVATE);
                id = prefs.getString("id", null);
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    prefs.edit().putString("id", id).commit();
                }
            }
            IGAuthServer.device(id, reply(false));
        }
    }
}
