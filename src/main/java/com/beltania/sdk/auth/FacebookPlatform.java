/*
 * Signs a user in through Facebook and hands the result to the SDK's auth flow. The constructor
 * initializes the Facebook SDK, creates a CallbackManager and registers a login callback on it.
 * _connect then starts a read-permission login, and the host must pass its activity results into
 * onActivityResult so callbackManager can deliver them to that callback. A successful login caches
 * the token with a seven-day expiry, passes it to validate and may ask for publish permission,
 * while a cancelled login reports -3008 to mCallback.
 */
package com.beltania.sdk.auth;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.beltania.common.app.StaticHolder;
import com.beltania.common.util.CacheVariable;
import com.beltania.common.util.Console;
import com.beltania.common.util.Res;
import com.beltania.sdk.SDK;
import com.beltania.sdk.callback.IGAuthManagerCallback;
import com.beltania.sdk.util.Properties;
import com.beltania.sdk.widget.IGFacebookView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class FacebookPlatform extends IGAuthPlatform
{
	private String FB_APPID = null;
	CallbackManager callbackManager;//facebook login
	private transient IGFacebookView webDialog = null; 
	private transient IGAuthManagerCallback web_callback = null;
	private String accessToken ;

	private static final int REQUEST_CODE_READ = 635352380;
	private static final int REQUEST_CODE_WRITE = 735352380;

	public FacebookPlatform(final Activity context, final IGAuthManagerCallback callback) {
		super(context, callback, SDK.LOGIN_PLATFORM.fb);

		if(mContext != null){
			// The SDK is initialized before the CallbackManager is created, and only when a
			// context exists.
			FacebookSdk.sdkInitialize(mContext);
			callbackManager=CallbackManager.Factory.create();
		}else{
		Console.d("cannot innitialize");
		}

		FB_APPID = Properties.getFacebookAppID();
		Console.d("The  package name is "+mContext.getPackageName());
		calculateHashKey(mContext.getPackageName());

		// The application id given to the Facebook SDK comes from a resource string, while
		// FB_APPID, which only gates the success branch below, comes from Properties.
		FacebookSdk.setApplicationId(Res.getString(Res._SDK_FBAPPID_));

		// For the web-dialog flow, state 1 sends the uid to validate instead of reporting it, and
		// any other state goes unchanged to mCallback as coming from this platform.
		web_callback = new IGAuthManagerCallback() {
			private static final long serialVersionUID = -3700228367647323470L;

			@Override
			public void onConnected(final IGAuthPlatform platform, final String uid, final int state, final Boolean newuser) {
				// state 1 means connected
				if (state == 1) {
					validate(uid);
				} else {
					if (mCallback != null)
						mCallback.onConnected(FacebookPlatform.this, uid, state, newuser);
				}
			}

		};
	LoginManager.getInstance().registerCallback(callbackManager,
			new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					Log.d("Success", "Logged in");

					accessToken =loginResult.getAccessToken().getToken();
					Console.d("All the permissions are "+AccessToken.getCurrentAccessToken().getPermissions().toString());
					if (FB_APPID != null) {
						SDK.analytic_event(mContext, "LOGIN", "CLICK", "FACEBOOK_RETURN_SUCCESS", 1);
						Console.d("IGAuthPlatform: fb_token received");
						final Bundle bundle = new Bundle();
						bundle.putString(AccountManager.KEY_AUTHTOKEN, accessToken);
						bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.facebook.auth.login");
						// The token is cached under the write-permission key with an expiry of now
						// plus 7*24*60*60*1000 = 604,800,000 ms (seven days), which fits in an int
						// before it is added to the long time.
						CacheVariable.setString(CacheVariable.KEY_FB_WRITE_PERMISSION_TOKEN, accessToken);
						Console.d("The access token is stored");
						CacheVariable.setLong(CacheVariable.KEY_FB_WRITE_PERMISSION_TOKEN_EXP, System.currentTimeMillis()+7*24*60*60*1000);
						validate(accessToken);
					} else {
						Console.w("IGAuthPlatform: token=null, user cancel?");
						// -3008 is the same code onCancel reports, so a missing app id looks to
						// mCallback like a cancelled login.
						mCallback.onConnected(FacebookPlatform.this, null, -3008, null);
						SDK.analytic_event(mContext, "LOGIN", "CLICK", "FACEBOOK_RETURN_FAILED", 1);
					}


					// After read login, asks for publish_actions only when it is neither granted
					// nor declined yet.
					if(!AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")
							&& !AccessToken.getCurrentAccessToken().getDeclinedPermissions().contains("publish_actions")){

						// This second login's result comes back through this same callback, where
						// the check above then finds publish_actions granted or declined, so the
						// request is not repeated.
						LoginManager.getInstance().logInWithPublishPermissions(
								mContext,
								Arrays.asList("publish_actions"));
					}


				}

				@Override
				public void onCancel() {
					Log.d("Cancel", "Login");
					if (mCallback != null)
						mCallback.onConnected(FacebookPlatform.this, null, -3008, null);
				}

				@Override
				public void onError(FacebookException exception) {
					// An authorization error while a token still exists logs out the old session
					// and asks the user to log in again; other errors are only logged and
					// mCallback is not told.
					if(exception instanceof FacebookAuthorizationException) {
						if (AccessToken.getCurrentAccessToken() != null) {
							LoginManager.getInstance().logOut();
							Toast.makeText(StaticHolder.getContext(),"Logged out from old account, Please login again",Toast.LENGTH_SHORT).show();
						}
					}
					Log.d("Error", "Login"+exception.toString());
				}
			});

	}

	@Override
	protected void _connect(final String... logininfo) {
		calculateHashKey(mContext.getPackageName());

		LoginManager.getInstance().logInWithReadPermissions(mContext, Arrays.asList("public_profile"));


	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Login results reach the registered callback only through this forwarding.
		callbackManager.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Logs the Base64 text of the SHA-1 digest of each signing certificate of the named package; a
	 * missing package or algorithm only prints a stack trace.
	 */
	private void calculateHashKey(String yourPackageName)
	{
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(yourPackageName, PackageManager.GET_SIGNATURES);

			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		}

		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
}
