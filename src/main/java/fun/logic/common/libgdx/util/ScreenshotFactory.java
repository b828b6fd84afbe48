package fun.logic.common.libgdx.util;

import com.badlogic.gdx.graphics.Pixmap;

import java.nio.ByteBuffer;

/**
 * Reads the frame buffer into a Pixmap; call on the render thread.
 */
public class ScreenshotFactory {

    private ScreenshotFactory() {
    }

    /**
     * @param yDown flip the rows so that row 0 is the top of the screen
     */
    public static Pixmap getScreenshot(int x, int y, int w, int h, boolean yDown) {
        // The frame buffer is read bottom row first, so without yDown row 0 is the bottom of the
        // screen.
        Pixmap pixmap = Pixmap.createFromFrameBuffer(x, y, w, h);
        if (yDown) {
            ByteBuffer pixels = pixmap.getPixels();
            // Four bytes per pixel, as RGBA8888: a width of 100 gives 400 bytes a row.
            int lineBytes = w * 4;
            byte[] lines = new byte[lineBytes * h];
            for (int i = 0; i < h; i++) {
                pixels.position((h - i - 1) * lineBytes);
                pixels.get(lines, i * lineBytes, lineBytes);
            }
            // clear sets the position back to 0 so put overwrites from the start, then again so
            // readers start at 0.
            pixels.clear();
            pixels.put(lines);
            pixels.clear();
        }
        return pixmap;
    }
}
