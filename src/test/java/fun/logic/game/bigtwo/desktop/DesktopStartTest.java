package fun.logic.game.bigtwo.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import fun.logic.common.libgdx.base.Screen;
import fun.logic.game.bigtwo.BigTwoGame;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The desktop start, in a real window (run under Xvfb, with src/main/assets as working directory).
 */
public class DesktopStartTest {

    @Test(timeout = 180000)
    public void loadingEndsOnTheLoginScreenAndTextIsRendered() throws Exception {
        final BigTwoGame game = DesktopLauncher.createGame();
        Thread window = new Thread(new Runnable() {
            @Override
            public void run() {
                Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
                config.setWindowedMode(1200, 760);
                config.disableAudio(true);
                new Lwjgl3Application(game, config);
            }
        });
        window.start();
        try {
            while (!"LOGIN".equals(String.valueOf(BigTwoGame.getCurrentScreen()))) {
                assertTrue("the window closed", window.isAlive());
                Thread.sleep(200);
            }
            Screen login = (Screen) onRenderThread(new Callable<Object>() {
                @Override
                public Object call() {
                    return game.getScreen();
                }
            });
            for (String name : new String[]{"mGuestLogin", "mFacebookLogin"}) {
                Field field = login.getClass().getDeclaredField(name);
                field.setAccessible(true);
                Actor button = (Actor) field.get(login);
                assertTrue(name, button instanceof Button);
                assertSame(name + " is on the stage", login.getStage(), button.getStage());
            }

            final DesktopGameEventAdapter adapter = new DesktopGameEventAdapter();
            int[] small = size(adapter.getText("Big Two", 20, -1, false, false));
            int[] large = size(adapter.getText("Big Two", 40, -1, true, true));
            int[] longer = size(adapter.getText("Big Two, three players", 20, -1, false, false));
            int[] twoLines = size(adapter.getText("Big\nTwo", 20, -1, false, false));
            assertTrue(large[0] > small[0] && large[1] > small[1]);
            assertTrue(longer[0] > small[0]);
            assertEquals(small[1], longer[1]);
            assertTrue(twoLines[1] > small[1]);
        } finally {
            Gdx.app.exit();
            window.join(30000);
        }
    }

    private static int[] size(byte[] png) {
        assertNotNull(png);
        Pixmap pixmap = new Pixmap(png, 0, png.length);
        int[] size = {pixmap.getWidth(), pixmap.getHeight()};
        pixmap.dispose();
        return size;
    }

    private static Object onRenderThread(Callable<Object> call) throws Exception {
        FutureTask<Object> task = new FutureTask<>(call);
        Gdx.app.postRunnable(task);
        return task.get(30, TimeUnit.SECONDS);
    }
}
