package fun.logic.game.bigtwo.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.common.libgdx.base.Screen;
import fun.logic.common.libgdx.widget.Dialog;
import fun.logic.common.util.io.FileUtils;
import fun.logic.common.util.io.Serializer;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.server.MemoryGameStore;
import fun.logic.game.bigtwo.widget.PopupMessage;
import fun.logic.game.bigtwo.widget.Toast;
import fun.logic.game.bigtwo.server.ServerGameManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The desktop start in a real window (under Xvfb, with src/main/assets as working directory), and
 * the game server stand-in at the port data/config.json names, for the jobs' tests. Each test class
 * runs in a JVM of its own, since the game and the server keep static state.
 */
public class DesktopGame {

    /**
     * One server per JVM: the first start(true) creates it, later starts reuse it, and nothing
     * here stops it.
     */
    private static ServerGameManager sServer = null;

    public final BigTwoGame game;
    private final Thread mWindow;

    private DesktopGame() {
        // Created on the test thread; the window thread runs it.
        game = DesktopLauncher.createGame();
        mWindow = new Thread(new Runnable() {
            @Override
            public void run() {
                Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
                config.setWindowedMode(1200, 760);
                // No audio device is needed under Xvfb.
                config.disableAudio(true);
                // The constructor runs the loop until the game exits, so the thread lives as long
                // as the window.
                new Lwjgl3Application(game, config);
            }
        });
        mWindow.start();
    }

