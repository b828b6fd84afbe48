package com.beltania.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.Signature;
import android.os.Looper;

import com.beltania.common.util.CacheVariable;
import com.beltania.common.util.Res;
import com.beltania.sdk.model.IGLoginResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import fun.logic.game.bigtwo.android.BuildConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's settings from the settings server stand-in, which the app's start (MainApp runs
 * SDK.onCreate) asks; its file here names a newer version than the app's, so the SDK's login
 * forces the update.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkSettingsTest {
    /**
     * The settings server is shared by the whole class. It is started once before any test and
     * stopped after all of them.
     */
    private static SdkSettingsServer sServer;

    /**
     * Before the app starts: the stand-in answers from a copy of its settings file with
     * version_android one above the app's versionCode.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode settings = mapper.readTree(new File(SdkSettingsServer.SETTINGS));
        ((ObjectNode) settings.get("data")).put("version_android", BuildConfig.VERSION_CODE + 1);
        // The edited settings go to a temporary copy, so the settings file in the source tree
        // stays unchanged.
        File copy = File.createTempFile("sdk-settings", ".json");
        // The copy is removed when the JVM exits, even if a later step fails.
        copy.deleteOnExit();
        mapper.writeValue(copy, settings);
        sServer = new SdkSettingsServer(copy.toPath());
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Test
    public void newerVersionFromTheSettingsServerForcesTheUpdate() throws InterruptedException {
        // the answer to the start's post comes to the main thread
        for (int i = 0; i < 200 && CacheVariable.getVersionNumber() == 0; i++) {
            // This waits up to 200 × 50 ms = 10 s. A version number still at 0 means the answer
            // has not yet run on the main looper, so each pass idles it.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(BuildConfig.VERSION_CODE + 1, CacheVariable.getVersionNumber());
        assertEquals(3, CacheVariable.getSplashNumber());

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // an installed app is signed; the Facebook platform logs the key hash
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).signatures =
                new Signature[]{new Signature("00")};
        // The login starts IGHelperActivity for a result. The screen is built from that same
        // started intent, so it gets the login's extras.
        SDK.startActivityForLogin(game, SDK.REQUEST_CODE_LOGIN);
        IGHelperActivity screen = Robolectric.buildActivity(IGHelperActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version of the game is available. Please update to continue.",
                shadowOf(update).getMessage().toString());
        // The update dialog takes the place of the form, so no login form view exists at all.
        assertNull("no login form behind the update", screen.findViewById(Res.ig_sdk_login_form));
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's posted work runs only when the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=fun.logic.game.bigtwo.android.ig",
                shadowOf(screen).getNextStartedActivity().getData().toString());
        assertTrue("the screen closes", screen.isFinishing());
        // Leaving through the update is reported to the caller as a user cancel, not as a login.
        assertEquals(ERR.ERR_USER_CANCEL,
                ((IGLoginResult) shadowOf(screen).getResultIntent().getSerializableExtra("result")).status);
    }
}
