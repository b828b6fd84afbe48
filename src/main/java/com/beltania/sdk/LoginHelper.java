/*
 * Runs the SDK's login activity. handleLogin first compares the app's version code with a
 * server-reported one, then either connects straight to the one auth platform the caller asked for
 * or builds the full login screen with guest, Facebook, email and contact options. Every platform
 * result comes back through onConnected. On success it packs an IGLoginResult into the activity
 * result and finishes. On failure it shows a toast and, for some codes, starts a 30-second
 * cooldown that the connect, login, register and recover handlers check through releaseTimestamp.
 * screen_depth records which email sub-form is showing, so onBackPressed can step back one level
 * at a time.
 */
package com.beltania.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.beltania.common.app.StaticHolder;
import com.beltania.common.util.CacheVariable;
import com.beltania.common.util.Console;
import com.beltania.common.util.Res;
import com.beltania.common.util.Util;
import com.beltania.sdk.auth.EmailPlatform;
import com.beltania.sdk.auth.IGAuthPlatform;
import com.beltania.sdk.callback.IGAuthManagerCallback;
import com.beltania.sdk.model.IGLogin;
import com.beltania.sdk.model.IGLoginResult;
import com.beltania.sdk.widget.IGSplashView;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Passed as the callback to getAuthManager, so connect and bind calls on any platform report back
 * through onConnected.
 */
class LoginHelper implements IGAuthManagerCallback {

    /**
     * Resource-style name of the button clicked last. onConnected reads it to word the -3021
     * toast. It starts empty rather than null, so the equals call there is always safe to make.
     */
    private String lastClickButton = "";
    /**
     * The form and background views are looked up only in prepareLoginUI. They stay null when
     * handleLogin connects directly, and onStart/onStop rely on a null form_login to skip screen
     * analytics.
     */
    private View form_login = null;
    private View form_email = null;
    private View form_register = null;
    private View form_forgot = null;
    private View background_1 = null;
    private View background_2 = null;
    /**
     * When true, email_login and email_register call bind and registerBind instead of connect and
     * register.
     */
    private boolean bind = false;
    /**
     * Which form is visible: 0 login, 1 email, 2 register, 3 recover. The button handlers set it
     * and onBackPressed walks it back toward 0.
     */
    private int screen_depth = 0;

    /**
     * Which toggle was opened last: false for the "other" button, true for "contact us".
     * syncButtons uses it to decide which of the two panels to close.
     */
    private boolean buttonSyncStatus = false;

    /**
     * Created in the constructor. Its dismiss listener re-enables the buttons that showLoading
     * disabled, so the two always pair up.
     */
    private ProgressDialog loading = null;


    /**
     * Host activity. It supplies every view lookup, the result Intent and finish().
     */
    private IGHelperActivity context = null;
    /**
     * The four platforms are filled from the auth manager's list in handleLogin. Any that the
     * manager lacks stays null, and a direct request for it returns -3020.
     */
    private IGAuthPlatform facebook = null;
    private IGAuthPlatform google = null;
    private EmailPlatform email = null;
    private IGAuthPlatform device = null;

    /**
     * Chosen by device language in visibleScreens. A null or empty value hides the matching
     * contact button.
     */
    private String ig_sdk_facebook_gmId = null;
    private String ig_sdk_contactus_email = null;
    private String passOnUserName = null;
    private String passOnPassword = null;

    Date date = new Date();
    private IGSplashView splash = null;
    /**
     * Epoch milliseconds until which login actions are refused. 0 means no cooldown has been
     * started. onConnected sets it to now plus 30 000 ms: a failure at 1 000 000 blocks clicks
     * until 1 030 000.
     */
    private long releaseTimestamp = 0;

