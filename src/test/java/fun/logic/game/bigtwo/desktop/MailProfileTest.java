/*
 * Drives the desktop game through one guest session against the test server. JUnit runs the
 * methods in name order because each starts on the screen the previous one left: mail from the
 * main menu, then the profile, then its avatar. firstLogin starts the game, taps guest login and
 * waits for the menu. It then keeps the server store's Player, so claims and edits can be checked
 * on the server as well as in the client's BigTwoGame.getPlayer(). One exit closes the game after
 * all tests.
 */
package fun.logic.game.bigtwo.desktop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.widget.HttpImage;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.model.Mail;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.screen.ProfileScreen;
import fun.logic.game.bigtwo.widget.MailDetail;
import fun.logic.game.bigtwo.widget.ThumbnailWidget;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Mail and profile, one session of a guest new to the server, in the order of the names: the
 * welcome mail of the first login, read and claimed (a second claim refused), then the profile's
 * name and gender (an empty name refused by the client) and the avatar from the image picker.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MailProfileTest {

    private static DesktopGame sDesktop;
    private static Player sPlayer;

    @BeforeClass
    public static void firstLogin() throws Exception {
        sDesktop = DesktopGame.start(true);
        sDesktop.waitForScreen("LOGIN", 120000);
        BigTwoGame.getInstance().setCache("logincount", "1".getBytes());
        sDesktop.tap(DesktopGame.field(sDesktop.screen(), "mGuestLogin"));
        MatchRecordsTest.menu(sDesktop);
        // This is the store's object, so its gems, mails and name show server state directly,
        // without waiting.
        sPlayer = DesktopGame.server().getGameStore().getPlayer(BigTwoGame.getPlayer().getPlayerID());
    }

    @AfterClass
    public static void exit() throws InterruptedException {
        sDesktop.exit();
    }

    @Test(timeout = 60000)
    public void aWelcomeMailIsReadAndItsRewardClaimedOnce() throws Exception {
        sDesktop.tap(DesktopGame.field(DesktopGame.field(sDesktop.screen(), "mMenuBar"), "mMail"));
        sDesktop.waitForScreen("MAIL", 10000);
        Thread.sleep(1500);
        MailDetail detail = DesktopGame.field(sDesktop.screen(), "mDetail");
        Mail mail = DesktopGame.field(detail, "mMail");
        assertEquals("Welcome to Big Two", mail.getMailSubject().get("en_US"));
        // a row's background, shown while it is not selected, lies under its icon and text
        for (Actor row : ((Group) DesktopGame.field(sDesktop.screen(), "mMailList")).getChildren()) {
            // Index 0 among the row's children means the background is drawn first, beneath the
            // icon and text.
            assertEquals(0, ((Group) row).getChildren().indexOf(DesktopGame.<Actor>field(row, "mBackground"), true));
        }

        sDesktop.tap(DesktopGame.field(detail, "mClaimButton"));
        assertEquals(Resources.getString(R.strings.congratulations), sDesktop.dismissPopup());
        // The server's figures are already final once the popup is dismissed. The client's mail
        // list is waited on because it catches up later.
        assertEquals(10, sPlayer.getPlayerGems());
        assertTrue(sPlayer.getPlayerMails().isEmpty());
        sDesktop.waitFor("the mail gone", () -> BigTwoGame.getPlayer().getPlayerMails().isEmpty());

        // Calling the detail's listener on the render thread repeats the claim for a mail the
        // server no longer has. The client answers with the not-found toast, and the gems stay at
        // 10.
        sDesktop.onRenderThread(() -> {
            ((MailDetail.Listener) DesktopGame.field(detail, "mListener")).onClaim(mail);
            return null;
        });
        sDesktop.waitForToast(Resources.getString(R.strings.ERR_DATA_NOT_FOUND));
        assertEquals(10, sPlayer.getPlayerGems());
        sDesktop.back();
        MatchRecordsTest.menu(sDesktop);
    }

    @Test(timeout = 60000)
    public void bProfileTakesNameAndGenderButTheClientRefusesAnEmptyName() throws Exception {
        Group profile = DesktopGame.field(sDesktop.screen(), "mProfile");
        // the frame over the picture takes the tap
        sDesktop.tap(profile.getChildren().get(profile.getChildren().indexOf(DesktopGame.field(profile, "mThumbnail"), true) + 1));
        sDesktop.waitForScreen("PROFILE", 10000);
        Thread.sleep(1500);
        ProfileScreen.Row name = DesktopGame.field(sDesktop.screen(), "mName");
        Group gender = DesktopGame.field(sDesktop.screen(), "mGender");
        Button edit = DesktopGame.field(sDesktop.screen(), "mEdit");
        sDesktop.tap(edit);
        // Text of only spaces is refused like an empty name. The toast shows, and both the field
        // and the edit button stay enabled, so editing can go on.
        type(name, "   ");
        sDesktop.tap(edit);
        sDesktop.waitForToast(Resources.getString(R.strings.message_specify_name));
        assertFalse(name.isDisabled());
        assertFalse(edit.isDisabled());

        type(name, "Ann");
        // One tap on the gender toggle changes it to Female, as both the client and server checks
        // below expect.
        sDesktop.tap(DesktopGame.field(gender, "mGender"));
        sDesktop.tap(edit);
        sDesktop.waitFor("the new name", () -> "Ann".equals(BigTwoGame.getPlayer().getPlayerName()));
        assertEquals(Player.Gender.Female, BigTwoGame.getPlayer().getPlayerGender());
        assertEquals("Ann", sPlayer.getPlayerName());
        assertEquals(Player.Gender.Female, sPlayer.getPlayerGender());
        // After a successful save the name field is disabled again.
        assertTrue(name.isDisabled());
    }

    @Test(timeout = 60000)
    public void cAvatarFromTheImagePickerIsUploadedAndShown() throws Exception {
        // The desktop event adapter reads this property as the file the image picker returns, a
        // path under the assets.
        System.setProperty(DesktopGameEventAdapter.AVATAR_FILE, "background/funloigiclogo_xdpi.png");
        sDesktop.tap(DesktopGame.field(sDesktop.screen(), "mChangeThumbnail"));
        // The upload finishes later, so this waits until the client's thumbnail becomes a URL
        // served by the test server.
        sDesktop.waitFor("the avatar uploaded", () -> BigTwoGame.getPlayer().getPlayerThumbnail().startsWith("http://127.0.0.1:"));
        assertEquals(BigTwoGame.getPlayer().getPlayerThumbnail(), sPlayer.getPlayerThumbnail());
        ThumbnailWidget thumbnail = DesktopGame.field(sDesktop.screen(), "mThumbnail");
        HttpImage image = DesktopGame.field(thumbnail, "mThumbnail");
        // The avatar counts as shown once the image's drawable is neither default thumbnail.
        sDesktop.waitFor("the avatar shown", () -> image.getDrawable() != DesktopGame.field(thumbnail, "mDefaultThumbnailMale")
                && image.getDrawable() != DesktopGame.field(thumbnail, "mDefaultThumbnailFemale"));
    }

    /**
     * Types the text into the row's field, as the keyboard would.
     */
    private static void type(ProfileScreen.Row row, String text) throws Exception {
        // The text is set on the render thread, the same thread that draws the scene2d actors.
        sDesktop.onRenderThread(() -> {
            row.setText(text);
            return null;
        });
    }
}
