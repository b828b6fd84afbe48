package fun.logic.game.bigtwo.desktop;

import fun.logic.common.auth.model.LoginInfo;

import org.junit.Test;

/**
 * Guest login: the guest button → game config, player info → the main menu.
 */
public class GuestLoginTest {

    @Test(timeout = 240000)
    public void guestLoginReachesTheMainMenu() throws Exception {
        LoginTest.loginReachesTheMainMenu("mGuestLogin", LoginInfo.Type.Guest);
    }
}
