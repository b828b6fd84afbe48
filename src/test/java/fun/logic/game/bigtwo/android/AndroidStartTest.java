/*
 * Drives the whole Android start in one test. AndroidStart creates the launcher and the game, then
 * frames run until BigTwoGame reports the login screen, within two minutes of a three-minute
 * limit. One more frame follows. The analytics log is then scanned so that no screen reported an
 * exception on the way.
 */
package fun.logic.game.bigtwo.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import com.google.android.gms.analytics.GoogleAnalytics;

import fun.logic.game.bigtwo.BigTwoGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Android start: AndroidLauncher on a 1280x720 screen runs BigTwoGame through loading to the
 * login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android",
        qualifiers = "w1280dp-h720dp-land-mdpi")
public class AndroidStartTest {

    @Test(timeout = 180000)
    public void startsThroughLoadingToTheLoginScreen() throws Exception {
        AndroidStart start = AndroidStart.create();
        assertEquals(BigTwoGame.FLAVORS.ig, AndroidLauncher.FLAVORS_2);
        // On the configured 1280x720 mdpi screen, the game picks the "_xdpi" asset suffix.
        assertEquals("_xdpi", BigTwoGame.getDPI());
        assertTrue("reaches the login screen", start.runUntil(BigTwoGame.ScreenIdentifiers.LOGIN, 120000));
        start.frame();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GoogleAnalytics.TAG)) {
            assertFalse("no screen failed: " + item.msg, item.msg.contains("&t=exception"));
        }
    }
}
