package fun.logic.common.libgdx.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.utils.ByteArray;

/**
 * Loads images from URLs and bytes.
 */
public class PixmapUtil {

    public interface Listener {
        /**
         * Called on the render thread with the requested url; pixmap is null when the download or
         * the decoding failed.
         */
        void onComplete(String url, Pixmap pixmap, ByteArray data);
    }

    private PixmapUtil() {
    }

    /**
     * Downloads the image on libGDX's network pool and hands it to the listener on the render
     * thread.
     */
    public static void getPixmapFromURL(final String url, final Listener listener) {
        Net.HttpRequest request = new HttpRequestBuilder().newRequest().method(Net.HttpMethods.GET)
                .url(url).timeout(10000).build();
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                // Any status other than 200 counts as a failure, even when a body came back.
                byte[] bytes = httpResponse.getStatus().getStatusCode() == HttpStatus.SC_OK ? httpResponse.getResult() : null;
                // Each of the three outcomes delivers, so the listener always hears back; a
                // failure passes an empty array, never null.
                deliver(bytes == null ? new byte[0] : bytes);
            }

            @Override
            public void failed(Throwable t) {
                deliver(new byte[0]);
            }

            @Override
            public void cancelled() {
                deliver(new byte[0]);
            }

            private void deliver(final byte[] bytes) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Decodes on the render thread; the listener owns the pixmap and must
                        // dispose it.
                        listener.onComplete(url, getPixmapFromByteArray(bytes), new ByteArray(bytes));
                    }
                });
            }
        });
    }

    /**
     * @return the decoded image, or null when the bytes are no image
     */
    public static Pixmap getPixmapFromByteArray(byte[] bytes) {
        // Empty bytes are what a failed download delivers, so this is the usual failure path.
        if (bytes == null || bytes.length == 0) return null;
        try {
            // The constructor throws for bytes it cannot decode, and that is mapped to null.
            return new Pixmap(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }
}