    /**
     * Only prepares the indeterminate loading dialog. Nothing is shown or inflated until
     * handleLogin runs.
     */
    public LoginHelper(IGHelperActivity activity) {
        this.context = activity;
        this.loading = new ProgressDialog(this.context);
        this.loading.setMessage(Res.getString(Res.ig_sdk_text_msg_loading));
        this.loading.setIndeterminate(true);
        // Fires on every dismissal, including those in onConnected and onDestroy, so the buttons
        // come back after each request whether it succeeded or failed.
        this.loading.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                enableBtn();
            }
        });
    }

    /**
     * The item array holds exactly one entry per account in the list.
     */
    private void showGoogleList(final IGAuthPlatform google) {
        // Copies the account names into a CharSequence array because AlertDialog.setItems takes
        // one. The chosen name is passed to connect, and the login result arrives later through
        // onConnected.
        List<String> acc = google.getAccountList();
        final CharSequence[] lable = new CharSequence[acc.size()];

        for (int i = 0; i < acc.size(); i++) {
            lable[i] = acc.get(i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setItems(lable, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row, and it indexes lable directly because the rows were
                // built in list order.
                google.connect(lable[which].toString());
            }
        });
        builder.show();
    }

    /**
     * Screen analytics apply only when the full UI was built. The start event here pairs with the
     * end event in onStop under the same screen name.
     */
    void onStart() {
        if (this.form_login != null) {
            SDK.analytic_screenStart(this.context, "SDK_LOGIN_V1.1");
        }
    }

    void onStop() {
        if (this.form_login != null) {
            SDK.analytic_screenEnd(this.context, "SDK_LOGIN_V1.1");
        }
    }


    /**
     * Steps back one form according to screen_depth. At depth 0 the whole login is cancelled with
     * -3008 and a null platform and session. Register (2) and recover (3) both return to the email
     * form (1), and from there back goes to the main login form.
     */
    void onBackPressed() {

        Console.d(this.screen_depth);

        if (this.screen_depth == 0) {
            IGLoginResult rtv = new IGLoginResult();
            rtv.platform = null;
            rtv.sessionid = null;
            rtv.status = -3008;//Canceled
            rtv.newuser = null;
            Intent data = new Intent();
            data.putExtra("result", rtv);

            this.context.setResult(Activity.RESULT_OK, data);
            this.finish();
        } else if (this.screen_depth == 1) {
            // Leaving the email form also swaps the two background images, undoing the swap made
            // when the email form opened.
            Util.switchView(this.background_1, this.background_2);
            Util.switchView(this.form_login, this.form_email);
            this.screen_depth = 0;
        } else if (this.screen_depth == 2) {
            Util.switchView(this.form_email, this.form_register);
            this.screen_depth = 1;
        } else if (this.screen_depth == 3) {
            Util.switchView(this.form_email, this.form_forgot);
            this.screen_depth = 1;
        }
    }

    /**
     * Dismissing here keeps the dialog from outliving the activity window. The dismiss listener
     * then runs enableBtn as well.
     */
    void onDestroy() {
        if (this.loading != null) {
            this.loading.dismiss();
        }
    }

    /**
     * Convenience form for failures that have no session id.
     */
    private void returnError(int status, SDK.LOGIN_PLATFORM platform) {
        returnError(status, platform, null);
    }

    /**
     * Failures still use RESULT_OK, so the caller must read the status from the "result" extra
     * rather than the result code. The activity finishes right after.
     */
    private void returnError(int status, SDK.LOGIN_PLATFORM platform, String sessionid) {
        IGLoginResult rtv = new IGLoginResult();
        rtv.platform = platform;
        rtv.sessionid = sessionid;
        rtv.status = status;
        Intent data = new Intent();
        data.putExtra("result", rtv);

        this.context.setResult(Activity.RESULT_OK, data);
        this.finish();
    }

    /**
     * Entry point for the activity's starting Intent. The update check runs first; only if it
     * passes are the platforms collected and the requested one dispatched.
     */
    void handleLogin(Intent intent) {

        try
        {
            // The installed versionCode. If the package lookup throws NameNotFoundException, the
            // update check is skipped and login continues normally.
            int app_version = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(),0).versionCode;
            int server_version = CacheVariable.getVersionNumber();
            // Read only for the debug log just below; it does not affect the flow.
            Boolean ALTERNATE_FALSE_FILE_EXISTS = CacheVariable.getBoolean(CacheVariable.KEY_ALTERNATE_FALSE_FILE_EXISTS, false);
            Console.d("CHECKING3: " + ALTERNATE_FALSE_FILE_EXISTS);

            Console.d("version number:" + server_version);
            Console.d("local version number: " + app_version);

            // When the server reports a newer version code, a forced update dialog is shown. Any
            // dismissal, including after OK, ends the login with -3008. The platform dispatch
            // below does not run in that case.
            if(app_version < server_version)
            {
                Console.d("CHECKING DOWNLOAD");
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context)
                        .setTitle(Res.ig_sdk_text_update)
                        .setMessage(Res.ig_sdk_text_update_message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String url = CacheVariable.getString(CacheVariable.KEY_APK_URL, "");
                                if (url != null && url.toLowerCase().startsWith("http")) {
                                    StaticHolder.downloadAPK(url);
                                }
                                else{
                                    try {
                                        Intent update_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                                + context.getPackageName()));
                                        context.startActivity(update_intent);
                                        returnError(-3008,null,null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        SDK.analytic_screenStart(context, "FORCE_UPDATE_USER_CANCEL");
                        returnError(-3008,null, null);
                    }
                });
                dialog.show();
                return;
            }
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // Passing this registers the helper as the result callback. If the list holds two
        // platforms of one kind, the loop keeps the last.
        IGAuthManager manager = this.context.sdk.getAuthManager(this);
        ArrayList<IGAuthPlatform> platforms = manager.getPlatformList();
        for (IGAuthPlatform platform : platforms) {
            if (platform.getPlatform() == SDK.LOGIN_PLATFORM.fb)
                facebook = platform;
            if (platform.getPlatform() == SDK.LOGIN_PLATFORM.device)
                device = platform;
            if (platform.getPlatform() == SDK.LOGIN_PLATFORM.email)
                email = (EmailPlatform) platform;
            if (platform.getPlatform() == SDK.LOGIN_PLATFORM.google)
                google = platform;
        }

        Bundle bundle = intent.getExtras();
        // The Intent must carry an IGLogin under "params"; the extra is used without a presence
        // check.
        IGLogin params = (IGLogin) bundle.get("params");

        // "all" builds the full login UI. Each named platform connects at once with no UI, or
        // fails with -3020 when the manager lacks it.
        switch (params.platform) {
            case all:
                this.prepareLoginUI();
                break;
            case device:
                if (this.device != null) {
                    device.connect();
                } else {
                    returnError(-3020, params.platform);
                }
                break;
            case fb:
                if (this.facebook != null)
                    facebook.connect();
                else {
                    returnError(-3020, params.platform);
                }
                break;
            case email:
                // Account and account_info come straight from the caller's params. No format check
                // is done here, unlike the email form handlers.
                if (this.email != null)
                    email.connect(params.account, params.account_info);
                else {
                    returnError(-3020, params.platform);
                }
                break;
            case google:
                if (this.google != null) {
                    // With no preset account: zero device accounts connects without one, exactly
                    // one connects with it, and two or more open a chooser dialog.
                    if (params.account == null) {
                        if (google.getAccountList().size() == 0) {
                            google.connect();
                        } else if (google.getAccountList().size() == 1) {
                            google.connect(google.getAccountList().get(0));
                        } else {
                            showGoogleList(google);
                        }
                    } else {
                        google.connect(params.account);
                    }
                } else {
                    returnError(-3020, params.platform);
                }
                break;
            default:
                // Any other platform value is reported through the normal result path with status
                // -3010.
                onConnected(null, null, -3010, null);
        }
    }

    @Override
    public void onConnected(IGAuthPlatform platform, String sessionid, int status, Boolean newuser) {

        if (this.loading != null) {
            this.loading.dismiss();
        }


        // Status 1 is the only success code: platform, session id and new-user flag go back to the
        // caller, and the activity finishes.
        if (status == 1) {
            IGLoginResult rtv = new IGLoginResult();
            rtv.platform = platform.getPlatform();
            rtv.sessionid = sessionid;
            rtv.status = status;
            rtv.newuser = newuser;


            SDK.analytic_screenStart(context, "LOGIN_PLATFORM_" + rtv.platform + "_STATUS_" + rtv.status);
            Intent data = new Intent();
            data.putExtra("result", rtv);
            this.context.setResult(Activity.RESULT_OK, data);
            this.finish();
        } else {

            // For these codes the screen stays open, a 30-second cooldown starts and the web image
            // slider opens. The branches below still choose the toast, so -3004 gets both the
            // cooldown and its own message.
            if (status == -30245
                    || status == -3005
                    || status == -3004
                    || status == -3999
                    || status == -30241
                    || status == -30241
                    || status == -30241
                    || status == -30241
                    || status == -30241
                    || status == -30241) {
                SDK.analytic_screenStart(context, "LOGIN_PLATFORM_" + platform.getPlatform() + "_STATUS_" + status);
                releaseTimestamp = System.currentTimeMillis() + 30 * 1000;
                SDK.webImageSliderSDK(context);
            }

            // -3021 wording depends on the last click: after the register button it shows the
            // register error string, after anything else the invalid email/password text.
            if(status == -3021){
                SDK.analytic_screenStart(context, "LOGIN_PLATFORM_" + platform.getPlatform() + "_STATUS_" + status);
                if(this.lastClickButton.equals("ig_sdk_registar_register")){
                    Toast.makeText(context, Res.getString(Res.ig_sdk_text_msg_err_3023), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, Res.getString(Res.ig_sdk_text_msg_invalid_email_password), Toast.LENGTH_LONG).show();
                }
            }
            else if( status == -3004 )
            {
                SDK.analytic_screenStart(context, "LOGIN_PLATFORM_" + platform.getPlatform() + "_STATUS_" + status);
                // For -3004 a missing connection gets the no-internet toast in place of the
                // code-mapped message.
                if( !Util.hasConnection() )
                {
                    Toast.makeText(context, Res.getString(Res.ig_sdk_text_msg_nointernet), Toast.LENGTH_LONG).show();
                }
                else
                {
                    showErrorMessage(status);
                }
            }
            else if (!Util.hasConnection()) {
                Toast.makeText(context, "Display to check", Toast.LENGTH_LONG).show();
            } else {
                // Every other failure while online gets the resource-mapped message for its code.
                showErrorMessage(status);
            }
        }
    }

    /**
     * Builds a string resource name from the absolute code; for example -30245 looks up
     * "ig_sdk_text_msg_err_30245". If no such resource exists (resid 0), it falls back to a
     * generic format string filled with the signed code.
     */
    private void showErrorMessage(int status) {
        String resname = "ig_sdk_text_msg_err_" + Math.abs(status);
        Console.d("Error Message");
        Console.d("Error Message " + status);
        Console.d("Error Message " + resname);
        int resid = Res.getResid(resname, Res.Type.string);

        if (resid != 0)
        {
            Toast.makeText(context, resid, Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(context,StaticHolder.getContext().getResources().getString(Res.ig_sdk_text_msg_error_code, status),Toast.LENGTH_LONG).show();
    }

    /**
     * Every exit goes through here. The result must already be set, because finishing the host
     * activity delivers it.
     */
    private void finish() {
        this.context.finish();
    }


    /**
     * Both checks always run, so bad email and short password errors can show together. The
     * password is trimmed before its length is counted: "  ab " counts as 2, below 6, and fails.
     */
    private void email_login() {
        boolean proceed = true;
        final EditText email = (EditText) context.findViewById(Res.ig_sdk_input_email);
        final EditText password = (EditText) context.findViewById(Res.ig_sdk_input_password);

        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(Util.getStringFromEditText(email).trim()).matches()) {
            email.setError(Res.getString(Res.ig_sdk_text_msg_email_invalid));
            proceed = false;
        }
        if (Util.getStringFromEditText(password).trim().length() < 6) {
            password.setError(Res.getString(Res.ig_sdk_text_msg_password_length));
            proceed = false;
        }

        // Sends only when the input is valid and the cooldown has passed. showLoading disables the
        // buttons until onConnected dismisses the dialog.
        if (proceed && System.currentTimeMillis() > releaseTimestamp) {
            if (loading != null)
                showLoading();
            if (!bind)
                this.email.connect(Util.getStringFromEditText(email).trim(), Util.getStringFromEditText(password).trim());
            else
                this.email.bind(Util.getStringFromEditText(email).trim(), Util.getStringFromEditText(password).trim());
            SDK.analytic_event((Activity)(email.getContext()), "LOGIN", "CLICK", "EMAIL", 1);
        } else if (!Util.hasConnection()) {
            Toast.makeText(context, Res.getString(Res.ig_sdk_text_msg_nointernet), Toast.LENGTH_LONG).show();
        } else if (releaseTimestamp != 0 && proceed) {
            showErrorMessage(-30245);
            SDK.webImageSliderSDK(context);
        }

    }

    /**
     * Same email and length checks as login, plus exact equality of the two password fields on
     * untrimmed text. For example "secret1" and "secret1 " fail the match even though both pass
     * the trimmed length check.
     */
    private void email_register() {
        boolean proceed = true;
        final EditText email = (EditText) context.findViewById(Res.ig_sdk_input_register_email);
        final EditText password = (EditText) context.findViewById(Res.ig_sdk_register_password);
        final EditText password2 = (EditText) context.findViewById(Res.ig_sdk_register_password_2);

        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(Util.getStringFromEditText(email).trim()).matches()) {
            email.setError(Res.getString(Res.ig_sdk_text_msg_email_invalid));
            proceed = false;
        }
        if (Util.getStringFromEditText(password).trim().length() < 6) {
            password.setError(Res.getString(Res.ig_sdk_text_msg_password_length));
            proceed = false;
        }
        if (!Util.getStringFromEditText(password).equals(Util.getStringFromEditText(password2))) {
            password2.setError(Res.getString(Res.ig_sdk_text_msg_password_not_match));
            proceed = false;
        }

        // bind selects registerBind over register. Both report back through onConnected, which
        // closes the loading dialog.
        if (proceed && System.currentTimeMillis() > releaseTimestamp) {
            if (loading != null)
                showLoading();
            if (!bind)
                this.email.register(Util.getStringFromEditText(email).trim(), Util.getStringFromEditText(password).trim());
            else
                this.email.registerBind(Util.getStringFromEditText(email).trim(), Util.getStringFromEditText(password).trim());
        } else if (!Util.hasConnection()) {
            Toast.makeText(context, Res.getString(Res.ig_sdk_text_msg_nointernet), Toast.LENGTH_LONG).show();
        } else if (releaseTimestamp != 0 && proceed) {
            showErrorMessage(-30245);
        }
    }


    /**
     * Validation trims the email, but recover receives the untrimmed text. The success toast
     * appears right after the call, without waiting for any result, and no loading dialog is used.
     */
    private void email_recover() {
        boolean proceed = true;
        EditText email = (EditText) this.context.findViewById(Res.ig_sdk_recover_email);
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(Util.getStringFromEditText(email).trim()).matches()) {
            email.setError(Res.getString(Res.ig_sdk_text_msg_email_invalid));
            proceed = false;
        }
        if (proceed && System.currentTimeMillis() > releaseTimestamp) {
            if (Util.hasConnection()) {
                this.email.recover(Util.getStringFromEditText(email));
                Toast.makeText(context, StaticHolder.getContext().getResources()
                        .getString(Res.ig_sdk_text_msg_recovery_email_success, Util.getStringFromEditText(email)), Toast.LENGTH_LONG).show();
            } else {
                // Reached only with valid input outside the cooldown while offline. The else-if
                // branches below cover invalid input or an active cooldown.
                Toast.makeText(context, "No Connection", Toast.LENGTH_LONG).show();
            }
        } else if (!Util.hasConnection()) {
            Toast.makeText(context, Res.getString(Res.ig_sdk_text_msg_nointernet), Toast.LENGTH_LONG).show();
        } else if (releaseTimestamp != 0 && proceed) {
            showErrorMessage(-30245);
        }
    }

    /**
     * Must finish before any form lookup: it sets the theme before setContentView so the layout
     * inflates with it, caches the forms, then wires each button. Each handler records
     * lastClickButton before acting.
     */
    private void prepareLoginUI() {


        this.context.setTheme(Res.IGHelperActivityLogin);

        Date date = new Date();
        Console.e("delay log prepareLoginUI " + new Timestamp(date.getTime()));


        this.context.setContentView(Res.ig_login_layout);

        this.form_login = this.context.findViewById(Res.ig_sdk_login_form);
        this.form_email = this.context.findViewById(Res.ig_sdk_email_form);
        this.form_register = this.context.findViewById(Res.ig_sdk_email_register_form);
        this.form_forgot = this.context.findViewById(Res.ig_sdk_recover_form);
        this.background_1 = context.findViewById(Res.ig_sdk_background_image);
        this.background_2 = this.context.findViewById(Res.ig_sdk_background_image_2);

        Console.d("Check guest account : has=" + CacheVariable.getHasGuestAccount() + ", tie=" + CacheVariable.getHasTie());

        // A guest account that is not yet tied shows the Facebook tie button and hides the email
        // tie button.
        if (CacheVariable.getHasGuestAccount() && !CacheVariable.getHasTie()) {
            this.context.findViewById(Res.ig_sdk_button_facebook_tie).setVisibility(View.VISIBLE);
            this.context.findViewById(Res.ig_sdk_button_email_tie).setVisibility(View.INVISIBLE);

        }

        // Runs before the contact listeners are attached, so the email address and messenger id
        // they read are set before any click.
        visibleScreens();

        setupHelpButton();

        // "Other" and "contact us" are toggles driven by the selected state. Opening one sets
        // buttonSyncStatus and calls syncButtons, which closes the other if both end up selected.
        this.context.findViewById(Res.ig_sdk_button_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastClickButton = "ig_sdk_button_other";
                Button b = (Button) view;

                if (view.isSelected()) {
                    Util.switchView(LoginHelper.this.context.findViewById(Res.ig_sdk_login_form_other),
                            LoginHelper.this.context.findViewById(Res.ig_sdk_login_form_facebook));
                    view.setPressed(false);
                    view.setSelected(false);
                    b.setText(Res.ig_sdk_text_button_other);
                } else {

                    buttonSyncStatus = false;
                    Util.switchView(LoginHelper.this.context.findViewById(Res.ig_sdk_login_form_facebook),
                            LoginHelper.this.context.findViewById(Res.ig_sdk_login_form_other));
                    view.setPressed(true);
                    view.setSelected(true);
                    b.setText(Res.ig_sdk_text_button_other_selected);
                    syncButtons();


                }
            }
        });

        this.context.findViewById(Res.ig_sdk_button_contact_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button button = (Button) view;

                lastClickButton = "ig_sdk_button_contact_us";
                if (view.isSelected()) {
                    Util.switchView(
                            LoginHelper.this.context.findViewById(Res.ig_sdk_login_form_other),
                            LoginHelper.this.context.findViewById(Res.ig_sdk_form_contact_us));

                    view.setPressed(false);
                    view.setSelected(false);
                    button.setText(Res.ig_sdk_button_contact_alt);
                } else {

                    buttonSyncStatus = true;
                    Util.switchView(LoginHelper.this.context.findViewById(Res.ig_sdk_form_contact_us),
                            LoginHelper.this.context.findViewById(Res.ig_sdk_login_form_other));
                    view.setPressed(true);
                    view.setSelected(true);
                    button.setText(Res.ig_sdk_text_button_other_selected);
                    syncButtons();

                }


            }
        });

        this.context.findViewById(Res.ig_sdk_button_contact_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the address chosen by device language in visibleScreens.
                SDK.sendEmail(context, ig_sdk_contactus_email);
            }
        });
        this.context.findViewById(Res.ig_sdk_button_messenger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SDK.messenger(context, ig_sdk_facebook_gmId);
            }
        });

        // Pre-fills the login email with the last used address when one is cached and non-empty.
        if (CacheVariable.getLastUseEmail() != null && !"".equals(CacheVariable.getLastUseEmail())) {
            EditText email = (EditText) context.findViewById(Res.ig_sdk_input_email);
            email.setText(CacheVariable.getLastUseEmail());
        }

        this.context.findViewById(Res.ig_sdk_recover_recover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastClickButton = "ig_sdk_recover_recover";
                email_recover();
            }
        });

        this.context.findViewById(Res.ig_sdk_registar_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastClickButton = "ig_sdk_registar_register";
                email_register();
            }
        });

        this.context.findViewById(Res.ig_sdk_button_email_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastClickButton = "ig_sdk_button_email_login";
                email_login();

            }
        });

        this.context.findViewById(Res.ig_sdk_button_email_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastClickButton = "ig_sdk_button_email_register";
                // Depth 2 makes back return to the email form. The typed email and password are
                // copied into the register form so the user does not retype them.
                Util.switchView(LoginHelper.this.form_register, LoginHelper.this.form_email);
                LoginHelper.this.screen_depth = 2;

                //Getting the already typed email and password from login screen
                EditText prevEmail = (EditText) LoginHelper.this.context.findViewById(Res.ig_sdk_input_email);
                EditText prevPass = (EditText) LoginHelper.this.context.findViewById(Res.ig_sdk_input_password);

                String passedEmail = prevEmail.getText().toString();
                String passedPassword = prevPass.getText().toString();
                Console.d("The passed email is " + passedEmail);
                EditText email = (EditText) LoginHelper.this.context.findViewById(Res.ig_sdk_input_register_email);
                EditText password = (EditText) LoginHelper.this.context.findViewById(Res.ig_sdk_register_password);
                email.setText(passedEmail);
                password.setText(passedPassword);
            }
        });

        this.context.findViewById(Res.ig_sdk_button_email_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastClickButton = "ig_sdk_button_email_forgot";
                // Depth 3 likewise makes back return to the email form.
                Util.switchView(LoginHelper.this.form_forgot, LoginHelper.this.form_email);
                LoginHelper.this.screen_depth = 3;
            }
        });

        this.context.findViewById(Res.ig_sdk_button_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastClickButton = "ig_sdk_button_email";
                // Depth 1 makes back return to the main form and swap the backgrounds back.
                Util.switchView(LoginHelper.this.form_email, LoginHelper.this.form_login);
                LoginHelper.this.screen_depth = 1;
            }
        });

        this.context.findViewById(Res.ig_sdk_button_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Facebook connect shows no loading dialog, unlike the tie and play-now buttons.
                // During a cooldown it opens the slider first and then shows the -30245 message.
                if (System.currentTimeMillis() > releaseTimestamp) {
                    System.gc();
                    lastClickButton = "ig_sdk_button_facebook";
                    LoginHelper.this.facebook.connect();
                    SDK.analytic_event((Activity)(view.getContext()), "LOGIN", "CLICK", "FACEBOOK", 1);

                } else if (!Util.hasConnection()) {
                    Toast.makeText(context, Res.getString(Res.ig_sdk_text_msg_nointernet), Toast.LENGTH_LONG).show();
                } else {
                    SDK.webImageSliderSDK(context);
                    showErrorMessage(-30245);
                }
            }
        });

        this.context.findViewById(Res.ig_sdk_button_facebook_tie).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.gc();
                // Binding an existing guest to Facebook uses the same cooldown and offline checks
                // as a fresh connect.
                if (System.currentTimeMillis() > releaseTimestamp) {
                    lastClickButton = "ig_sdk_button_facebook_tie";
                    if (loading != null)
                        showLoading();
                    LoginHelper.this.facebook.bind();
                    SDK.analytic_event((Activity)(view.getContext()), "LOGIN", "CLICK", "FACEBOOK_TIE", 1);

                } else if (!Util.hasConnection()) {
                    Toast.makeText(context, Res.getString(Res.ig_sdk_text_msg_nointernet), Toast.LENGTH_LONG).show();
                } else {
                    SDK.webImageSliderSDK(context);
                    showErrorMessage(-30245);
                }
            }
        });

        this.context.findViewById(Res.ig_sdk_button_playnow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() > releaseTimestamp) {
                    lastClickButton = "ig_sdk_button_playnow";
                    if (loading != null)
                        showLoading();
                    // setHasGuestAccount is called before device.connect, whatever that connection
                    // later returns.
                    CacheVariable.setHasGuestAccount();
                    LoginHelper.this.device.connect();
                    SDK.analytic_event((Activity)(view.getContext()), "LOGIN", "CLICK", "PLAYNOW", 1);
                } else if (!Util.hasConnection()) {
                    Toast.makeText(context, Res.getString(Res.ig_sdk_text_msg_nointernet), Toast.LENGTH_LONG).show();
                } else {
                    SDK.webImageSliderSDK(context);
                    showErrorMessage(-30245);
                    Console.d("Key mantain ad is"+CacheVariable.getBoolean(CacheVariable.KEY_MAINTENANCE_AD,false)+"and url is "+ CacheVariable.getString(CacheVariable.KEY_MAINTENANCE_AD_INFO,null));
                }
            }
        });

        setupHelpButton();
        // Runs after all listeners are wired. It also advances the login count each time the full
        // UI is built.
        showSplashScreen();
        this.context.findViewById(Res.ig_sdk_button_website).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Console.d("go to fanPage");
                SDK.goToFacebookFanPage(context);
            }
        });
    }

    private void setupFanpageButton() {
    }

    /**
     * Hides the help button outright; no listener is attached to it.
     */
    private void setupHelpButton() {
        Console.d("Help init");
        this.context.findViewById(Res.ig_sdk_button_help).setVisibility(View.GONE);
    }

    /**
     * Reads a cached JSON array of image URLs. A splash shows when the login count is above 2 and
     * divisible by the splash number: with splash number 3, counts 3, 6 and 9 show one, and count
     * 2 never does. A single URL is used directly; with several, one is picked at random.
     */
    private void showSplashScreen() {
        String urls = CacheVariable.getSplashUrlList();
        if (urls != null && urls.length() > 0) {
            try {
                JSONArray ary_urls = new JSONArray(urls);
                if (ary_urls.length() > 0) {
                    int login_count = CacheVariable.getLoginCount();
                    int splash_number = CacheVariable.getSplashNumber();
                    if (login_count > 2 && login_count % splash_number == 0) {
                        splash = new IGSplashView(this.context);
                        if (ary_urls.length() == 1) {
                            date = new Date();
                            Console.e("delay log showSplashScreen success" + new Timestamp(date.getTime()));
                            splash.show(ary_urls.getString(0));
                        } else {
                            date = new Date();
                            Console.e("delay log showSplashScreen success" + new Timestamp(date.getTime()));
                            Random randomizer = new Random();
                            splash.show(ary_urls.getString(randomizer.nextInt(ary_urls.length())));
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The count is advanced after the check, even when the URL list is empty or its JSON fails
        // to parse.
        CacheVariable.setLoginCount();
    }

    /**
     * Uses the same id list as showLoading, so the two lists must change together or some buttons
     * stay disabled after a request. Null views are skipped because direct-connect flows never
     * inflate this layout.
     */
    private void enableBtn() {
        int[] ids =
                {
                        Res.ig_sdk_button_playnow,
                        Res.ig_sdk_button_facebook,
                        Res.ig_sdk_button_email,
                        Res.ig_sdk_button_other,
                        Res.ig_sdk_button_website,
                        Res.ig_sdk_button_email_forgot,
                        Res.ig_sdk_button_email_login,
                        Res.ig_sdk_recover_recover,
                        Res.ig_sdk_button_contact_us,
                        Res.ig_sdk_button_contact_email,
                        Res.ig_sdk_button_messenger
                };
        for (int id : ids) {
            View b = this.context.findViewById(id);
            if (b != null)
                b.setEnabled(true);
        }
    }

    /**
     * Shows the dialog, then disables the main buttons until its dismiss listener calls enableBtn.
     */
    private void showLoading() {
        this.loading.show();
        int[] ids =
                {
                        Res.ig_sdk_button_playnow,
                        Res.ig_sdk_button_facebook,
                        Res.ig_sdk_button_email,
                        Res.ig_sdk_button_other,
                        Res.ig_sdk_button_website,
                        Res.ig_sdk_button_email_forgot,
                        Res.ig_sdk_button_email_login,
                        Res.ig_sdk_recover_recover,
                        Res.ig_sdk_button_contact_us,
                        Res.ig_sdk_button_contact_email,
                        Res.ig_sdk_button_messenger
                };
        for (int id : ids) {
            View b = this.context.findViewById(id);
            if (b != null)
                b.setEnabled(false);
        }
    }

    /**
     * Acts only when both toggles are selected. If "other" was opened last (buttonSyncStatus
     * false), contact us is closed; if contact us was opened last, "other" is closed and its label
     * reset.
     */
    private void syncButtons() {

        View otherView = context.findViewById(Res.ig_sdk_button_other);
        View contactUsView = context.findViewById(Res.ig_sdk_button_contact_us);
        Button b1 = (Button) otherView;
        Button b2 = (Button) contactUsView;
        if (otherView.isSelected() && contactUsView.isSelected() && !buttonSyncStatus) {
            contactUsView.setPressed(false);
            contactUsView.setSelected(false);
            Util.switchView(
                    context.findViewById(Res.ig_sdk_login_form_facebook),
                    context.findViewById(Res.ig_sdk_form_contact_us)
            );
            b2.setText(Res.ig_sdk_button_contact_alt);
        } else if (otherView.isSelected() && contactUsView.isSelected() && buttonSyncStatus) {
            otherView.setPressed(false);
            otherView.setSelected(false);
            Util.switchView(context.findViewById(Res.ig_sdk_form_contact_us),
                    context.findViewById(Res.ig_sdk_login_form_facebook));
            b1.setText(Res.ig_sdk_text_button_other);
        }
    }

    /**
     * Picks the contact email and messenger id for "in_ID" or the global set. A missing value
     * hides its button and gives the remaining one weight 1, centered. The contact-us toggle is
     * hidden only when both are missing.
     */
    public void visibleScreens() {
        ImageView contactEmailView = (ImageView) context.findViewById(Res.ig_sdk_button_contact_email);
        ImageView messengerView = (ImageView) context.findViewById(Res.ig_sdk_button_messenger);
        View contactUsView = context.findViewById(Res.ig_sdk_button_contact_us);

        if (SDK.getDeviceLanguage().equals("in_ID")) {
            this.ig_sdk_facebook_gmId = Res.getString(Res.ig_sdk_gmId_indo);
            this.ig_sdk_contactus_email = Res.getString(Res.ig_sdk_contactUs_email_indo);
        } else {
            this.ig_sdk_facebook_gmId = Res.getString(Res.ig_sdk_gmId_global);
            this.ig_sdk_contactus_email = Res.getString(Res.ig_sdk_contactUs_email_global);
        }

        if (this.ig_sdk_contactus_email == null || this.ig_sdk_contactus_email.equals("")) {
            contactEmailView.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            layoutParams.gravity = Gravity.CENTER;
            messengerView.setLayoutParams(layoutParams);

        }
        if (this.ig_sdk_facebook_gmId == null || this.ig_sdk_facebook_gmId.equals("")) {
            messengerView.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            layoutParams.gravity = Gravity.CENTER;
            contactEmailView.setLayoutParams(layoutParams);
        }
        if ((this.ig_sdk_facebook_gmId == null || this.ig_sdk_facebook_gmId.equals("")) && (this.ig_sdk_contactus_email == null || this.ig_sdk_contactus_email.equals(""))) {
            contactUsView.setVisibility(View.GONE);
        }

    }
}
