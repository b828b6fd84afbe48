package fun.logic.game.bigtwo.android;

import android.os.Looper;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import org.mockito.stubbing.Answer;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.IntBuffer;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import fun.logic.common.libgdx.base.Screen;
import fun.logic.game.bigtwo.BigTwoGame;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts AndroidLauncher as Android does (create, start, resume), then plays the device's GL
 * surface: the backend's renderer gets a surface of the screen's size, which creates the game, and
 * then its frames.
 */
final class AndroidStart {
    final ActivityController<AndroidLauncher> controller;
    final AndroidLauncher activity;
    private final AndroidGraphics mGraphics;
    /**
     * Handed to every onSurfaceChanged and onDrawFrame call; as a plain mock its methods return 0,
     * null or false.
     */
    private final GL10 mGL10 = mock(GL10.class);

    private AndroidStart() {
        // the device plays any sound file: a second long, ready at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The media info provider is set first, so players created while the activity starts
        // already find it.
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        activity = controller.get();
        mGraphics = (AndroidGraphics) activity.getGraphics();
        // Replaced before the surface callback: that callback creates the game, whose shaders are
        // built on this GL.
        mGraphics.setGL20(glThatCompiles());
        android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The qualifiers decide the size: w1280dp-h720dp at mdpi is 1280x720 pixels, since one dp
        // is one pixel there.
        mGraphics.onSurfaceChanged(mGL10, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The launcher with its game created (BigTwoGame.create() has run).
     */
    static AndroidStart create() {
        return new AndroidStart();
    }

    /**
     * Draws frames, letting the main thread run its posted work in between, until the game shows
     * the screen or the time is up.
     */
    boolean runUntil(Screen.ScreenIdentifier screen, long timeoutMs) throws InterruptedException {
        // A wall-clock limit, apart from the looper's clock that frame() moves forward.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            frame();
            if (screen.equals(BigTwoGame.getCurrentScreen())) {
                return true;
            }
            // Gives threads other than this one time to advance between frames.
            Thread.sleep(10);
        }
        return false;
    }

    void frame() {
        // the clock the backend times frames with is the main looper's: a frame later is 16 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        mGraphics.onDrawFrame(mGL10);
    }

    /**
     * A GL 2.0 without extensions whose shaders compile and link, so SpriteBatch and Stage can be
     * built.
     */
    private static GL20 glThatCompiles() {
        GL20 gl = mock(GL20.class);
        // Every other glGetString answers empty, so no extensions show.
        when(gl.glGetString(anyInt())).thenReturn("");
        when(gl.glGetString(GL20.GL_VERSION)).thenReturn("OpenGL ES 2.0");
        // Nonzero handles, since GL's 0 means no object was created.
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        Answer<Void> ok = inv -> {
            // Arguments are (shader or program, pname, params buffer).
            int pname = inv.getArgument(1);
            IntBuffer out = inv.getArgument(2);
            // GL_TRUE (1) for compile and link status; 0 for any other query, such as a log
            // length.
            out.put(0, (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS) ? 1 : 0);
            return null;
        };
        doAnswer(ok).when(gl).glGetShaderiv(anyInt(), anyInt(), any(IntBuffer.class));
        doAnswer(ok).when(gl).glGetProgramiv(anyInt(), anyInt(), any(IntBuffer.class));
        return gl;
    }
}
