package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

final class StringTable {
    public static String resourcePath;
    private static Hashtable cache;

    StringTable() {
        new StringBuffer();
    }

    public static void clearCache() {
        cache.clear();
    }

    private String readResource(final String key) {
        InputStream in = null;
        DataInputStream dataInput = null;
        try {
            in = getClass().getResourceAsStream(resourcePath);
            dataInput = new DataInputStream(in);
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
        resourcePath = "";
        cache = new Hashtable();
    }
}
