/*
 * All tests share one DesktopGame with the server, and the static player fields. Name-ordered
 * execution means each test starts on whatever screen the previous one left. login creates the
 * Facebook player with zero logged energy, plus a second player carrying the id of the first
 * friend in the Facebook identity. Widgets are reached by reflection on the current screen through
 * menu(). Results are checked against both the client's copy in BigTwoGame and the server's Player
 * objects from the store.
 */
package fun.logic.game.bigtwo.desktop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.widget.Dialog;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.Energy;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.RankingConfig;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.preference.BankruptPreference;
import fun.logic.game.bigtwo.widget.LobbyGroup;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Main-menu jobs of a Facebook player with no chips and no energy, whose friend plays too, one
 * session in the order of the names: bankrupt help, the friend list, the friend screen from the
 * menu bar, the ranking badge and stealing energy from the friend.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FacebookMenuTest {

    private static DesktopGame sDesktop;
    private static Player sPlayer;
    private static Player sFriend;

    @BeforeClass
    public static void login() throws Exception {
        sDesktop = DesktopGame.start(true);
        // The callback runs before the login button is tapped, so the friend exists and the energy
        // is zero when the client first loads the player.
        sPlayer = sDesktop.login(LoginInfo.Type.Facebook, player -> {
            DesktopFacebookAdapter.Identity friend = DesktopFacebookAdapter.readIdentity().friends.get(0);
            sFriend = DesktopGame.server().getGameStore().createPlayer("FRIEND", friend.name, friend.id, LoginInfo.Type.Facebook, "", Player.Gender.Female);
            player.getPlayerEnergy().setLogEnergy(0);
        });
    }

    @AfterClass
    public static void exit() throws InterruptedException {
        sDesktop.exit();
    }

    @Test(timeout = 60000)
    public void bankruptHelpGivesFreeChipsThenWaits() throws Exception {
        sDesktop.tap(DesktopGame.field(menu("mMenuBar"), "mBankrupt"));
        // The free-chips choice sits in the bankrupt dialog's mOption2; renaming that field breaks
        // the lookup.
        sDesktop.tap(DesktopGame.field(DesktopGame.field(menu("mBankrupt"), "mOption2"), "mButton"));

        assertEquals(Resources.getString(R.strings.bailed_out), sDesktop.dismissPopup());
        // Chips are doubles compared with delta 0: a player starting with none must hold exactly
        // the configured help value.
        assertEquals(BigTwoGame.getConfig().getGameBankruptHelpValue(), sPlayer.getPlayerChip(), 0);
        assertEquals(sPlayer.getPlayerChip(), BigTwoGame.getPlayer().getPlayerChip(), 0);
        // A positive countdown means the next bankrupt help is held back.
        assertTrue(BankruptPreference.getCountDown() > 0);
    }

    @Test(timeout = 60000)
    public void friendListHoldsTheFriendsWhoPlay() throws Exception {
        // The friend list fills in later, so the test waits for it; the player counts as a member
        // too, but only sFriend is a friend.
        sDesktop.waitFor("the friend list", () -> BigTwoGame.getFriendList().contains(sFriend));
        assertTrue(BigTwoGame.getFriendList().contains(sPlayer));
        assertEquals(1, sPlayer.getPlayerFriendCount());
    }

    @Test(timeout = 60000)
    public void friendScreenOpensFromTheMenuBar() throws Exception {
        // the bar's fifth button, after hall of fame, help, settings and rankings
        sDesktop.tap(((Group) menu("mMenuBar")).getChildren().get(4));
        sDesktop.waitForScreen("FRIENDCHART", 10000);
        Group chart = DesktopGame.field(DesktopGame.field(menu("mFriendChart"), "mTabFriendChart"), "mTable");
        // Two rows: the player and the single friend.
        sDesktop.waitFor("the player and the friend in the chart", () -> chart.getChildren().size == 2);
        sDesktop.back();
        // Returning to the main menu here matters because the next test reads main-menu fields.
        MatchRecordsTest.menu(sDesktop);
    }

    @Test(timeout = 60000)
    public void rankingBadgeIsSavedWhenItsDialogCloses() throws Exception {
        sDesktop.tap(DesktopGame.field(DesktopGame.field(menu("mProfile"), "mRank"), "mIcon"));
        Dialog select = menu("mSelectRanking");
        assertTrue(select.isShow());
        // once it has slid in, only the showcase ranks' slots show
        Actor[] items = DesktopGame.field(select, "mItems");
        // The items slide in with actions; visibility is counted only after every action has
        // ended.
        sDesktop.waitFor("the slide-in", () -> Arrays.stream(items).noneMatch(Actor::hasActions));
        assertEquals(BigTwoGame.getRankingConfig().getRankList().stream().filter(RankingConfig.Rank::isRankShowcase).count(),
                (long) sDesktop.onRenderThread(() -> Arrays.stream(items).filter(Actor::isVisible).count()));
        // the server ranks every player in its league's global chart
        assertTrue(BigTwoGame.getPlayer().getPlayerRanking().containsKey("rankGlobal"));
        // Only the item whose mChart is rankGlobal gets ticked. If none matches, nothing is tapped
        // and the wait below fails after 30 seconds.
        for (Actor item : items) {
            if ("rankGlobal".equals(DesktopGame.field(item, "mChart"))) {
                sDesktop.tap(DesktopGame.field(item, "mCheckBox"));
            }
        }
        sDesktop.back();

        // The client's copy is checked first; the server's copy is asserted after it.
        sDesktop.waitFor("the badge saved", () -> "rankGlobal".equals(BigTwoGame.getPlayer().getPlayerDisplayRank()));
        assertEquals("rankGlobal", sPlayer.getPlayerDisplayRank());
    }

    @Test(timeout = 60000)
    public void stealEnergyFromAFriend() throws Exception {
        // The first lobby needs energy, which the player lacks, so the no-energy dialog opens.
        sDesktop.tap(((Actor[]) DesktopGame.field(DesktopGame.find(sDesktop.screen().getStage().getRoot(), LobbyGroup.class), "mLobby"))[0]);
        Dialog noEnergy = menu("mNoEnergy");
        // Also positional: the first child of the dialog's fourth child leads to the steal dialog.
        sDesktop.tap(((Group) noEnergy.getChildren().get(3)).getChildren().get(0));
        Dialog steal = menu("mStealFromFriend");
        assertTrue(steal.isShow());
        List<Actor> rows = DesktopGame.field(steal, "mRows");
        // One row, because the store holds one friend who plays.
        sDesktop.waitFor("the friends", () -> rows.size() == 1);
        sDesktop.tap(DesktopGame.field(rows.get(0), "mCheckBox"));
        sDesktop.tap(DesktopGame.find((Group) DesktopGame.field(steal, "mBottomBar"), Button.class));

        assertEquals(Resources.getString(R.strings.congratulations), sDesktop.dismissPopup());
        // Energy starts at zero, so the level must equal the StealEnergy reward exactly.
        int energy = BigTwoGame.getConfig().getGameAppRequests().get(GameConfig.AppRequestType.StealEnergy).getRewardValue();
        assertEquals(energy, Energy.getEnergyLevel());
        // The server's copy is updated after the client's, so it is waited for.
        sDesktop.waitFor("the energy synced", () -> sPlayer.getPlayerEnergy().getLogEnergy() == energy);
    }

    /**
     * The return type is inferred at each call, so a wrong expected type shows up as a
     * ClassCastException there; the screen itself is read on the render thread.
     */
    private static <T> T menu(String field) throws Exception {
        return DesktopGame.field(sDesktop.screen(), field);
    }
}
