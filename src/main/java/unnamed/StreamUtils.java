/*
 * Static stream helpers: one reads a whole stream into memory as text, the other closes a stream
 * while ignoring I/O errors.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reading a whole stream and closing without errors.
 */
public class StreamUtils {

    /**
     * Reads the stream to its end and decodes it as UTF-8. The stream is left open.
     */
    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // Reads until read returns -1, so a stream that never ends blocks this call.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        // Decoding happens once, at the end, so a multi-byte character split across two reads
        // still decodes whole.
        return out.toString("UTF-8");
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            // Only IOException is swallowed; runtime exceptions still propagate.
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
