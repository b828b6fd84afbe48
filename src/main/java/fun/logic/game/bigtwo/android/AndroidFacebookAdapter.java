/*
 * Bridges the game's Facebook abstraction to the Facebook Android SDK, or, in the ig build flavor,
 * to a separate login SDK. Most Graph and dialog work is posted to the Activity's UI thread, and
 * results come back through async callbacks that call the listener the caller passed in. Login
 * outcomes arrive through this class's own onSuccess, onCancel and onError and go to whichever
 * LoginListener was stored last. getInviteFriendList, getFriendList and publishFeed replace that
 * listener with one that retries them after the login they start. Game request dialog results go
 * to the AppRequestListener stored by the latest request call.
 */
package fun.logic.game.bigtwo.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.beltania.sdk.SDK;
import com.beltania.sdk.model.IGLoginResult;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.common.libgdx.adapter.FacebookAdapter;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.game.bigtwo.BigTwoGame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidFacebookAdapter implements FacebookAdapter, FacebookCallback<LoginResult> {
  private Activity mContext = null;
  /**
   * Set by request and read by the game request dialog callback; a later request replaces it, so
   * only the newest caller hears a result.
   */
  private AppRequestListener mAppRequestListener = null;
  /**
   * Single target for login outcomes; login and the permission-gated methods overwrite it, so only
   * the latest caller is told.
   */
  private LoginListener mLoginListener = null;
  private GameRequestDialog mGameRequestDialog = null;
  /**
   * True when the last Facebook login call asked for any write permission; onSuccess then chains a
   * publish login if the token still lacks publish_actions.
   */
  private boolean mGetWrite = false;

  public AndroidFacebookAdapter(Activity context, CallbackManager callback) {
    mContext = context;

    mGameRequestDialog = new GameRequestDialog(context);
    // Results are passed on as code 1 with one ID per recipient, code 2 on cancel or when no
    // request ID came back, and -90000 with the exception message on error.
    mGameRequestDialog.registerCallback(callback, new FacebookCallback<GameRequestDialog.Result>() {
      @Override
      public void onSuccess(GameRequestDialog.Result result) {
        String requestId = null;
        List<String> requestIdList = new ArrayList<String>();

        if (result != null) {
          requestId = result.getRequestId();

          List<String> keys = result.getRequestRecipients();
          // Each entry joins the request ID and a recipient ID with an underscore, e.g. request 55
          // sent to recipients 7 and 8 gives 55_7 and 55_8.
          for (String key: keys) requestIdList.add(requestId + "_" + key);
        }

        // A null result leaves requestId null and is reported the same way as a cancel, with code
        // 2.
        if (requestId != null) {
          if (mAppRequestListener != null) {
            mAppRequestListener.onAppRequestComplete(
              requestIdList,
              1,
              null
            );
          }
        } else {
          if (mAppRequestListener != null) {
            mAppRequestListener.onAppRequestComplete(
              null,
              2,
              null
            );
          }
        }
      }

      @Override
      public void onCancel() {
        if (mAppRequestListener != null) {
          mAppRequestListener.onAppRequestComplete(
            null,
            2,
            null
          );
        }
      }

      @Override
      public void onError(FacebookException e) {
        if (mAppRequestListener != null) {
          mAppRequestListener.onAppRequestComplete(
            null,
            -90000,
            e.getMessage()
          );
        }
      }
    });
  }

  @Override
  public void shareScreenshot(String filepath){
    // Any failure while decoding or showing is printed and swallowed, so the caller gets no signal
    // either way.
    try {
      final Bitmap image = BitmapFactory.decodeFile(filepath);

      SharePhoto photo = new SharePhoto.Builder()
              .setBitmap(image)
              .build();
      SharePhotoContent content = new SharePhotoContent.Builder()
              .addPhoto(photo)
              .build();

      ShareDialog shareDialog = new ShareDialog(mContext);
      shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);

    }catch (Exception e){
      e.printStackTrace();
    }

  }

  /**
   * Reports the outcome of the SDK login started in the ig branch of login. Status 1 yields a
   * LoginInfo of type IG carrying the session ID, with empty strings for the other fields; any
   * other status becomes an error message containing that status.
   */
  public void igLoginResult(IGLoginResult result) {
    Log.e("BIGTWO", "igLoginResult");
    if (mLoginListener != null) {
      if (result == null) {
        mLoginListener.onLoginReturn(null, "Not getting any response from SDK");
      } else if (result.status == 1) {
        LoginInfo info = new LoginInfo(
            "",
            result.sessionid,
            "",
            LoginInfo.Type.IG
        );

        mLoginListener.onLoginReturn(info, null);
      } else {
        mLoginListener.onLoginReturn(
            null,
            "Login result in error " + result.status
        );
      }
    } else {
        Log.e("BIGTWO","listener null");
    }
  }

  @Override
  public void login(final List<String> readPermission, final List<String> writePermission, final LoginListener listener) {
    // Every flavor except ig uses Facebook login; ig instead stores the listener and starts the
    // SDK login activity, and igLoginResult later reads that listener.
    if (AndroidLauncher.FLAVORS_2 != BigTwoGame.FLAVORS.ig) {

      // Must be set before any login starts, since onSuccess reads it to decide whether to chain a
      // publish login.
      if(0 == writePermission.size()){
        mGetWrite = false;
      }else{
        mGetWrite = true;
      }

      mLoginListener = listener;
      mContext.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          final AccessToken accessToken = AccessToken.getCurrentAccessToken();

          // A live token is first checked with a /me request, and a new login happens only if that
          // check fails.
          if (accessToken != null && !accessToken.isExpired()) {
            GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
              @Override
              public void onCompleted(JSONObject object, GraphResponse response) {
                if (response.getError() == null && object != null) {
                  // Write permissions are requested only when the token lacks publish_actions and
                  // the caller asked for some; otherwise the current token is reported right away,
                  // even if other requested write permissions are missing.
                  if (!accessToken.getPermissions().contains("publish_actions") && (writePermission.size() > 0)) {
                      getWritePermission(writePermission);
                  } else {
                    LoginInfo info = new LoginInfo(
                        "",
                        AccessToken.getCurrentAccessToken().getToken(),
                        "",
                        LoginInfo.Type.Facebook
                    );

                    mLoginListener.onLoginReturn(info, null);
                  }
                } else {
                  // A failed /me call or empty user object falls back to a fresh read-permission
                  // login.
                  LoginManager.getInstance().logInWithReadPermissions(mContext, readPermission);
                }
              }
            });

            request.executeAsync();
          } else {
            LoginManager.getInstance().logInWithReadPermissions(mContext, readPermission);
          }
        }
      });
    } else {
      mLoginListener = listener;

      Log.e("BIGTWO", "startActivityForLogin");
      SDK.startActivityForLogin( mContext, 6254 , SDK.LOGIN_PLATFORM.all);
    }
  }

  @Override
  public void getInviteFriendList(final GetFriendListListener listener) {
    final AccessToken accessToken = AccessToken.getCurrentAccessToken();

    // Needs a live token that holds user_friends; otherwise it logs in asking for user_friends and
    // retries itself from the login listener.
    if (accessToken != null && !accessToken.isExpired() && accessToken.getPermissions().contains("user_friends")) {
      mContext.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          GraphRequest request = new GraphRequest(
              AccessToken.getCurrentAccessToken(),
              "/me/invitable_friends",
              null,
              HttpMethod.GET,
              new GraphRequest.Callback() {
                public void onCompleted(GraphResponse response) {
                  if (response.getError() == null) {
                    JSONObject output = response.getJSONObject();

                    List<FacebookFriend> facebookFriends = new ArrayList<FacebookFriend>();
                    try {
                      // A missing data array ends parsing but still reports whatever was
                      // collected, possibly an empty list, with a null error. A friend lacking an
                      // id, a name or a picture URL is skipped on its own.
                      final JSONArray friendArray = output.getJSONArray("data");

                      for (int i = 0; i < friendArray.length(); i++) {
                        try {
                          JSONObject friend = friendArray.getJSONObject(i);

                          String id = friend.getString("id");
                          String name = friend.getString("name");
                          String thumbnailURL = friend.getJSONObject("picture").getJSONObject("data").getString("url");

                          facebookFriends.add(new FacebookFriend(id, name, thumbnailURL));
                        } catch (JSONException e) {
                          e.printStackTrace();
                        }
                      }
                    } catch (JSONException e) {
                      e.printStackTrace();
                    }

                    if (listener != null) listener.onListReturn(facebookFriends, null);
                  } else {
                    if (listener != null) {
                      listener.onListReturn(
                          new ArrayList<FacebookFriend>(),
                          response.getError().getErrorMessage()
                      );
                    }
                  }
                }
              }
          );

          request.executeAsync();
        }
      });
    } else {
      mLoginListener = new LoginListener() {
        @Override
        public void onLoginReturn(LoginInfo info, String error) {
          if (error == null) {
            getInviteFriendList(listener);
          } else {
            if (listener != null) {
              listener.onListReturn(
                    new ArrayList<FacebookFriend>(),
                  ""
              );
            }
          }
        }
      };

      LoginManager.getInstance().logInWithReadPermissions(
          mContext,
          new ArrayList<String>(Collections.singletonList("user_friends"))
      );
    }
  }

  @Override
  public void getFriendList(final GetFriendListListener listener) {
    final AccessToken accessToken = AccessToken.getCurrentAccessToken();

    // Same permission gate and retry-after-login scheme as getInviteFriendList.
    if (accessToken != null && !accessToken.isExpired() && accessToken.getPermissions().contains("user_friends")) {
      mContext.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray array, GraphResponse response) {
              if (response.getError() == null) {
                List<FacebookFriend> facebookFriends = new ArrayList<FacebookFriend>();

                for (int i = 0; i < array.length(); i++) {
                  try {
                    JSONObject friend = array.getJSONObject(i);

                    // The picture URL is built from the friend ID rather than read from the
                    // response.
                    String thumbnailURL = "http://graph.facebook.com/" + friend.getString("id") + "/picture?type=large";
                    facebookFriends.add(new FacebookFriend(
                      friend.getString("id"),
                      friend.getString("name"),
                      thumbnailURL
                    ));
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                }

                if (listener != null) listener.onListReturn(facebookFriends, null);
              } else {
                if (listener != null) {
                  listener.onListReturn(
                      new ArrayList<FacebookFriend>(),
                      response.getError().getErrorMessage()
                  );
                }
              }
            }
          });

          request.executeAsync();
        }
      });
    } else {
      mLoginListener = new LoginListener() {
        @Override
        public void onLoginReturn(LoginInfo info, String error) {
          if (error == null) {
            getFriendList(listener);
          } else {
            if (listener != null) {
              listener.onListReturn(
                new ArrayList<FacebookFriend>(),
                ""
              );
            }
          }
        }
      };

      LoginManager.getInstance().logInWithReadPermissions(
          mContext,
          new ArrayList<String>(Collections.singletonList("user_friends"))
      );
    }
  }

  @Override
  public void request(final String to, final String title, final String message, final String id, String action, final String data, AppRequestListener listener) {
    mAppRequestListener = listener;

    mContext.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        GameRequestContent.Builder contentBuilder = new GameRequestContent.Builder();

        // Fields that are null are left off the content; an object ID also makes the request a
        // SEND action, while the recipient is always set.
        if (message != null) contentBuilder.setMessage(message);
        if (title != null) contentBuilder.setTitle(title);
        if (id != null) {
          contentBuilder.setObjectId(id);
          contentBuilder.setActionType(GameRequestContent.ActionType.SEND);
        }
        if (data != null) contentBuilder.setData(data);

        contentBuilder.setTo(to);

        mGameRequestDialog.show(contentBuilder.build());
      }
    });
  }

  @Override
  public void publishFeed(final String name, final String caption, final String description, final String link, final String picture, final AppRequestListener listener) {
    final AccessToken accessToken = AccessToken.getCurrentAccessToken();

    // Posting needs a live token that holds publish_actions; otherwise it logs in and retries
    // itself from the login listener.
    if (accessToken != null && !accessToken.isExpired() && accessToken.getPermissions().contains("publish_actions")) {
      mContext.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Bundle b = new Bundle();
          b.putString("name", name);
          b.putString("caption", caption);
          b.putString("description", description);
          b.putString("link", link);
          b.putString("picture", picture);

          GraphRequest.Callback callback = new GraphRequest.Callback(){
            @Override
            public void onCompleted(GraphResponse response) {
              if (response != null && response.getJSONObject() != null) {
                JSONObject output = response.getJSONObject();

                String postId = null;
                try {
                  postId = output.getString("id");
                } catch (JSONException e) {
                  e.printStackTrace();
                }

                // Result codes: 1 when the response has a post id, -90000 with the message when
                // there is no id but an error, and 2 otherwise, including a null response or body.
                if (postId != null) {
                  if (listener != null) {
                    listener.onAppRequestComplete(
                        new ArrayList<String>(),
                        1,
                        null
                    );
                  }
                } else {
                  FacebookRequestError error = response.getError();

                  if (error != null) {
                    if (listener != null) {
                      listener.onAppRequestComplete(
                          new ArrayList<String>(),
                          -90000,
                          error.getErrorMessage()
                      );
                    }
                  } else {
                    if (listener != null) {
                      listener.onAppRequestComplete(
                          new ArrayList<String>(),
                          2,
                          null
                      );
                    }
                  }
                }
              } else {
                if (listener != null) {
                  listener.onAppRequestComplete(
                    new ArrayList<String>(),
                    2,
                    null
                  );
                }
              }
            }
          };

          GraphRequest request = new GraphRequest(
              AccessToken.getCurrentAccessToken(),
              "me/feed",
              b,
              HttpMethod.POST,
              callback
          );

          request.executeAsync();
        }
      });
    } else {
      mLoginListener = new LoginListener() {
        @Override
        public void onLoginReturn(LoginInfo info, String error) {
          if (error == null) {
            publishFeed(
              name,
              caption,
              description,
              link,
              picture,
              listener
            );
          } else {
            if (listener != null) {
              listener.onAppRequestComplete(
                new ArrayList<String>(),
                2,
                null
              );
            }
          }
        }
      };

      // The retry login requests publish_actions through the read-permission call.
      LoginManager.getInstance().logInWithReadPermissions(
          mContext,
          new ArrayList<String>(Collections.singletonList("publish_actions"))
      );
    }
  }

  private void getWritePermission(List<String> writePermission){
    LoginManager.getInstance().logInWithPublishPermissions(
             mContext,
              writePermission
            );
  }

  @Override
  public void onSuccess(LoginResult loginResult) {
    // When a write permission was wanted and the new token lacks publish_actions, a second login
    // for publish_actions alone follows instead of a report; only a later success with that
    // permission reaches the listener.
    if(!loginResult.getAccessToken().getPermissions().contains("publish_actions") && mGetWrite) {
      getWritePermission(new ArrayList<String>(Collections.singletonList("publish_actions")));
    }else{

      if (mLoginListener != null) {
        LoginInfo info = new LoginInfo(
            "",
            AccessToken.getCurrentAccessToken().getToken(),
            "",
            LoginInfo.Type.Facebook
        );

        mLoginListener.onLoginReturn(info, null);
      }
    }
  }

  @Override
  public void onCancel() {
    if (mLoginListener != null) {
      mLoginListener.onLoginReturn(
          null,
          Resources.getString(fun.logic.game.bigtwo.asset.R.strings.label_canceled)
      );
    }
  }

  @Override
  public void onError(FacebookException error) {

    // Starts an async token refresh and reports the error at once, without waiting for the refresh
    // to finish.
    AccessToken.refreshCurrentAccessTokenAsync();

    if (mLoginListener != null) {
      mLoginListener.onLoginReturn(
          null,
          error.getMessage()
      );
    }
  }
}
