/*
 * Starts the desktop game without the server and waits up to two minutes for the login screen. It
 * checks by reflection that both login fields are Button actors on that screen's stage. It then
 * renders strings through DesktopGameEventAdapter to PNG bytes and compares only their decoded
 * sizes against each other. exit runs in finally, so the window thread ends even when an assertion
 * fails.
 */
package fun.logic.game.bigtwo.desktop;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import fun.logic.common.libgdx.base.Screen;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The desktop start: loading ends on the login screen, and the adapter renders text.
 */
public class DesktopStartTest {

    @Test(timeout = 180000)
    public void loadingEndsOnTheLoginScreenAndTextIsRendered() throws Exception {
        DesktopGame desktop = DesktopGame.start(false);
        try {
            desktop.waitForScreen("LOGIN", 120000);
            Screen login = desktop.screen();
            for (String name : new String[]{"mGuestLogin", "mFacebookLogin"}) {
                Actor button = DesktopGame.field(login, name);
                assertTrue(name, button instanceof Button);
                assertSame(name + " is on the stage", login.getStage(), button.getStage());
            }

            DesktopGameEventAdapter adapter = new DesktopGameEventAdapter();
            // The sizes are compared relatively: size 40 with both flags set must grow both width
            // and height; a longer single line must only widen; a newline must add height.
            int[] small = size(adapter.getText("Big Two", 20, -1, false, false));
            int[] large = size(adapter.getText("Big Two", 40, -1, true, true));
            int[] longer = size(adapter.getText("Big Two, three players", 20, -1, false, false));
            int[] twoLines = size(adapter.getText("Big\nTwo", 20, -1, false, false));
            assertTrue(large[0] > small[0] && large[1] > small[1]);
            assertTrue(longer[0] > small[0]);
            assertEquals(small[1], longer[1]);
            assertTrue(twoLines[1] > small[1]);
        } finally {
            desktop.exit();
        }
    }

    private static int[] size(byte[] png) {
        assertNotNull(png);
        // The bytes are decoded as an image; dispose frees the native pixmap once width and height
        // are read.
        Pixmap pixmap = new Pixmap(png, 0, png.length);
        int[] size = {pixmap.getWidth(), pixmap.getHeight()};
        pixmap.dispose();
        return size;
    }
}
