/*
 * A static helper that closes streams quietly, so finally blocks need no null check or nested try.
 * The class cannot be instantiated.
 */
package app.map.view;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {

    private IoUtils() {
    }

    /**
     * Null-safe; a failure to close is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
