/*
 * Lays out a row of MenuItems side by side at one shared height. The constructor gives each item
 * whose width percent lies in 1..100 that share of totalWidth, takes the tallest item as the row
 * height, and pushes that height to every item through resize. paint places the items left to
 * right from x, y, advancing by each item's width, under a clip of the row bounds, and restores
 * the previous clip afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemLayout {
    private int x, y, width, height;
    private MenuItem[] items;

    /**
     * @param totalWidth total item width
     * @param items array of item (MenuItem)
     */
    public ItemLayout(int totalWidth, MenuItem[] items) {
        this.width = totalWidth;
        this.items = items;

        int maxHeight = 0;
        int i = 0;
        while (i < this.items.length) {
            // For example, totalWidth 240 at 25 percent gives width 60, passed with -1 as height.
            // Items outside 1..100 keep their own width.
            if (this.items[i].getWidthPercent() > 0 && this.items[i].getWidthPercent() <= 100) {
                this.items[i].setBounds(this.width * this.items[i].getWidthPercent() / 100, -1);
            }
            if (this.items[i].getHeight() > maxHeight) {
                maxHeight = this.items[i].getHeight();
            }
            i++;
        }
        // With no items, or with every item at height 0, the row height stays 0.
        this.resize(this.width, maxHeight);
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    /**
     * Non-positive values keep the current size, but every item still receives the row height.
     */
    private void resize(int w, int h) {
        if (w > 0) {
            this.width = w;
        }
        if (h > 0) {
            this.height = h;
        }
        int i = 0;
        while (i < this.items.length) {
            this.items[i].setBounds(-1, this.height);
            i++;
        }
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final MenuItem[] getItems() {
        return this.items;
    }

    /**
     * Renders the layout items onto the screen at the specified X, Y coordinate
     */
    public final void paint(Graphics g) {
        int prevClipX = g.getClipX();
        int prevClipY = g.getClipY();
        int prevClipW = g.getClipWidth();
        int prevClipH = g.getClipHeight();
        // clipRect intersects with the current clip, and the area reaches 1 pixel past width and
        // height. Items that run past the row are cut off.
        g.clipRect(this.x, this.y, this.width + 1, this.height + 1);
        int offsetX = this.x;
        int i = 0;
        while (i < this.items.length) {
            // Positions are reassigned on every paint, so a setPosition on the layout takes effect
            // at the next paint.
            this.items[i].setPosition(offsetX, this.y);
            this.items[i].paint(g);
            offsetX += this.items[i].getWidth();
            i++;
        }
        g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
    }
}
