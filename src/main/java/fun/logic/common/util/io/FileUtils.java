package fun.logic.common.util.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File helpers.
 */
public class FileUtils {

    public static byte[] readFileToByteArray(File file) throws IOException {
        // Reads the whole file into memory at once.
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Writes the bytes, creating the missing parent folders.
     */
    public static void writeByteArrayToFile(File file, byte[] data) throws IOException {
        // getAbsoluteFile gives a bare name like "a.txt" a parent folder, which getParentFile
        // alone returns as null.
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        // Replaces the contents of an existing file.
        Files.write(file.toPath(), data);
    }

    /**
     * Browser storage, which only the html5 start has.
     */
    public static String html5ReadString(String key) {
        throw new IllegalStateException("Only for html5");
    }

    /**
     * Browser storage, which only the html5 start has.
     */
    public static void html5WriteString(String key, String value) {
        throw new IllegalStateException("Only for html5");
    }
}
