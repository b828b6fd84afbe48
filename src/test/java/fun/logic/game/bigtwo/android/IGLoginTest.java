package fun.logic.game.bigtwo.android;

import android.app.Activity;
import android.content.pm.Signature;

import com.beltania.common.util.Res;
import com.beltania.sdk.IGHelperActivity;
import com.beltania.sdk.model.IGLoginResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.common.libgdx.adapter.FacebookAdapter;
import fun.logic.game.bigtwo.BigTwoGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ig flavour's login as the game asks for it: AndroidLauncher opens the SDK's login screen,
 * and its result comes back to the game as a login of type IG.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class IGLoginTest {

    @Test
    public void sdkLoginReachesTheGameAsAnIGLogin() {
        AndroidLauncher game = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).signatures =
                new Signature[]{new Signature("00")};
        final List<LoginInfo> logins = new ArrayList<LoginInfo>();
        BigTwoGame.facebookLogin(new FacebookAdapter.LoginListener() {
            @Override
            public void onLoginReturn(LoginInfo loginInfo, String error) {
                logins.add(loginInfo);
            }
        });

        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(IGHelperActivity.class, started.intent).setup().get();
        screen.findViewById(Res.ig_sdk_button_playnow).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(game).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        assertEquals(1, logins.size());
        IGLoginResult sdk = (IGLoginResult) shadowOf(screen).getResultIntent().getSerializableExtra("result");
        assertNotNull(logins.get(0));
        assertEquals(LoginInfo.Type.IG, logins.get(0).getLoginType());
        assertEquals("the SDK's session", sdk.sessionid, logins.get(0).getLoginPassword());
    }
}
