package fun.logic.game.bigtwo.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;

import fun.logic.common.libgdx.base.Screen;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.server.ServerGameManager;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The desktop start in a real window (under Xvfb, with src/main/assets as working directory), and
 * the game server stand-in at the port data/config.json names, for the jobs' tests. Each test class
 * runs in a JVM of its own, since the game and the server keep static state.
 */
public class DesktopGame {

    private static ServerGameManager sServer = null;

    public final BigTwoGame game;
    private final Thread mWindow;

    private DesktopGame() {
        game = DesktopLauncher.createGame();
        mWindow = new Thread(new Runnable() {
            @Override
            public void run() {
                Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
                config.setWindowedMode(1200, 760);
                config.disableAudio(true);
                new Lwjgl3Application(game, config);
            }
        });
        mWindow.start();
    }

    /**
     * Starts the game, and the server stand-in first when asked (robots answer at once).
     */
    public static DesktopGame start(boolean withServer) throws Exception {
        if (withServer && sServer == null) {
            ServerGameManager.loadEvaluator(Paths.get("data/combination.json"));
            ServerGameManager.Data data = ServerGameManager.Data.load();
            data.robotThink = data.robotFirstThink = data.robotReady = new long[]{10, 30};
            sServer = new ServerGameManager(data, "127.0.0.1", 3000);
            sServer.start();
        }
        return new DesktopGame();
    }

    public static ServerGameManager server() {
        return sServer;
    }

    /**
     * Waits until the game shows the screen, e.g. "LOGIN" or "MAINMENU".
     */
    public void waitForScreen(String screen, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!screen.equals(String.valueOf(BigTwoGame.getCurrentScreen()))) {
            assertTrue("the window closed", mWindow.isAlive());
            if (System.currentTimeMillis() > end) {
                fail("no " + screen + " screen, still on " + BigTwoGame.getCurrentScreen());
            }
            Thread.sleep(100);
        }
    }

    /**
     * Runs the call on the render thread and gives its result.
     */
    public <T> T onRenderThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Gdx.app.postRunnable(task);
        return task.get(30, TimeUnit.SECONDS);
    }

    public Screen screen() throws Exception {
        return onRenderThread(new Callable<Screen>() {
            @Override
            public Screen call() {
                return (Screen) game.getScreen();
            }
        });
    }

    /**
     * Taps the middle of the actor, as a finger on the screen would.
     */
    public void tap(final Actor actor) throws Exception {
        onRenderThread(new Callable<Object>() {
            @Override
            public Object call() {
                Stage stage = actor.getStage();
                assertTrue(actor + " is not on the stage", stage != null && actor.isVisible());
                Vector2 point = stage.stageToScreenCoordinates(
                        actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
                stage.touchDown((int) point.x, (int) point.y, 0, 0);
                stage.touchUp((int) point.x, (int) point.y, 0, 0);
                return null;
            }
        });
    }

    /**
     * @return the value of a field the object or one of its classes declares
     */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // in a superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * @return the first actor of the type in the group's tree, or null
     */
    public static <T extends Actor> T find(Group group, Class<T> type) {
        for (Actor actor : group.getChildren()) {
            if (type.isInstance(actor)) {
                return type.cast(actor);
            }
            if (actor instanceof Group) {
                T found = find((Group) actor, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void exit() throws InterruptedException {
        Gdx.app.exit();
        mWindow.join(30000);
    }
}
