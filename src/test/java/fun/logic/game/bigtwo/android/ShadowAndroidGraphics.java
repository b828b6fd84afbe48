package fun.logic.game.bigtwo.android;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The JVM has no EGL: the libGDX backend's GL 2.0 check answers yes, as the device would.
 */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
