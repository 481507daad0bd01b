/*
 * Shared static screen width and height, each starting at -9999.
 */
package unnamed;

public final class Screen {
    static int width = -9999;
    static int height = -9999;
}
