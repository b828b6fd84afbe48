/*
 * Drives the SDK's login screen end to end under Robolectric. A plain activity plays the game's
 * part. open() starts the login as the game does and builds the screen from the intent that call
 * fires. Helpers click buttons, fill fields and read the result object the screen returns. The
 * tests cover registering, logging in, guest play, the Facebook tie, recovery, contact and
 * maintenance. They check the result object, field errors or the latest toast. A test that needs
 * an existing account first registers one, or plays as a guest, within the same test.
 */
package com.beltania.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.beltania.common.util.CacheVariable;
import com.beltania.common.util.Res;
import com.beltania.sdk.model.IGLoginResult;
import com.facebook.FacebookActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's login screen (IGHelperActivity with LoginHelper), opened as the game opens it with
 * SDK.startActivityForLogin; the sign-in goes to the account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkLoginScreenTest {
    private Activity mGame;

    @Before
    public void setUp() {
        // A bare activity, created and resumed, is the caller of startActivityForLogin.
        mGame = Robolectric.buildActivity(Activity.class).setup().get();
        // an installed app is signed; the Facebook platform logs the key hash
        shadowOf(mGame.getPackageManager()).getInternalMutablePackageInfo(mGame.getPackageName()).signatures =
                new Signature[]{new Signature("00")};
    }

    private IGHelperActivity open() {
        // getNextStartedActivity pulls the intent the SDK started from the game, so the screen is
        // built from exactly what the game would launch.
        SDK.startActivityForLogin(mGame, SDK.REQUEST_CODE_LOGIN);
        Intent intent = shadowOf(mGame).getNextStartedActivity();
        return Robolectric.buildActivity(IGHelperActivity.class, intent).setup().get();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static EditText field(Activity screen, int id) {
        return (EditText) screen.findViewById(id);
    }

    private static IGLoginResult result(Activity screen) {
        // The screen must already be finishing before its result is read; a screen that is still
        // open fails the test here.
        assertTrue("the screen closes", screen.isFinishing());
        // The result comes back as a serializable extra named result in the intent the screen sets
        // for its caller.
        return (IGLoginResult) shadowOf(screen).getResultIntent().getSerializableExtra("result");
    }

    private static IGHelperActivity toEmailForm(IGHelperActivity screen) {
        // The e-mail button is reached through the other-options button, so the two clicks must
        // run in this order.
        click(screen, Res.ig_sdk_button_other);
        click(screen, Res.ig_sdk_button_email);
        return screen;
    }

    private IGLoginResult register(String email, String password, String again) {
        IGHelperActivity screen = toEmailForm(open());
        click(screen, Res.ig_sdk_button_email_register);
        field(screen, Res.ig_sdk_input_register_email).setText(email);
        field(screen, Res.ig_sdk_register_password).setText(password);
        field(screen, Res.ig_sdk_register_password_2).setText(again);
        click(screen, Res.ig_sdk_registar_register);
        // A refused registration leaves the screen open and gives null, so a test can assert the
        // refusal instead of failing inside result.
        return screen.isFinishing() ? result(screen) : null;
    }

    private IGHelperActivity logIn(String email, String password) {
        IGHelperActivity screen = toEmailForm(open());
        field(screen, Res.ig_sdk_input_email).setText(email);
        field(screen, Res.ig_sdk_input_password).setText(password);
        // The screen is returned unchecked, so each test decides whether it should close or stay
        // open with an error.
        click(screen, Res.ig_sdk_button_email_login);
        return screen;
    }

    @Test
    public void registersByEmailThenLogsInWithIt() {
        IGLoginResult registered = register("ann@site.example", "secret1", "secret1");
        assertEquals(1, registered.status);
        assertEquals(SDK.LOGIN_PLATFORM.email, registered.platform);
        assertTrue(registered.newuser);

        // Logging in with the account just registered finishes with status 1 and not as a new
        // user.
        IGLoginResult login = result(logIn("ann@site.example", "secret1"));
        assertEquals(1, login.status);
        assertFalse("the same account", login.newuser);
        assertNotNull(login.sessionid);
        assertEquals("the next screen offers the last e-mail", "ann@site.example",
                field(open(), Res.ig_sdk_input_email).getText().toString());
    }

    @Test
    public void wrongPasswordOrUnknownEmailIsRefused() {
        register("ann@site.example", "secret1", "secret1");
        // A wrong password and an unknown address get the same message. The toast is reset before
        // each attempt, so the second check can't pass on the first attempt's toast.
        for (String[] attempt : new String[][]{{"ann@site.example", "secret2"}, {"bob@site.example", "secret1"}}) {
            ShadowToast.reset();
            IGHelperActivity screen = logIn(attempt[0], attempt[1]);
            assertFalse(screen.isFinishing());
            assertEquals("Wrong e-mail or password", ShadowToast.getTextOfLatestToast());
        }
        // Registering an address that already has an account keeps the screen open, so register
        // returns null.
        assertNull("an e-mail registered twice", register("ann@site.example", "secret9", "secret9"));
        assertEquals("An account with this e-mail already exists", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inputMistakesShowTheirMessages() {
        // Both fields fail at once: the address is not in e-mail form, and five characters is one
        // short of the six required.
        IGHelperActivity screen = logIn("not-an-email", "12345");
        assertFalse(screen.isFinishing());
        assertEquals("Please enter a valid e-mail address", field(screen, Res.ig_sdk_input_email).getError().toString());
        assertEquals("The password must have at least 6 characters",
                field(screen, Res.ig_sdk_input_password).getError().toString());

        IGHelperActivity register = toEmailForm(open());
        click(register, Res.ig_sdk_button_email_register);
        field(register, Res.ig_sdk_input_register_email).setText("ann@site.example");
        field(register, Res.ig_sdk_register_password).setText("secret1");
        field(register, Res.ig_sdk_register_password_2).setText("secret2");
        // The two passwords differ, so the error lands on the second password field and the screen
        // stays open.
        click(register, Res.ig_sdk_registar_register);
        assertFalse(register.isFinishing());
        assertEquals("The passwords do not match", field(register, Res.ig_sdk_register_password_2).getError().toString());
    }

    @Test
    public void forgotPasswordSendsTheRecoveryMail() {
        IGHelperActivity screen = toEmailForm(open());
        click(screen, Res.ig_sdk_button_email_forgot);
        // Forgot password makes the recovery form visible on the same screen.
        assertEquals(View.VISIBLE, screen.findViewById(Res.ig_sdk_recover_form).getVisibility());
        field(screen, Res.ig_sdk_recover_email).setText("ann@site.example");
        click(screen, Res.ig_sdk_recover_recover);
        assertEquals("A recovery e-mail has been sent to ann@site.example", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playNowSignsInAsTheDevicesGuest() {
        IGHelperActivity screen = open();
        // The first play-now creates the device's guest account.
        click(screen, Res.ig_sdk_button_playnow);
        IGLoginResult first = result(screen);
        assertEquals(1, first.status);
        assertEquals(SDK.LOGIN_PLATFORM.device, first.platform);
        assertTrue(first.newuser);

        screen = open();
        assertEquals("a guest may tie Facebook", View.VISIBLE,
                screen.findViewById(Res.ig_sdk_button_facebook_tie).getVisibility());
        // A second play-now on this device signs in to the same guest and does not create a new
        // account.
        click(screen, Res.ig_sdk_button_playnow);
        assertFalse("the same guest", result(screen).newuser);
    }

    /**
     * Signs in to the Facebook stand-in for a screen that started its sign-in.
     */
    private static void facebookAnswers(IGHelperActivity screen) {
        // The screen starts Facebook's sign-in for a result; that intent is taken from the
        // screen's shadow.
        Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The Facebook activity is built and run from that intent and leaves a result code and a
        // result intent.
        Activity facebook = Robolectric.buildActivity(FacebookActivity.class, signIn).setup().get();
        // Delivering that result back to the login screen plays the part of onActivityResult.
        shadowOf(screen).receiveResult(signIn, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        // Idling the main looper runs the callbacks the result posts, so the screen has finished
        // before result is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void facebookTieKeepsTheGuestAccount() {
        IGHelperActivity screen = open();
        click(screen, Res.ig_sdk_button_playnow);
        // The guest's session id is kept, to show that the tie gives a new session.
        String guestSession = result(screen).sessionid;

        screen = open();
        click(screen, Res.ig_sdk_button_facebook_tie);
        facebookAnswers(screen);
        IGLoginResult tie = result(screen);
        assertEquals(1, tie.status);
        assertEquals(SDK.LOGIN_PLATFORM.fb, tie.platform);
        assertFalse(tie.newuser);
        assertTrue(CacheVariable.getHasTie());
        assertFalse(guestSession.equals(tie.sessionid));

        screen = open();
        assertEquals("tied once", View.GONE, screen.findViewById(Res.ig_sdk_button_facebook_tie).getVisibility());
        // Signing in with Facebook afterwards lands on the tied guest account and not on a new
        // one.
        click(screen, Res.ig_sdk_button_facebook);
        facebookAnswers(screen);
        assertFalse("Facebook signs in to the guest's account", result(screen).newuser);
    }

    @Test
    public void contactUsOffersTheSupportMail() {
        IGHelperActivity screen = open();
        click(screen, Res.ig_sdk_button_contact_us);
        assertEquals(View.VISIBLE, screen.findViewById(Res.ig_sdk_form_contact_us).getVisibility());
        click(screen, Res.ig_sdk_button_contact_email);
        // Contact by e-mail opens a chooser that wraps a mailto intent for the support address.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@site.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void maintenanceStopsTheLoginForAWhile() {
        // Maintenance is a static switch on IGAuthServer.
        IGAuthServer.setMaintenance(true);
        IGHelperActivity screen = open();
        click(screen, Res.ig_sdk_button_playnow);
        assertFalse(screen.isFinishing());
        // Play now is refused with an error-code toast, and the screen stays open.
        assertEquals("Error code: -30245", ShadowToast.getTextOfLatestToast());

        IGAuthServer.setMaintenance(false);
        ShadowToast.reset();
        // A second tap right after maintenance is cleared still gets the same error toast.
        click(screen, Res.ig_sdk_button_playnow);
        assertFalse("no retry during the cooldown", screen.isFinishing());
        assertEquals("Error code: -30245", ShadowToast.getTextOfLatestToast());
    }
}
