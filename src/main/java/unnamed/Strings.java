/*
 * Looks up string values by key in the resource at languagePath, which holds an int count followed
 * by that many UTF key/value pairs. getString serves repeated keys from a static cache shared by
 * all instances; otherwise it scans the resource from the start and returns the trimmed matching
 * value.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

final class Strings {
    public static String languagePath;
    private static Hashtable cache;

    Strings() {
        new StringBuffer();
    }

    /**
     * Empties the shared cache, so later lookups read the resource again at the current
     * languagePath.
     */
    public static void clearCache() {
        cache.clear();
    }

    private String readResource(final String key) {
        InputStream in = null;
        DataInputStream dataInput = null;
        try {
            in = getClass().getResourceAsStream(languagePath);
            dataInput = new DataInputStream(in);
            // Each lookup reopens the stream and reads it in order, so a cache miss costs a scan
            // up to the key. A missing key, a missing resource or a read error gives null.
            int numKeys = dataInput.readInt();
            while (numKeys > 0) {
                final String readKey = dataInput.readUTF();
                final String value = dataInput.readUTF();

                if (readKey.equals(key)) {
                    return value.trim();
                }

                --numKeys;
            }
        } catch (Throwable t) {
            // a missing or broken resource yields no value
        } finally {
            // Close errors are swallowed, so they cannot replace the value returned from inside
            // the loop.
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable t) {
                }
            }
        }

        return null;
    }

    final String getString(final String key) {
        if (cache.containsKey(key)) {
            return (String) cache.get(key);
        }
        final String value = readResource(key);
        cache.put(key, value);
        return value;
    }

    static {
        languagePath = "";
        cache = new Hashtable();
    }
}
