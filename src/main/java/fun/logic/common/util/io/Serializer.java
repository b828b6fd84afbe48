/*
 * Turns objects into compact bytes and back by JSON-encoding them through Encoder, then deflating
 * the UTF-8 text with zlib. deserialize reverses this by inflating to a string and decoding JSON
 * into the requested class. clone chains the two to build a copy from serialized fields. Failures
 * are logged and come back as null.
 */
package fun.logic.common.util.io;

import fun.logic.common.util.logger.Logger;
import fun.logic.common.util.logger.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.jetbrains.annotations.NotNull;

public class Serializer {
    private static final Logger logger = LoggerFactory.getLogger(Serializer.class);

    public static <T> T clone(@NotNull T o) {
        // Decodes into the runtime class of o, so a subclass copy keeps its own type; null comes
        // back if any step fails.
        return (T) deserialize(serialize(o), o.getClass());
    }

    /**
     * Serialization method
     */
    public static <T> byte[] serialize(@NotNull T o) {
        String res = Encoder.jsonEncode(o);
        return compress(res);
    }

    /**
     * Compress bytes
     */
    public static byte[] compress(byte[] source) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            OutputStream compressor = new DeflaterOutputStream(out);
            compressor.write(source);
            // Closing finishes the deflate stream; without it the trailing compressed data is
            // absent from the array.
            compressor.close();
        } catch (IOException e) {
            logger.warn("Error compress bytes", e);
            return null;
        }

        return out.toByteArray();
    }

    /**
     * Compress string
     */
    public static byte[] compress(String source) {
        try {
            // Text is always encoded as UTF-8, matching the decoding in decompress.
            return compress(source.getBytes("UTF-8"));
        } catch (IOException e) {
            logger.warn("Error compress bytes", e);
        }

        return null;
    }

    /**
     * Decompress bytes
     */
    public static String decompress(byte[] source) {
        InputStream decompressor = new InflaterInputStream(
                new ByteArrayInputStream(source));

        ByteArrayOutputStream delegate = new ByteArrayOutputStream();

        try {
            byte[] buffer = new byte[8192];
            int len;
            // Reads until the stream reports end of data with -1.
            while ((len = decompressor.read(buffer)) > 0) {
                delegate.write(buffer, 0, len);
            }

            // Assumes the inflated bytes are UTF-8 text, as written by compress.
            String res = new String(delegate.toByteArray(), "UTF-8");
            delegate.close();
            decompressor.close();
            return res;

        } catch (Exception e) {
            // Corrupt or non-zlib input lands here and yields null.
            logger.warn("Error decompress bytes", e);
        }

        return null;
    }

    /**
     * Deserialization method
     *
     * @param source source to use
     * @return deserialized object
     */
    public static <T> T deserialize(@NotNull byte[] source, @NotNull Class<T> clazz) {
        String result = decompress(source);
        // A failed decompression returns null without attempting a JSON decode.
        if (result != null) {
            return Encoder.jsonDecode(result, clazz);
        }

        return null;
    }
}
