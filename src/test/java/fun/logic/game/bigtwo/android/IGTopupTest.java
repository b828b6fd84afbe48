/*
 * Drives AndroidLauncher.topup under Robolectric and replays each SDK activity the launcher starts
 * for a result, collecting whatever reaches the game's TopupListener. runSdkScreen builds the
 * started IGHelperActivity from the launcher's own intent. It requires that activity to finish
 * during setup, then hands its result code and intent back through receiveResult. The paid case
 * marks the transaction paid before the top-up and replays two screens in turn. The cancel case
 * replays only the first and answers the second with RESULT_CANCELED itself.
 */
package fun.logic.game.bigtwo.android;

import android.app.Activity;

import com.beltania.sdk.IGHelperActivity;
import com.beltania.sdk.IGTopupManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import fun.logic.common.libgdx.adapter.GameEventAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Top-up as the game asks AndroidLauncher for it: the SDK's item-code screen, then its pay screen,
 * whose answer comes back to the game's listener. The billing stand-in answers unpaid (IGLoginTest
 * takes the unpaid answer to the shop's message).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class IGTopupTest {
    private AndroidLauncher mGame;
    /**
     * Each entry holds the purchase and the response code, in callback order, so index 0 is the
     * first answer the game got.
     */
    private final List<Object[]> mAnswers = new ArrayList<Object[]>();

    @Before
    public void setUp() {
        // setup() takes the launcher through create, start and resume, so it can start activities
        // for a result.
        mGame = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
    }

    private void topup(String txn) {
        mGame.topup(txn, "ig_diamond_60", new GameEventAdapter.TopupListener() {
            @Override
            public void onTopupComplete(GameEventAdapter.PurchaseInfo purchase, int response, String resultString) {
                mAnswers.add(new Object[]{purchase, response});
            }
        }, "player-1");
    }

    /**
     * Runs the SDK screen that the game started and hands its result back to the game.
     */
    private void runSdkScreen() {
        // This takes the oldest start not yet consumed, so successive calls give the screens in
        // the order the game opened them. If nothing was started, started is null and the next
        // line throws.
        ShadowActivity.IntentForResult started = shadowOf(mGame).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(IGHelperActivity.class, started.intent).setup().get();
        // The screen must finish by itself during setup; otherwise there would be no result code
        // to hand back.
        assertTrue(screen.isFinishing());
        shadowOf(mGame).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void paidTopupHandsThePurchaseToTheGame() {
        // This must come before topup so the pay screen already sees txn-2 as paid.
        IGTopupManager.setPaid("txn-2");
        topup("txn-2");
        runSdkScreen();
        runSdkScreen();
        GameEventAdapter.PurchaseInfo purchase = (GameEventAdapter.PurchaseInfo) mAnswers.get(0)[0];
        assertEquals(1, mAnswers.get(0)[1]);
        assertEquals("ig_diamond_60", purchase.purchaseProductID);
        assertEquals("txn-2", purchase.purchaseTransactionID);
    }

    @Test
    public void payScreenClosedWithoutResultFails() {
        topup("txn-3");
        runSdkScreen();
        ShadowActivity.IntentForResult pay = shadowOf(mGame).getNextStartedActivityForResult();
        // A null result intent with RESULT_CANCELED is what a screen closed without an answer
        // returns; no SDK activity is built for this step.
        shadowOf(mGame).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
        assertEquals(-90000, mAnswers.get(0)[1]);
    }
}