    /**
     * Starts the game, and the server stand-in first when asked (robots answer at once).
     */
    public static DesktopGame start(boolean withServer) throws Exception {
        // Without a server, server() stays null and login() cannot be used.
        if (withServer && sServer == null) {
            // Relative paths resolve under src/main/assets, the working directory.
            ServerGameManager.loadEvaluator(Paths.get("data/combination.json"));
            ServerGameManager.Data data = ServerGameManager.Data.load();
            // The three settings share one array, so changing an element of one changes all.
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
        // String.valueOf makes a null screen compare as "null" rather than throw.
        while (!screen.equals(String.valueOf(BigTwoGame.getCurrentScreen()))) {
            // A closed window fails at once, not after the timeout.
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
        // Gives up after 30 s; an exception thrown in the call comes back wrapped in an
        // ExecutionException.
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
     * Waits until the condition, checked on the render thread, holds.
     */
    public void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!onRenderThread(condition)) {
            if (System.currentTimeMillis() > end) {
                fail("no " + what);
            }
            Thread.sleep(100);
        }
    }

    /**
     * Logs in with the login screen's button for the type as the player that the server keeps for
     * the account (this machine's guest account, or the Facebook stand-in's user), once the setup
     * has changed it, and waits for the main menu.
     */
    public Player login(LoginInfo.Type type, Consumer<Player> setup) throws Exception {
        waitForScreen("LOGIN", 120000);
        MemoryGameStore store = server().getGameStore();
        // The Facebook user's ID, replaced below for a guest.
        String platformID = DesktopFacebookAdapter.readIdentity().id;
        if (type == LoginInfo.Type.Guest) {
            File account = new File(BigTwoGame.getWorkingDirectory() + "GUESTACCOUNT");
            // Written only when missing, so an existing guest account keeps its name; the login
            // username is its platform ID.
            if (!account.exists()) {
                String uuid = UUID.randomUUID().toString();
                FileUtils.writeByteArrayToFile(account, Serializer.serialize(new LoginInfo(uuid, uuid, "desktop", type)));
            }
            platformID = Serializer.deserialize(FileUtils.readFileToByteArray(account), LoginInfo.class).getLoginUsername();
        }
        Player player = store.createPlayer("REF" + type.ordinal(), "Tester", platformID, type, "", Player.Gender.Male);
        // Runs before the tap, so the game loads the changed player.
        setup.accept(player);
        // no bankrupt help or energy stealing waits left from earlier runs
        new File(BigTwoGame.getWorkingDirectory() + "BH").delete();
        new File(BigTwoGame.getWorkingDirectory() + "FRIEND").delete();
        BigTwoGame.getInstance().setCache("logincount", "1".getBytes());
        tap((Actor) field(screen(), type == LoginInfo.Type.Guest ? "mGuestLogin" : "mFacebookLogin"));
        waitForMenu();
        return player;
    }

    /**
     * Waits for the main menu to show and settle, and closes with the back key the dialogs that
     * opened by themselves.
     */
    public void waitForMenu() throws Exception {
        waitForScreen("MAINMENU", 60000);
        // Time for the dialogs that open by themselves to appear.
        Thread.sleep(2500);
        if (onRenderThread(() -> findAll(root(), Dialog.class).stream().anyMatch(Dialog::isShow))) {
            back();
        }
    }

    /**
     * Waits for the reward pop-up and taps it away.
     *
     * @return its title
     */
    public String dismissPopup() throws Exception {
        waitFor("a pop-up", PopupMessage::isShow);
        // A static field, read from the class.
        PopupMessage popup = field(PopupMessage.class, "mInstance");
        String title = ((PopupMessage.ContentType) field(field(popup, "mContent"), "mLastContent")).mTitle;
        tap(popup);
        waitFor("the pop-up to go", () -> !PopupMessage.isShow());
        return title;
    }

    /**
     * Waits until the toast shows the message, or has it next in its queue.
     */
    public void waitForToast(final String message) throws Exception {
        waitFor("the message " + message, () -> {
            Toast toast = find(root(), Toast.class);
            // The queue counts too, since a message behind another is not shown yet.
            return toast != null && (message.equals(((ImageLabel) field(toast, "mMessage")).getText())
                    || ((List<?>) field(toast, "mQueue")).contains(message));
        });
    }

    /**
     * Waits until the game has ended and its window closed.
     */
    public void waitForExit() throws InterruptedException {
        mWindow.join(30000);
        assertFalse("the window is still open", mWindow.isAlive());
    }

    /**
     * The current screen's stage, for calls on the render thread.
     */
    private Group root() {
        // Call on the render thread only.
        return ((Screen) game.getScreen()).getStage().getRoot();
    }

    /**
     * Presses the back key.
     */
    public void back() throws Exception {
        // 700 ms for the back key's closing to run.
        onRenderThread(() -> Gdx.input.getInputProcessor().keyDown(Input.Keys.BACK));
        Thread.sleep(700);
    }

    /**
     * Taps the middle of the actor, as a finger on the screen would, once nothing covers it there
     * and it and its parents have ended their actions (such as sliding in).
     */
    public void tap(final Actor actor) throws Exception {
        tap(actor, 0.5f, 0.5f);
    }

    /**
     * Taps the actor at the point given as fractions of its width and height, as {@link #tap(Actor)};
     * the point is found and touched in one frame. After five seconds the actor's own lasting actions
     * (a pulse) no longer hold the tap back.
     */
    public void tap(final Actor actor, final float fractionX, final float fractionY) throws Exception {
        // Moving parents hold the tap back for five seconds at most, and the whole tap gives up
        // after 30.
        long settled = System.currentTimeMillis() + 5000;
        long end = System.currentTimeMillis() + 30000;
        // An array, so the lambda can keep the hit for the failure message.
        final Actor[] hit = new Actor[1];
        while (!onRenderThread(() -> {
            for (Actor moving = actor; moving != null && System.currentTimeMillis() < settled; moving = moving.getParent()) {
                if (moving.hasActions()) {
                    return false;
                }
            }
            Stage stage = actor.getStage();
            // Thrown on the render thread, this comes back from onRenderThread wrapped in an
            // ExecutionException.
            assertTrue(actor + " is not on the stage", stage != null && actor.isVisible());
            Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() * fractionX, actor.getHeight() * fractionY));
            // Only touchable actors count as hit.
            hit[0] = stage.hit(point.x, point.y, true);
            // A hit on a child, such as a button's label, or on a parent covering the same spot
            // still counts.
            if (hit[0] == null || !(hit[0].isDescendantOf(actor) || actor.isDescendantOf(hit[0]))) {
                return false;
            }
            // touchDown and touchUp take screen coordinates, so the stage point is turned back
            // into them.
            Vector2 screen = stage.stageToScreenCoordinates(point);
            stage.touchDown((int) screen.x, (int) screen.y, 0, 0);
            stage.touchUp((int) screen.x, (int) screen.y, 0, 0);
            return true;
        })) {
            if (System.currentTimeMillis() > end) {
                fail(actor + " stays covered by " + hit[0]);
            }
            Thread.sleep(100);
        }
    }

    /**
     * @return the value of a field the object or one of its classes declares; a static one when
     * the owner is a class
     */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        // Walks up to Object, so private fields of superclasses are found.
        for (Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner instanceof Class ? null : owner);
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
        // Depth first, in child order; a matching group is returned without searching inside it.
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

    /**
     * @return the actors of the type in the group's tree
     */
    public static <T extends Actor> List<T> findAll(Group group, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Actor actor : group.getChildren()) {
            if (type.isInstance(actor)) {
                found.add(type.cast(actor));
            }
            // Unlike find, a matching group is also searched inside.
            if (actor instanceof Group) {
                found.addAll(findAll((Group) actor, type));
            }
        }
        return found;
    }

    public void exit() throws InterruptedException {
        // Asks the loop to end; the join waits up to 30 s for the window to close.
        Gdx.app.exit();
        mWindow.join(30000);
    }
}
