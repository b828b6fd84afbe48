package fun.logic.game.bigtwo.desktop;

import fun.logic.common.auth.model.LoginInfo;

import org.junit.Test;

/**
 * Facebook login: the sign-in stand-in's identity reaches the main menu as a Facebook player.
 */
public class FacebookLoginTest {

    /**
     * 240 s covers the login helper's 120 s wait for the login screen plus its 60 s wait for the
     * main menu.
     */
    @Test(timeout = 240000)
    public void facebookLoginReachesTheMainMenu() throws Exception {
        LoginTest.loginReachesTheMainMenu("mFacebookLogin", LoginInfo.Type.Facebook);
    }
}
