package fun.logic.game.bigtwo.android;

import android.app.Activity;
import android.content.pm.Signature;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.beltania.common.util.Res;
import com.beltania.sdk.IGHelperActivity;
import com.beltania.sdk.model.IGLoginResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.common.util.io.Encoder;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.logic.model.Product;
import fun.logic.game.bigtwo.screen.MainMenuScreen;
import fun.logic.game.bigtwo.widget.ConfirmImageText;
import fun.logic.game.bigtwo.widget.Toast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ig flavour's login from AndroidLauncher's start: the login screen's automatic login opens
 * the SDK's login screen, play now signs in as the device's guest, and the game logs in with the
 * SDK's session to the game server stand-in over RabbitMQ and reaches the main menu; the config's
 * maintenance message and minimum version stop it before the SDK's screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android",
        qualifiers = "w1280dp-h720dp-land-mdpi")
public class IGLoginTest {

    /**
     * Starts the game server stand-in in a JVM of its own, from the project root, and waits until
     * its HTTP endpoint answers.
     */
    private static Process startServer() throws Exception {
        // The tests' own classpath, so the server runs from the same build; relative paths resolve
        // from the project root.
        Process server = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
                "fun.logic.game.bigtwo.server.GameServer")
                .directory(new File(System.getProperty("user.dir"))).inheritIO().start();
        // Up to 600 tries 100 ms apart, about a minute; only a failed connection sleeps, a non-200
        // answer retries at once.
        for (int i = 0; i < 600; i++) {
            try {
                if (((HttpURLConnection) new URL("http://127.0.0.1:8080/ping").openConnection()).getResponseCode() == 200) {
                    return server;
                }
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        // The JVM is ended before failing, so it does not outlive the test.
        server.destroy();
        throw new AssertionError("the server stand-in did not start");
    }

    /**
     * Runs frames until the game has started an activity for a result, and gives it.
     */
    private static ShadowActivity.IntentForResult startedForResult(AndroidStart start, long timeoutMs) {
        // No sleep between tries: each frame moves the looper 16 ms on.
        for (long end = System.currentTimeMillis() + timeoutMs; System.currentTimeMillis() < end; ) {
            start.frame();
            // Taking the intent removes it from the shadow's queue, so the next call sees the next
            // one.
            ShadowActivity.IntentForResult started = shadowOf(start.activity).getNextStartedActivityForResult();
            if (started != null) {
                return started;
            }
        }
        return null;
    }

    /**
     * The value of a field that the widget's class declares; a static one when the owner is the class.
     */
    private static Object field(Object owner, String name) throws Exception {
        // Only the class itself is searched, not its superclasses.
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    @Test(timeout = 240000)
    public void automaticLoginGoesThroughTheSdkToTheMainMenuWhereAnUnpaidTopupFails() throws Exception {
        Process server = startServer();
        try {
            AndroidStart start = AndroidStart.create();
            // an installed app is signed; the SDK's Facebook platform logs the key hash
            shadowOf(start.activity.getPackageManager()).getInternalMutablePackageInfo(start.activity.getPackageName()).signatures =
                    new Signature[]{new Signature("00")};
            ShadowActivity.IntentForResult login = startedForResult(start, 120000);
            assertNotNull("the login screen opens the SDK's login", login);
            assertEquals(BigTwoGame.ScreenIdentifiers.LOGIN, BigTwoGame.getCurrentScreen());

            // The SDK screen runs in an activity of its own, built from the intent the game
            // started.
            Activity screen = Robolectric.buildActivity(IGHelperActivity.class, login.intent).setup().get();
            screen.findViewById(Res.ig_sdk_button_playnow).performClick();
            // The click finishes the screen with its result, which is read before it is handed
            // back.
            assertTrue(screen.isFinishing());
            IGLoginResult sdk = (IGLoginResult) shadowOf(screen).getResultIntent().getSerializableExtra("result");
            // Hands the result to the launcher as Android would once the SDK screen finishes.
            shadowOf(start.activity).receiveResult(login.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

            assertTrue("reaches the main menu", start.runUntil(BigTwoGame.ScreenIdentifiers.MAINMENU, 60000));
            assertEquals(LoginInfo.Type.IG, BigTwoGame.getPlayer().getPlayerType());
            // The platform ID is the session ID up to its last dot: "a.b.7" gives "a.b".
            assertEquals("the player of the SDK session's account", sdk.sessionid.substring(0, sdk.sessionid.lastIndexOf('.')),
                    BigTwoGame.getPlayer().getPlayerPlatformID());

            // a product of the shop: the server's ticket, the SDK's item-code and pay screens, whose unpaid answer the game tells
            ((MainMenuScreen) BigTwoGame.getInstance().getScreen()).onTopup(Encoder.jsonDecode("{\"productID\":\"gems_100\"}", Product.class));
            // Two screens, item code then pay; handing back the first result opens the second.
            for (int i = 0; i < 2; i++) {
                ShadowActivity.IntentForResult sdkScreen = startedForResult(start, 10000);
                Activity pay = Robolectric.buildActivity(IGHelperActivity.class, sdkScreen.intent).setup().get();
                shadowOf(start.activity).receiveResult(sdkScreen.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
            }
            // One frame, so the toast shows the unpaid answer.
            start.frame();
            assertEquals("Canceled", ((ImageLabel) field(field(Toast.class, "mInstance"), "mMessage")).getText());
        } finally {
            // Waiting for the JVM to end frees its port before the next test starts another.
            server.destroy();
            server.waitFor();
        }
    }

    /**
     * Starts the game with the config that an earlier start downloaded from clientConfig, the
     * bundled one with the setting changed, and taps OK on the dialog that the login screen shows
     * instead of opening the SDK's login.
     */
    private AndroidStart startWithConfig(String setting, Object value) throws Exception {
        // Relative to the working directory, the project root.
        String config = new String(Files.readAllBytes(Paths.get("src/main/assets/data/config-ig.json")), StandardCharsets.UTF_8);
        @SuppressWarnings("unchecked")
        Map<String, Object> changed = Encoder.jsonDecode(config, Map.class);
        changed.put(setting, value);
        // The game looks for the downloaded config under the SHA-1 of its clientConfig value, so
        // the file takes that name.
        File cache = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                ".bigtwo-ig/temp/" + Encoder.sha1((String) changed.get("clientConfig")));
        Files.createDirectories(cache.getParentFile().toPath());
        Files.write(cache.toPath(), Encoder.jsonEncode(changed).getBytes(StandardCharsets.UTF_8));

        AndroidStart start = AndroidStart.create();
        assertTrue(start.runUntil(BigTwoGame.ScreenIdentifiers.LOGIN, 120000));
        // Three seconds of frames in which no SDK login may start.
        assertNull("no login", startedForResult(start, 3000));
        assertTrue("a dialog", ConfirmImageText.isShow());
        Actor ok = (Actor) field(field(ConfirmImageText.class, "mInstance"), "mOk");
        // The OK button's middle, turned into the screen coordinates that touchDown and touchUp
        // take.
        Vector2 point = ok.getStage().stageToScreenCoordinates(ok.localToStageCoordinates(new Vector2(ok.getWidth() / 2, ok.getHeight() / 2)));
        ok.getStage().touchDown((int) point.x, (int) point.y, 0, 0);
        ok.getStage().touchUp((int) point.x, (int) point.y, 0, 0);
        // One frame, so the tap's effect runs before the checks.
        start.frame();
        return start;
    }

    @Test(timeout = 240000)
    public void aNewerMinimumVersionAsksForTheUpdateInsteadOfTheLogin() throws Exception {
        // The test counts on 50 being above this build's version, so OK opens the store page of
        // the package.
        AndroidStart start = startWithConfig("clientMinAndroidGameVersion", 50);
        assertEquals("market://details?id=fun.logic.game.bigtwo.android.ig",
                shadowOf(start.activity).getNextStartedActivity().getDataString());
    }

    @Test(timeout = 240000)
    public void maintenanceShowsItsMessageInsteadOfTheLogin() throws Exception {
        AndroidStart start = startWithConfig("clientMaintenanceMessage", "Back at 12:00");
        // Maintenance only shows its message: OK starts nothing.
        assertNull("no update", shadowOf(start.activity).getNextStartedActivity());
    }
}
