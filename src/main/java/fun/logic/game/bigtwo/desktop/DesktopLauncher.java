package fun.logic.game.bigtwo.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import fun.logic.game.bigtwo.BigTwoGame;

import java.net.InetAddress;
import java.util.Locale;

/**
 * Desktop start: a 1200x760 window running the game, with src/main/assets as working directory.
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Big Two");
        config.setWindowedMode(1200, 760);
        // Audio is disabled only when the noaudio system property is "true".
        config.disableAudio(Boolean.getBoolean("noaudio"));
        // Blocks until the game loop ends.
        new Lwjgl3Application(createGame(), config);
        // the game's loop has ended: its connections, queue worker and thread pools must not keep the process
        System.exit(0);
    }

    /**
     * @return the game with the desktop's adapters
     */
    public static BigTwoGame createGame() {
        return new BigTwoGame("desktop", getDeviceName(), new DesktopFacebookAdapter(), new DesktopGameEventAdapter(),
                new DesktopAnalyticAdapter(), Locale.getDefault(), -1, -1, "", BigTwoGame.FLAVORS.global);
    }

    private static String getDeviceName() {
        try {
            // If the host name cannot be found, the device is named "desktop".
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "desktop";
        }
    }
}
