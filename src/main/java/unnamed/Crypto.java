package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.game.ui.ImageSizes;

public final class Crypto {

    private static final String KEY = "tqp#set&k3y!2026";

    private Crypto() {
    }

    /**
     * Returns the UTF-8 bytes of the given string.
     *
     * @param str the string
     * @return bytes
     */
    public static byte[] encode(final String str) {
        try {
            return str.getBytes("UTF-8");
        } catch (final UnsupportedEncodingException e) {
            return str.getBytes();
        }
    }

    /**
     * Returns the key for the stored settings.
     *
     * @return key bytes
     */
    public static byte[] getKey() {
        return encode(KEY);
    }

    /**
     * Encrypts the data with the key (XOR); the same call decrypts.
     *
     * @param data the data
     * @param key the key
     * @return a new array of the same length
     */
    public static byte[] encrypt(final byte[] data, final byte[] key) {
        final byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    /**
     * Sorts the array in place (stable), ascending by the comparator's result.
     *
     * @param array the array
     * @param comparator the comparator
     */
    public static void sort(final Object[] array, final ObjectComparator comparator) {
        for (int i = 1; i < array.length; i++) {
            final Object item = array[i];
            int j = i - 1;
            while (j >= 0 && comparator.compare(array[j], item) > 0) {
                array[j + 1] = array[j];
                j--;
            }
            array[j + 1] = item;
        }
    }

    /**
     * Fetches an image over HTTP.
     *
     * @param url the image URL
     * @return the image, null if it cannot be had
     */
    public static Image createImage(final String url) {
        HttpConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpConnection) Connector.open(url, Connector.READ, true);
            connection.setRequestMethod(HttpConnection.GET);
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            in = connection.openInputStream();
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            final byte[] data = bytes.toByteArray();
            return Image.createImage(data, 0, data.length);
        } catch (final Throwable e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final Exception e) {
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (final Exception e) {
                }
            }
        }
    }

    /**
     * Loads the scroll bar sprite (frame 0 top cap, 1/2 bottom cap).
     *
     * @param theme the size bucket 0..3
     * @return the sprite
     * @throws AppRuntimeException if the image is missing
     */
    public static Sprite loadSprite(final int theme) {
        final String prefix = "m_tqpscroll" + (theme + 1) + "_";
        for (int i = 0; i < ImageSizes.imageNames.length; i++) {
            if (ImageSizes.imageNames[i].startsWith(prefix)) {
                final String path = "/" + ImageSizes.imageNames[i] + ".png";
                try {
                    return new Sprite(Image.createImage(path),
                            ImageSizes.imageSizes[i][0], ImageSizes.imageSizes[i][1]);
                } catch (final Exception e) {
                    throw new AppRuntimeException("Cannot load " + path + ": " + e);
                }
            }
        }
        throw new AppRuntimeException("No scroll image for theme " + theme);
    }
}
