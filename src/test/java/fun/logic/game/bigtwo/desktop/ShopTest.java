/*
 * Drives the desktop build of the game through its own widgets in one logged-in session that every
 * test shares, then checks the player model and the game config against what the screens showed.
 * Widgets are reached by reading named fields of the current screen and its groups, and taps,
 * waits and toasts go through the shared DesktopGame. Gems, energy and unlocks carry over from
 * test to test, so each test reads balances at its start and ends back on the main menu.
 */
package fun.logic.game.bigtwo.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.util.TextureUtil;
import fun.logic.common.libgdx.widget.Dialog;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.Energy;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.model.Perk;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.widget.LobbyGroup;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Main-menu jobs that spend or buy, one session of a guest with no chips, no energy and 40 gems,
 * in the order of the names: a bailout ticket, restoring energy, the shop and its perks, and
 * unlocking lobbies.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {

    /**
     * Started once in login and shared by every test, so any screen a test leaves open is where
     * the next one begins.
     */
    private static DesktopGame sDesktop;
    /**
     * The player returned by login; tests also check BigTwoGame.getPlayer() so both views of the
     * player show the change.
     */
    private static Player sPlayer;

    @BeforeClass
    public static void login() throws Exception {
        sDesktop = DesktopGame.start(true);
        // The bailout test's arithmetic assumes this callback leaves exactly 40 gems.
        sPlayer = sDesktop.login(LoginInfo.Type.Guest, player -> {
            player.addGems(40);
            // With no energy, tapping a lobby opens the no-energy dialog instead of entering the
            // lobby.
            player.getPlayerEnergy().setLogEnergy(0);
        });
    }

    @AfterClass
    public static void exit() throws InterruptedException {
        sDesktop.exit();
    }

    @Test(timeout = 60000)
    public void bailoutTicketBuysChipsWithGems() throws Exception {
        sDesktop.tap(DesktopGame.field(menu("mMenuBar"), "mBankrupt"));
        // The first bailout option; its chip amount is the config entry under key "1".
        sDesktop.tap(DesktopGame.field(DesktopGame.field(menu("mBankrupt"), "mOption1"), "mButton"));

        assertEquals(Resources.getString(R.strings.bailed_out), sDesktop.dismissPopup());
        double chips = BigTwoGame.getConfig().getGameBailoutChips().get("1");
        // A guest with no chips ends up with exactly the bailout amount, so a delta of 0 demands
        // an exact match.
        assertEquals(chips, sPlayer.getPlayerChip(), 0);
        assertEquals(40 - BigTwoGame.getConfig().getGameBailoutCost().getProductValue(), sPlayer.getPlayerGems(), 0);
        assertEquals(chips, BigTwoGame.getPlayer().getPlayerChip(), 0);
    }

    @Test(timeout = 60000)
    public void outOfEnergyRestoresEnergyWithGems() throws Exception {
        // Read here because the bailout test has already spent gems.
        int gems = sPlayer.getPlayerGems();
        sDesktop.tap(lobby(0));
        Dialog noEnergy = menu("mNoEnergy");
        assertTrue(noEnergy.isShow());
        // The restore button is found by position: child 1 of the dialog's child 3, so a layout
        // change breaks this tap.
        sDesktop.tap(((Group) noEnergy.getChildren().get(3)).getChildren().get(1));

        assertEquals(Resources.getString(R.strings.energy_restored), sDesktop.dismissPopup());
        assertEquals(gems - BigTwoGame.getConfig().getGameEnergyRestoreCost(), sPlayer.getPlayerGems());
        // The restored level is capped; for example, a cap of 5 and a restore amount of 10 expect
        // a level of 5.
        assertEquals(Math.min(Energy.getEnergyCap(), BigTwoGame.getConfig().getGameEnergyRestoreAmount()), Energy.getEnergyLevel());
    }

    @Test(timeout = 60000)
    public void shopListsProductsAndAnUnpaidTopupFails() throws Exception {
        openShop();
        Group products = DesktopGame.field(menu("mTopup"), "mProductContainer");
        assertEquals(3, products.getChildren().size);
        Image button = DesktopGame.field(products.getChildren().get(0), "mButton");
        // Taking the texture before this wait would capture the placeholder drawable, not the
        // product's picture.
        sDesktop.waitFor("the product's picture", () -> button.getDrawable() instanceof TextureUtil.UnmanagedTextureRegionDrawable);
        Texture picture = ((TextureRegionDrawable) button.getDrawable()).getRegion().getTexture();
        int gems = BigTwoGame.getPlayer().getPlayerGems();
        sDesktop.tap(button);
        // In this run the purchase does not complete, so it ends with a "Canceled" toast and the
        // balance must not change.
        sDesktop.waitForToast("Canceled");
        assertEquals(gems, sPlayer.getPlayerGems());
        sDesktop.back();
        // opened again, the shop frees the pictures of the buttons it replaces
        openShop();
        // A handle of 0 shows that the earlier picture's texture has been disposed.
        assertEquals(0, picture.getTextureObjectHandle());
        sDesktop.back();
    }

    @Test(timeout = 90000)
    public void shopPerksRedeemCodesOnceAndShareTheReferral() throws Exception {
        openShop();
        sDesktop.tap(DesktopGame.field(menu("mTopup"), "mTabPerks"));
        Group redemption = perk("redemption");
        TextField code = DesktopGame.field(redemption, "mTextField");
        Button redeem = DesktopGame.find(redemption, Button.class);
        // Each pair is a code and the string key of the toast that refusing it must show.
        String[][] refused = {{"NOSUCHCODE", "ERR_REDEMPTION_CODE_NOT_FOUND"}, {"EXPIRED1", "ERR_REDEMPTION_CODE_EXPIRED"},
                {"USEDUP1", "ERR_REDEMPTION_CODE_DEPLETED"}};
        for (String[] each : refused) {
            // The text is set on the render thread, where the game's UI runs; the callable must
            // return a value, hence null.
            sDesktop.onRenderThread(() -> { code.setText(each[0]); return null; });
            sDesktop.tap(redeem);
            sDesktop.waitForToast(Resources.getString(R.strings.valueOf(each[1])));
        }
        int gems = sPlayer.getPlayerGems();
        sDesktop.onRenderThread(() -> { code.setText("BIGTWO100"); return null; });
        sDesktop.tap(redeem);
        assertEquals(Resources.getString(R.strings.congratulations), sDesktop.dismissPopup());
        // This code is expected to add exactly 10 gems.
        assertEquals(gems + 10, sPlayer.getPlayerGems());
        assertEquals(gems + 10, BigTwoGame.getPlayer().getPlayerGems());
        // Redeeming the same code again must be refused as already claimed.
        sDesktop.onRenderThread(() -> { code.setText("BIGTWO100"); return null; });
        sDesktop.tap(redeem);
        sDesktop.waitForToast(Resources.getString(R.strings.ERR_REDEMPTION_CODE_CLAIMED));

        sDesktop.tap(DesktopGame.find(perk("referral"), Button.class));
        // The referral button copies text to the clipboard, read on the render thread, which must
        // contain the player's code.
        String shared = sDesktop.onRenderThread(() -> Gdx.app.getClipboard().getContents());
        assertTrue(shared, shared.contains(sPlayer.getPlayerReferralCode()));
        sDesktop.back();
    }

    @Test(timeout = 60000)
    public void unlockLobbyForGemsOrWithTooFewGoToTheShop() throws Exception {
        Dialog requirement = menu("mRequirement");
        // Lobby index 2 has unlock id "3" (index plus one); the gems left by now are too few to
        // unlock it.
        sDesktop.tap(lobby(2));
        assertTrue(requirement.isShow());
        sDesktop.tap(DesktopGame.field(requirement, "mUnlockNow"));
        sDesktop.waitForToast(Resources.getString(R.strings.ERR_NOT_ENOUGH_GEMS));
        // A failed unlock opens the shop by itself; the back step below closes it.
        sDesktop.waitFor("the shop", () -> ((Dialog) DesktopGame.field(sDesktop.game.getScreen(), "mTopup")).isShow());
        assertFalse(sPlayer.getPlayerUnlockedLobby().contains("3"));
        sDesktop.back();

        int gems = sPlayer.getPlayerGems();
        // Index 1, id "2", is affordable; its cost is lobby entry 1 of the config.
        sDesktop.tap(lobby(1));
        sDesktop.tap(DesktopGame.field(requirement, "mUnlockNow"));
        assertEquals(Resources.getString(R.strings.congratulations), sDesktop.dismissPopup());
        assertTrue(sPlayer.getPlayerUnlockedLobby().contains("2"));
        assertEquals(gems - BigTwoGame.getConfig().getGameLobby().get(1).getLobbyUnlockNowGems(), sPlayer.getPlayerGems());
        assertTrue(BigTwoGame.getPlayer().getPlayerUnlockedLobby().contains("2"));
    }

    /**
     * The return type comes from the caller's assignment or cast, so a wrong type fails only where
     * the value is used.
     */
    private static <T> T menu(String field) throws Exception {
        return DesktopGame.field(sDesktop.screen(), field);
    }

    private static Actor lobby(int index) throws Exception {
        // Finds the LobbyGroup anywhere under the stage root and returns its lobby actor at the
        // 0-based index.
        return ((Actor[]) DesktopGame.field(DesktopGame.find(sDesktop.screen().getStage().getRoot(), LobbyGroup.class), "mLobby"))[index];
    }

    private static void openShop() throws Exception {
        // the bar's sixth button, after hall of fame, help, settings, rankings and friends
        sDesktop.tap(((Group) menu("mMenuBar")).getChildren().get(5));
        // Returns only once the shop dialog is showing, so callers can read its containers right
        // away.
        sDesktop.waitFor("the shop", () -> ((Dialog) DesktopGame.field(sDesktop.game.getScreen(), "mTopup")).isShow());
    }

    private static Group perk(String id) throws Exception {
        // Perks are matched by the id of each entry's Perk model; with no match the AssertionError
        // fails the test by name.
        for (Actor perk : ((Group) DesktopGame.field(menu("mTopup"), "mPerksContainer")).getChildren()) {
            if (id.equals(((Perk) DesktopGame.field(perk, "mPerk")).getPerkID())) {
                return (Group) perk;
            }
        }
        throw new AssertionError("no perk " + id);
    }
}
