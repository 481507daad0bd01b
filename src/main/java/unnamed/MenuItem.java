package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class MenuItem {


    private int posX, posY, width, height, speed;
    private int health;
    private boolean visible;

    public MenuItem(byte type) {
        health = 100;
        visible = true;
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
        return health;
    }

    public final int getAlignment() {
        return speed;
    }

    public void layout(int speed) {
        this.speed = speed;
    }

    // changes item size
    public void setBounds(int width, int heigth) {
        if (width > 0) {
            this.width = width;
        }

        if (heigth > 0) {
            this.height = heigth;
        }
    }

    // changes item position
    public final void setPosition(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    public final boolean isFocused() {
        return visible;
    }

    public abstract void paint(Graphics g);

    // leaves health at 0 and the item not visible
    public MenuItem() {
    }
}
