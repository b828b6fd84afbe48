/*
 * Shared body of the login tests. It starts the desktop game, waits for the login screen, taps the
 * screen's login button held in the named field and waits for the main menu. It then checks that
 * the game's player has the given login type and that the menu's profile widget shows that
 * player's chips, gems and level. The game is exited in the finally block, so a failed wait or
 * assertion still ends it.
 */
package fun.logic.game.bigtwo.desktop;

import com.badlogic.gdx.scenes.scene2d.Actor;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.widget.MainMenuPlayerProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Logs in from the login screen's button and checks that the main menu shows the server's player.
 */
abstract class LoginTest {

    static void loginReachesTheMainMenu(String button, LoginInfo.Type type) throws Exception {
        DesktopGame desktop = DesktopGame.start(true);
        try {
            desktop.waitForScreen("LOGIN", 120000);
            Actor login = DesktopGame.field(desktop.screen(), button);
            desktop.tap(login);
            desktop.waitForScreen("MAINMENU", 60000);

            Player player = BigTwoGame.getPlayer();
            assertEquals(type, player.getPlayerType());
            MainMenuPlayerProfile profile = DesktopGame.find(desktop.screen().getStage().getRoot(), MainMenuPlayerProfile.class);
            assertNotNull(profile);
            // Delta 0 means the profile's target chips must equal the player's chips exactly.
            assertEquals(player.getPlayerChip(), (double) DesktopGame.field(profile, "mTargetChip"), 0);
            assertEquals(player.getPlayerGems(), (long) DesktopGame.field(profile, "mTargetGems"));
            assertEquals("" + player.getPlayerLevel(), ((ImageLabel) DesktopGame.field(profile, "mLevel")).getText());
        } finally {
            desktop.exit();
        }
    }
}
