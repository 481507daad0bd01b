/*
 * Abstract base for menu entries, holding position, size, alignment, a width percentage and an
 * enabled flag, with paint left to subclasses. The byte constructor starts an item at 100 percent
 * width and enabled. The no-argument constructor sets nothing. Position, size and alignment stay
 * zero until setPosition, setBounds and layout are called.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class MenuItem {


    private int posX, posY, width, height, alignment;
    private int widthPercent;
    private boolean enabled;

    /**
     * The type argument is ignored.
     */
    public MenuItem(byte type) {
        widthPercent = 100;
        enabled = true;
    }

    public final int getX() {
        return posX;
    }

    public final int getY() {
        return posY;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final int getWidthPercent() {
        return widthPercent;
    }

    public final int getAlignment() {
        return alignment;
    }

    public void layout(int alignment) {
        this.alignment = alignment;
    }

    // changes item size
    public void setBounds(int width, int height) {
        // A zero or negative value keeps the old size, so setBounds(0, 20) changes only the height
        // to 20.
        if (width > 0) {
            this.width = width;
        }

        if (height > 0) {
            this.height = height;
        }
    }

    // changes item position
    public final void setPosition(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public abstract void paint(Graphics g);

    // leaves widthPercent at 0 and the item not enabled
    public MenuItem() {
    }
}
