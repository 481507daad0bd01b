package unnamed;

public final class Defaults {
    static int unsetX = -9999;
    static int unsetY = -9999;
}
