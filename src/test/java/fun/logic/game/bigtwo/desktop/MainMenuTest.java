package fun.logic.game.bigtwo.desktop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.common.libgdx.asset.ResourceKey;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.widget.Dialog;
import fun.logic.common.messaging.Request;
import fun.logic.common.messaging.Response;
import fun.logic.common.messaging.ResponseListener;
import fun.logic.common.util.io.FileUtils;
import fun.logic.common.util.io.Serializer;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.Energy;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.model.SystemMessage;
import fun.logic.game.bigtwo.logic.request.RequestPlayerInfo;
import fun.logic.game.bigtwo.logic.response.ResponseCheckSession;
import fun.logic.game.bigtwo.logic.response.ResponseSystemMessage;
import fun.logic.game.bigtwo.screen.SettingScreen;
import fun.logic.game.bigtwo.widget.CardWidget;
import fun.logic.game.bigtwo.widget.ConfirmImageText;
import fun.logic.game.bigtwo.widget.EventGroupMissionPage;
import fun.logic.game.bigtwo.widget.LinkFacebook;
import fun.logic.game.bigtwo.widget.MainMenuPlayerProfile;
import fun.logic.game.bigtwo.widget.ScrollingText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Main-menu jobs of a guest, one session in the order of the names: session upkeep (a refusal
 * checks the session, pushed messages reach the ticker), the daily sign-in, help
 * pages, the hub (missions, energy), linking Facebook, pushed rewards, settings, and the back key
 * with the exit confirmation, which ends the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {

    /**
     * Day of year when the class loads; both the login seed and the sign-in check count from it.
     */
    private static final int TODAY = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    /**
     * Set by login and used by every test; the last test ends the game before exit runs.
     */
    private static DesktopGame sDesktop;
    private static Player sPlayer;

    @BeforeClass
    public static void login() throws Exception {
        sDesktop = DesktopGame.start(true);
        // Seeds the guest before it logs in: a sign-in entry for yesterday makes today the second
        // day (item index 1), and 10 energy logged 601 s ago is two 300 s recovery intervals plus
        // one second, so the hub test expects two refills.
        sPlayer = sDesktop.login(LoginInfo.Type.Guest, player -> {
            player.getPlayerDailyLogin().add(TODAY - 1);
            player.getPlayerEnergy().setLogEnergy(10);
            player.getPlayerEnergy().setLogTimestamp(System.currentTimeMillis() - 601000);
        });
    }

    @AfterClass
    public static void exit() throws InterruptedException {
        sDesktop.exit();
    }

    @Test(timeout = 60000)
    public void checksItsSessionWhenRefusedAndShowsPushedMessagesInTheTicker() throws Exception {
        // the main menu's ticker takes the pushed messages 10 s after it shows
        Map<String, String> body = new HashMap<>();
        body.put("en_US", "Pushed news");
        // The message goes to the guest's channel before the refusal below; the ticker check comes
        // only after the session check.
        DesktopGame.server().getMessagingChannel().pushMessage(sPlayer.getPlayerID(),
                new ResponseSystemMessage(Arrays.asList(new SystemMessage(body, true)), true));
        // A copy-on-write list lets the listener add responses while the waitFor condition streams
        // over them.
        final List<Response> arrived = new CopyOnWriteArrayList<>();
        // Registered under "sessionUpkeep" and removed by that key once the check has arrived, so
        // it does not outlive this test.
        BigTwoGame.addResponseListener("sessionUpkeep", new ResponseListener() {
            @Override
            public void onRequestTimeout(Request request) {
            }

            @Override
            public void onResponseArrived(Response response) {
                arrived.add(response);
            }
        });
        // another player's info is refused as unauthorised: the client checks its session
        BigTwoGame.getMessagingChannel().submit(new RequestPlayerInfo("another player"));
        // Only a ResponseCheckSession with status 1 ends the wait; other responses collected
        // meanwhile are ignored.
        sDesktop.waitFor("session check", () -> arrived.stream().anyMatch(
                response -> response instanceof ResponseCheckSession && response.getResponseStatus() == 1));
        BigTwoGame.removeResponseListener("sessionUpkeep");

        final ScrollingText ticker = DesktopGame.field(sDesktop.screen(), "mScrollText");
        sDesktop.waitFor("the message in the ticker", () -> {
            // mShowCount is keyed by a message's text; a key for the pushed text is taken as the
            // message having reached the ticker.
            Map<String, Integer> shown = DesktopGame.field(ticker, "mShowCount");
            return shown.containsKey("Pushed news");
        });
        // the text, in its mask, is drawn above the ticker's background
        assertTrue(((Actor) DesktopGame.field(ticker, "mMask")).getZIndex() > ((Actor) DesktopGame.field(ticker, "mMessageBackground")).getZIndex());
    }

    @Test(timeout = 60000)
    public void dailySignInGivesTheRewardOfTheDayOnce() throws Exception {
        // Chips before the claim, for the reward check below.
        double chips = sPlayer.getPlayerChip();
        sDesktop.tap(DesktopGame.field(menuBar(), "mDaily"));
        // mItems holds one actor per day; with yesterday already recorded, index 1 (day 2) is the
        // one to claim.
        Actor[] items = DesktopGame.field(DesktopGame.field(sDesktop.screen(), "mDailySignIn"), "mItems");
        sDesktop.tap(items[1]);

        // dismissPopup returns the popup's title, which must name day 2.
        assertEquals(Resources.getString(R.strings.title_day_2), sDesktop.dismissPopup());
        // The server's record gains today after yesterday, e.g. [99, 100] on day 100.
        assertEquals(Arrays.asList(TODAY - 1, TODAY), sPlayer.getPlayerDailyLogin());
        // Reward index 1 belongs to day 2; delta 0 asks for exact chips, and the next line asks
        // the client's copy to agree with the server's.
        assertEquals(chips + BigTwoGame.getConfig().getGameDailyLoginRewards().get(1).getRewardValue(), sPlayer.getPlayerChip(), 0);
        assertEquals(sPlayer.getPlayerChip(), BigTwoGame.getPlayer().getPlayerChip(), 0);
        assertTrue((boolean) DesktopGame.field(items[1], "mClaimed"));
        // Tapping the next day's item must change nothing: after a second the record still holds
        // just two days.
        sDesktop.tap(items[2]);
        Thread.sleep(1000);
        assertEquals(2, sPlayer.getPlayerDailyLogin().size());
        // Back closes the sign-in dialog and leaves the bare menu for the next test.
        sDesktop.back();
    }

    @Test(timeout = 60000)
    public void helpShowsThePageTapped() throws Exception {
        // Menu bar child 1 opens help; child 2 opens settings, as in showMenuAgain.
        sDesktop.tap(menuBar().getChildren().get(1));
        sDesktop.waitForScreen("HELP", 10000);
        Thread.sleep(1000);
        Button[] pages = DesktopGame.field(sDesktop.screen(), "mPages");
        sDesktop.tap(pages[2]);
        // The tapped page's button turns disabled while the first page's button is enabled again;
        // checking both tells the change apart from the starting state.
        sDesktop.waitFor("page 3", () -> pages[2].isDisabled() && !pages[0].isDisabled());
        sDesktop.back();
        sDesktop.waitForMenu();
    }

    @Test(timeout = 60000)
    public void hubAsksForMissionsOnEachShowAndRefillsEnergyAsConfigured() throws Exception {
        // 601 s at a 300000 ms interval gives two recoveries, so 10 + 2 × the recover value, e.g.
        // 30 for a value of 10; the interval is asserted so the count of two holds.
        int refilled = 10 + 2 * BigTwoGame.getConfig().getGameEnergyRecoverValue();
        assertEquals(300000, BigTwoGame.getConfig().getGameEnergyRecoverInterval());
        assertEquals(refilled, Energy.getEnergyLevel());
        MainMenuPlayerProfile profile = DesktopGame.field(sDesktop.screen(), "mProfile");
        MainMenuPlayerProfile.ProgressRow energy = DesktopGame.field(profile, "mEnergy2");
        // The profile's energy row reads "level/cap", e.g. "30/50" with the values above and a cap
        // of 50.
        assertEquals(refilled + "/" + Energy.getEnergyCap(), energy.mLabel.getText().toString());
        // The refilled energy must also reach the server's energy log.
        sDesktop.waitFor("the energy synced", () -> sPlayer.getPlayerEnergy().getLogEnergy() == refilled);

        // The first row of the mission page is the one read by progress(); it starts at "0/3".
        Group missions = DesktopGame.field(DesktopGame.find(sDesktop.screen().getStage().getRoot(), EventGroupMissionPage.class), "mContainer");
        assertEquals("0/3", progress(missions));
        // Raising the server's progress of "wonMatchesLobby3Daily" by 2 shows only once the hub
        // asks again, which happens on the next show of the menu.
        DesktopGame.server().getGameStore().getMissionProgress(sPlayer.getPlayerID(), "wonMatchesLobby3Daily").incrementProgress(2);
        showMenuAgain();
        sDesktop.waitFor("the mission's progress", () -> "2/3".equals(progress(missions)));
    }

    @Test(timeout = 120000)
    public void linkFacebookRefusesAnAccountThatPlaysThenLinks() throws Exception {
        // The identity that the desktop adapter links with; another player already holding it
        // should make the first link fail.
        String facebookID = DesktopFacebookAdapter.readIdentity().id;
        // Made on the server as a Facebook player with that platform ID.
        Player other = DesktopGame.server().getGameStore().createPlayer("OTHER", "Other", facebookID, LoginInfo.Type.Facebook, "", Player.Gender.Male);
        confirmLinkPrompt();
        sDesktop.waitForToast(Resources.getString(R.strings.ERR_FACEBOOK_ACCOUNT_EXISTS));
        // The refused link leaves the guest a guest.
        assertEquals(LoginInfo.Type.Guest, sPlayer.getPlayerType());

        // Giving the other player another platform ID frees the identity, so the second prompt
        // links.
        other.setPlayerPlatformID("100999");
        confirmLinkPrompt();
        // The client's player turns Facebook first; the server's record is checked after.
        sDesktop.waitFor("the linked player", () -> BigTwoGame.getPlayer().getPlayerType() == LoginInfo.Type.Facebook);
        assertEquals(facebookID, sPlayer.getPlayerPlatformID());
        assertEquals(LoginInfo.Type.Facebook, sPlayer.getPlayerType());
    }

    @Test(timeout = 60000)
    public void pushedRewardsPopUpAndTheirPlayerIsApplied() throws Exception {
        // The server's record is put at level 2 before levelUp pushes the reward; the test expects
        // a "Level 2" popup and 5 more gems.
        sPlayer.addExp(10);
        sPlayer.setPlayerLevel(2);
        int gems = sPlayer.getPlayerGems();
        DesktopGame.server().levelUp(sPlayer, 1);

        assertEquals("Level 2", sDesktop.dismissPopup());
        assertEquals(gems + 5, sPlayer.getPlayerGems());
        // The pushed player replaces the client's copy, so its gems and then the profile's level
        // label follow.
        sDesktop.waitFor("the player applied", () -> BigTwoGame.getPlayer().getPlayerGems() == gems + 5);
        MainMenuPlayerProfile profile = DesktopGame.field(sDesktop.screen(), "mProfile");
        assertEquals("2", ((ImageLabel) DesktopGame.field(profile, "mLevel")).getText());
    }

    @Test(timeout = 60000)
    public void settingsAreSavedAndApplied() throws Exception {
        sDesktop.tap(menuBar().getChildren().get(2));
        sDesktop.waitForScreen("SETTING", 10000);
        Group root = sDesktop.screen().getStage().getRoot();
        List<SettingScreen.Row> toggles = DesktopGame.findAll(root, SettingScreen.Row.class);
        List<SettingScreen.RowMulti> designs = DesktopGame.findAll(root, SettingScreen.RowMulti.class);
        // Five on/off rows, one for each boolean checked below; designs holds two multi-option
        // rows, the card cover first and the card design second.
        assertEquals(5, toggles.size());
        // The setting as it was before any tap, kept for the comparisons and for restoring it.
        SettingScreen.Setting before = Serializer.clone(BigTwoGame.getSetting());
        // The next of three options, wrapping: 2 becomes 0, so the option tapped differs from the
        // current one.
        int cover = (before.getCardCover() + 1) % 3;
        int card = (before.getCardDesign() + 1) % 3;
        for (SettingScreen.Row toggle : toggles) {
            sDesktop.tap(DesktopGame.field(toggle, "mCheckBox"));
        }
        sDesktop.tap(((Actor[]) DesktopGame.field(designs.get(0), "mOptions"))[cover]);
        sDesktop.tap(((Actor[]) DesktopGame.field(designs.get(1), "mOptions"))[card]);

        // Read from the SETTING file in the working directory, so these checks are about what was
        // written.
        SettingScreen.Setting saved = savedSetting();
        assertNotEquals(before.isBackgroundSound(), saved.isBackgroundSound());
        assertNotEquals(before.isEffectSound(), saved.isEffectSound());
        assertNotEquals(before.isPostOpenGraph(), saved.isPostOpenGraph());
        assertNotEquals(before.isNotification(), saved.isNotification());
        assertNotEquals(before.isVibrate(), saved.isVibrate());
        assertEquals(cover, saved.getCardCover());
        assertEquals(card, saved.getCardDesign());
        // The cover choice indexes the region CardWidget uses: 0 cover_a, 1 cover_b, 2 cover_c;
        // the card design maps 0 to simple2, 1 to simple, 2 to simple3.
        assertEquals(new ResourceKey.Region[]{R.region.cover_a, R.region.cover_b, R.region.cover_c}[cover], DesktopGame.field(CardWidget.class, "mCover"));
        assertEquals(new ResourceKey.Regions[]{R.regions.simple2__card, R.regions.simple__card, R.regions.simple3__card}[card], DesktopGame.field(CardWidget.class, "mRegion"));

        // Tapping every row again and the old options restores the settings for later tests and
        // runs.
        for (SettingScreen.Row toggle : toggles) {
            sDesktop.tap(DesktopGame.field(toggle, "mCheckBox"));
        }
        sDesktop.tap(((Actor[]) DesktopGame.field(designs.get(0), "mOptions"))[before.getCardCover()]);
        sDesktop.tap(((Actor[]) DesktopGame.field(designs.get(1), "mOptions"))[before.getCardDesign()]);
        // Spot checks that the restore was saved as well.
        assertEquals(before.isBackgroundSound(), savedSetting().isBackgroundSound());
        assertEquals(before.getCardDesign(), savedSetting().getCardDesign());
        sDesktop.back();
        sDesktop.waitForMenu();
    }

    @Test(timeout = 60000)
    public void theBackKeyClosesDialogsThenAsksBeforeTheGameEnds() throws Exception {
        // The first back closes the sign-in dialog without asking; the second, on the bare menu,
        // opens the exit confirmation; the third closes it; the fourth reopens it, and OK ends the
        // game, so this test must sort last.
        sDesktop.tap(DesktopGame.field(menuBar(), "mDaily"));
        Dialog daily = DesktopGame.field(sDesktop.screen(), "mDailySignIn");
        assertTrue(daily.isShow());
        sDesktop.back();
        assertFalse(daily.isShow());
        assertFalse(ConfirmImageText.isShow());
        sDesktop.back();
        assertTrue(ConfirmImageText.isShow());
        sDesktop.back();
        assertFalse(ConfirmImageText.isShow());
        sDesktop.back();
        sDesktop.tap(DesktopGame.field(DesktopGame.find(sDesktop.screen().getStage().getRoot(), ConfirmImageText.class), "mOk"));
        sDesktop.waitForExit();
    }

    private static Group menuBar() throws Exception {
        return DesktopGame.field(sDesktop.screen(), "mMenuBar");
    }

    /**
     * Progress text of the first mission row, e.g. "0/3".
     */
    private static String progress(Group missions) throws Exception {
        return ((ImageLabel) DesktopGame.field(missions.getChildren().get(0), "mProgressLabel")).getText();
    }

    private static SettingScreen.Setting savedSetting() throws Exception {
        return Serializer.deserialize(FileUtils.readFileToByteArray(new File(BigTwoGame.getWorkingDirectory() + "SETTING")), SettingScreen.Setting.class);
    }

    /**
     * Leaves the menu for the settings and comes back.
     */
    private static void showMenuAgain() throws Exception {
        sDesktop.tap(menuBar().getChildren().get(2));
        sDesktop.waitForScreen("SETTING", 10000);
        sDesktop.back();
        sDesktop.waitForMenu();
    }

    /**
     * A guest is asked to link Facebook on every ninth show of the menu (once no event opened by
     * itself); the prompt is confirmed.
     */
    private static void confirmLinkPrompt() throws Exception {
        // The login count cache is set to 9 so that the next show of the menu is a ninth one; up
        // to five re-shows follow, stopping once the render thread reports the prompt shown.
        BigTwoGame.getInstance().setCache("logincount", "9".getBytes());
        for (int i = 0; i < 5 && !sDesktop.onRenderThread(LinkFacebook::isShow); i++) {
            showMenuAgain();
        }
        LinkFacebook prompt = DesktopGame.find(sDesktop.screen().getStage().getRoot(), LinkFacebook.class);
        // The prompt's button at index 1 is the one tapped to confirm.
        sDesktop.tap(DesktopGame.findAll(prompt, Button.class).get(1));
    }
}
