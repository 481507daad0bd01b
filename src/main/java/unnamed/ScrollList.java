/*
 * Scrolling viewport for a vertical stack of row layouts, with a scrollbar on the right made of
 * two cap sprites, a track and a thumb. layout places the rows in unscrolled coordinates and
 * reruns after size, alignment, key and in-viewport press changes. paint then shifts everything by
 * scrollOffset, which is zero at the top and negative once the content has scrolled up. setText
 * builds a single wrapped text row in text mode, where keys page through the content. In other
 * modes, keys and presses move the selection and scroll to keep it in view, while drags scroll and
 * recompute the thumb directly.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ScrollList {
    /**
     * Fill colour of the highlight drawn behind the selected row while showBackground is on.
     */
    private static final int COLOR_BACK = 0xFFFFFF00;
    // list of selectable rows
    private static final int MODE_LIST = 2;
    // single block of scrolling text
    private static final int MODE_TEXT = 3;
    /**
     * Key codes that handleKey reacts to; any other code only triggers the relayout.
     */
    private static final int KEY_UP = 64;
    private static final int KEY_DOWN = 65;
    /**
     * Shared by all instances; colour of the scrollbar track and of the plain rectangle thumb.
     */
    public static int lineColor = 0xFF00FF00;
    private int backColor = COLOR_BACK;
    /**
     * MODE_TEXT after setText. Any other value, including the initial 0, takes the row-selection
     * branches in handleKey and the row-based clamps in scrollUp and scrollDown. handlePress
     * reacts only in MODE_LIST.
     */
    private int layoutMode;
    /**
     * Viewport origin from the last layout call, 0,0 until then. contentX and contentY copy it and
     * serve for clipping and hit tests.
     */
    private int viewX;
    private int viewY;
    private int contentX;
    private int viewHeight;     // visible height
    private int width;          // window width
    private int height;         // window height
    private int contentY;
    /**
     * In text mode the lower bound is viewHeight - totalHeight; for example, 120 - 400 gives -280.
     */
    private int scrollOffset;   // scroll position
    private int contentWidth;
    private ItemLayout[] rows;
    private int totalHeight;    // height of all rows
    private int alignOffset;    // align middle/top/bottom
    private int selectedIndex;  // selected item
    private Sprite bottomCap;
    private boolean showBackground; // draw selected item background
    private boolean scrollable; // is scrolling enabled?
    private boolean atEnd;      // have we scrolled downward to the end?
    private int theme;
    private Sprite topCap;
    private Sprite thumb;
    private int strokeStyle = Graphics.DOTTED;
    private int trackLineWidth = 1;
    /**
     * Thumb rectangle in screen coordinates, recomputed by layout and handleDrag. thumbY leaves
     * out dragOffset, which paint adds.
     */
    private int thumbWidth;
    private int thumbLength;
    private int thumbX;
    private int thumbY;
    /**
     * Pointer movement not yet applied; handleDrag applies it and sets it back to zero on each
     * scrolling drag.
     */
    private int dragOffset;     // drag distance
    private int foreColor = 0xFF000000;
    private int disabledColor = 0xFF666666;
    /**
     * Pixels between neighbouring rows; the space after the last row is not counted in
     * totalHeight.
     */
    private int gap = 5;
    /**
     * Set by setFixedThumb. The thumb sprite's own height is then used as the thumb length, and
     * paint stops switching the bottom cap frame.
     */
    private boolean fixedThumb;
    /**
     * Last pointer y from handlePress or handleDrag; the next drag measures its movement from
     * here.
     */
    private int lastY;

    /**
     * Creates a scrolling window
     *
     * @param aWidth
     * @param aHeight
     * @param aTheme
     */
    public ScrollList(final int aWidth, final int aHeight, final int aTheme) {
        // Both caps come from Crypto.loadSprite with the same theme and differ only in frame and
        // position. The thumb stays null, so a plain rectangle thumb is drawn until setFixedThumb.
        // rows also stays null, so setText must run before paint, which reads rows.
        width = aWidth;
        height = aHeight;

        scrollOffset = 0;
        contentX = 0;
        contentY = 0;
        dragOffset = 0;
        selectedIndex = 0;
        showBackground = true;
        scrollable = false;
        atEnd = false;
        theme = aTheme;
        topCap = Crypto.loadSprite(theme);
        bottomCap = Crypto.loadSprite(theme);
    }

    /**
     * Goes back to the top with the first row selected; the thumb moves only at the next layout.
     */
    public void reset() {
        scrollOffset = 0;
        dragOffset = 0;
        selectedIndex = 0;
        atEnd = false;
    }

    /**
     * After this, paint needs new rows from setText, and a scrolling layout or paint needs the
     * caps back from reloadSprites.
     */
    public void release() {
        rows = null;
        topCap = null;
        bottomCap = null;
    }

    public void reloadSprites() {
        topCap = Crypto.loadSprite(theme);
        bottomCap = Crypto.loadSprite(theme);
    }

    /**
     * The whole text becomes one TextItem inside one full-width row, so there is exactly one row
     * and scrolling moves within it.
     */
    public void setText(final String text, final String separator, final Font font) {
        final TextItem label = new TextItem(text, font);
        label.layout(20);
        // create a list of rows
        final MenuItem[] items = new MenuItem[]{label};
        this.rows = new ItemLayout[]{new ItemLayout(width, items)};

        layoutMode = MODE_TEXT;
        reset();
        // setSize recomputes totalHeight from the new row; it must run before setAlignment, which
        // centres the content using that total.
        setSize(width, height);
        // Text mode was set just above, so this turns the selection highlight off.
        if (layoutMode == MODE_TEXT) {
            showBackground = false;
        } else {
            showBackground = true;
        }
        setAlignment(Graphics.VCENTER);
        setColors(foreColor, disabledColor);
    }

    public int getY() {
        return viewY;
    }

    public int getHeight() {
        return height;
    }

    public ItemLayout[] getRows() {
        return rows;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    /**
     * Non-positive sizes keep the current values, so setSize(0, 0) only recomputes the heights and
     * redoes the layout.
     */
    public void setSize(final int aWidth, final int aHeight) {
        if (aWidth > 0) {
            width = aWidth;
        }
        if (aHeight > 0) {
            height = aHeight;
        }
        contentWidth = width;
        viewHeight = height;
        totalHeight = 0;
        if (rows != null) {
            for (int i = 0; i < rows.length; i++) {
                // Example: three 20-pixel rows with gap 5 sum to 75 here once the trailing gap is
                // removed below. With no rows the total ends at -gap.
                totalHeight += rows[i].getHeight() + gap;
            }
        }
        totalHeight -= gap;
        // Scrolling turns on only when the content is strictly taller than the view. This keeps
        // totalHeight - viewHeight positive wherever the thumb formula divides by it.
        if (totalHeight > viewHeight) {
            scrollable = true;
        } else {
            scrollable = false;
        }
        layout(viewX, viewY);
    }

    /**
     * Rows are stacked from the origin plus alignOffset, each gap pixels below the one before.
     * Their positions ignore scrollOffset, which paint applies through translate.
     */
    public void layout(final int aViewX, final int aViewY) {
        int x = 0;
        int y = 0;
        viewX = aViewX;
        viewY = aViewY;
        y = viewY;
        x = viewX;
        contentX = x;
        contentY = y;

        if (rows != null) {
            for (int i = 0; i < rows.length; i++) {
                rows[i].setPosition(x, y + alignOffset);
                y += rows[i].getHeight() + gap;
            }
        }
        if (scrollable) {
            // Both caps sit just right of the content width: the top cap at the view top, and the
            // bottom cap flush with the view bottom.
            x = viewX + width;
            y = contentY;
            topCap.setPosition(x, y);
            x = viewX + width;
            y = contentY + viewHeight - bottomCap.getHeight();
            bottomCap.setPosition(x, y);
            // size of track between the two caps
            x = bottomCap.getY() - (topCap.getY() + topCap.getHeight());
            // size of thumb, at least 10 pixels
            if (hasThumbSprite() || fixedThumb) {
                thumbLength = thumb.getHeight();
            } else {
                // The thumb length is the track length squared over the content height; a
                // 100-pixel track over 400 pixels of content gives 100*100/400 = 25. Shorter
                // results are raised to 10.
                thumbLength = Math.max(10, x * x / totalHeight);
            }
            // The thumb is two thirds of the cap width and is centred horizontally on the cap.
            thumbWidth = 2 * topCap.getWidth() / 3;
            thumbX = topCap.getX() + (topCap.getWidth() - thumbWidth) / 2;
            // displacementOfViewportFromTop * (displacementOfThumbFromTop/viewportHeight - 1) / displacementOfViewportFromBottom
            thumbY = Math.abs(scrollOffset) * (x - thumbLength) / (totalHeight - viewHeight);
            // thumbY places the scroll position proportionally along the free track, measured from
            // the top cap's lower edge. With viewHeight 120, totalHeight 400, track 100, thumb 25
            // and scrollOffset -140, the thumb sits 140*75/280 = 37 pixels down.
            thumbY += topCap.getY() + topCap.getHeight();
        }
    }

    /**
     * Only TOP, VCENTER and BOTTOM are handled; any other value leaves alignOffset and the
     * positions unchanged. Content taller than the view is always top-aligned. Example: a
     * 120-pixel view with 75 pixels of content, centred, gives (120-75)>>1 = 22.
     */
    public void setAlignment(final int aAlignment) {
        switch (aAlignment) {
            case Graphics.TOP:
                alignOffset = 0;
                break;
            case Graphics.VCENTER:
                if (totalHeight > viewHeight) {
                    alignOffset = 0;
                } else {
                    alignOffset = (viewHeight - totalHeight) >> 1;
                }
                break;
            case Graphics.BOTTOM:
                if (totalHeight > viewHeight) {
                    alignOffset = 0;
                } else {
                    alignOffset = (viewHeight - totalHeight);
                }
                break;
            default:
                return;
        }
        layout(viewX, viewY);
    }

    /**
     * Moves the content up and clamps it at the bottom. In text mode, atEnd is set whenever the
     * clamp applies. In other modes the clamp applies once the last row's bottom would rise above
     * the visible bottom, and atEnd is set only if the last row is selected.
     */
    private void scrollDown(final int distance) {
        scrollOffset = scrollOffset - distance;
        switch (layoutMode) {
            case MODE_TEXT:
                //scroll down to bottom
                if (scrollOffset < viewHeight - totalHeight) {
                    scrollOffset =  -(totalHeight - viewHeight);
                    atEnd = true;
                }
                break;
            default:
                // The test is in unscrolled coordinates, where the visible bottom edge is contentY
                // + viewHeight - scrollOffset.
                if (rows[rows.length - 1].getY() + rows[rows.length - 1].getHeight() < (contentY + viewHeight - scrollOffset)) {
                    // scroll to the bottom
                    scrollOffset =  -(totalHeight - viewHeight);
                    // Don't need to scroll anymore
                    if (selectedIndex == rows.length - 1) {
                        atEnd = true;
                    }
                }
                break;
        }
    }

    /**
     * @param distance  pixels to scroll
     */
    private void scrollUp(final int distance) {
        // Moves the content down and clamps it at the top. Any upward scroll clears atEnd, so
        // paint shows bottom cap frame 1 again unless the thumb is fixed.
        scrollOffset = scrollOffset + distance;
        switch (layoutMode) {
            case MODE_TEXT:
                if (scrollOffset > 0) {
                    scrollOffset = 0;
                }
                break;
            default:
                // returned to the top
                if (rows[0].getY() > (contentY - scrollOffset)) {
                    // Reached when the first row would start below the visible top edge.
                    scrollOffset = 0;
                }
                break;
        }
        atEnd = false;
    }

    /**
     * Needs rows, and while showBackground is on, a valid selectedIndex. The highlight is drawn
     * before the viewport clip is set, so only the caller's clip limits it.
     */
    public void paint(final Graphics g) {
        final int prevClipX = g.getClipX();
        final int prevClipY = g.getClipY();
        final int prevClipWidth = g.getClipWidth();
        final int prevClipHeight = g.getClipHeight();
        if (showBackground) {
            g.translate(0, scrollOffset);
            g.setColor(backColor);
            g.fillRect(rows[selectedIndex].getX(), rows[selectedIndex].getY(),
                    rows[selectedIndex].getWidth(),
                    rows[selectedIndex].getHeight());
            g.translate(0,  -scrollOffset);
        }
        // The clip is one pixel larger in each direction so the right and bottom edges of the
        // content are not cut off.
        g.setClip(viewX, contentY, contentWidth + 1, viewHeight + 1);
        g.translate(0, scrollOffset);
        for (int i = 0; i < rows.length; i++) {
            // Rows are in ascending y, so the first row that starts at or below the view bottom
            // ends the loop. Rows above the top are still painted and then clipped away.
            if (rows[i].getY() - contentY + scrollOffset < viewHeight) {
                rows[i].paint(g);
            } else {
                break;
            }
        }
        // Translation and clip are restored before the scrollbar, which is drawn in screen
        // coordinates.
        g.translate(0,  -scrollOffset);
        g.setClip(prevClipX, prevClipY, prevClipWidth, prevClipHeight);
        if (scrollable) {
            topCap.setFrame(0);
            topCap.paint(g);
            if (!fixedThumb) {
                // The bottom cap shows frame 2 once atEnd is set and frame 1 otherwise;
                // fixed-thumb mode keeps the frame set in setFixedThumb.
                bottomCap.setFrame(atEnd ? 2 : 1);
            }
            bottomCap.paint(g);
            g.setColor(lineColor);
            g.setStrokeStyle(strokeStyle);
            // A one-pixel track is drawn as a line in the current stroke style, dotted unless
            // disableStroke was called.
            if (trackLineWidth == 1) {
                g.drawLine(topCap.getX() + topCap.getWidth() / 2,
                        topCap.getY() + topCap.getHeight(),
                        topCap.getX() + topCap.getWidth() / 2,
                        bottomCap.getY());
            } else {
                g.fillRect(topCap.getX() + (topCap.getWidth() - trackLineWidth) / 2,
                        topCap.getY() + topCap.getHeight(),
                        trackLineWidth,
                        bottomCap.getY() - topCap.getY() - topCap.getHeight());
            }
            if (hasThumbSprite() || fixedThumb) {
                // The thumb sprite is centred on the thumb rectangle and shifted by any pending
                // drag.
                thumb.setPosition(thumbX + thumbWidth / 2 - thumb.getWidth() / 2,
                        thumbY + dragOffset + thumbLength / 2 - thumb.getHeight() / 2);
                thumb.paint(g);
            } else {
                // The plain thumb is filled in lineColor, with a black one-pixel outline inside
                // its bounds; the solid stroke keeps that outline from being dotted.
                g.setStrokeStyle(Graphics.SOLID);
                g.fillRect(thumbX, thumbY + dragOffset, thumbWidth, thumbLength);
                g.setColor(0xFF000000);
                g.drawRect(thumbX, thumbY + dragOffset, thumbWidth - 1,
                        thumbLength - 1);
            }
        }
    }

    /**
     * @param keyCode key pressed
     */
    public void handleKey(int keyCode) {
        // In text mode, a key pages by three quarters of the view (a 120-pixel view moves 90
        // pixels), clamped by scrollUp and scrollDown.
        switch (keyCode) {
            case KEY_UP:
                switch (layoutMode) {
                    case MODE_TEXT:
                        // Up Arrow
                        if (scrollOffset < 0) {
                            scrollUp(3 * viewHeight / 4);
                        }
                        break;
                    default:
                        // In other modes the selection moves one row, and the view scrolls only
                        // when the content overflows and the row's midpoint has passed the view's
                        // midpoint.
                        if (selectedIndex > 0) {
                            selectedIndex--;
                            if (totalHeight > viewHeight) {
                                // keep the selected row in view
                                if (scrollOffset + rows[selectedIndex].getY() + (rows[selectedIndex].getHeight() / 2) - contentY < viewHeight / 2) {
                                    // The upward distance is the absolute gap between the row's
                                    // midpoint and the view centre, so the row lands centred
                                    // unless the clamp at the top stops it.
                                    scrollUp(Math.abs(rows[selectedIndex].getY() - contentY + scrollOffset + (rows[selectedIndex].getHeight() - viewHeight) / 2));
                                }
                            }
                        }
                        break;
                }
                break;
            case KEY_DOWN:
                switch (layoutMode) {
                    case MODE_TEXT:
                        if (scrollOffset > viewHeight - totalHeight) {
                            scrollDown(3 * viewHeight / 4);
                        }
                        break;
                    default:
                        if (selectedIndex < rows.length - 1) {
                            selectedIndex++;
                            if (totalHeight > viewHeight) {
                                // keep the selected row in view
                                if (scrollOffset + rows[selectedIndex].getY() + (rows[selectedIndex].getHeight() / 2) - contentY > viewHeight / 2) {
                                    // This distance brings the row's midpoint to the view centre.
                                    // A row 200 pixels below contentY, 20 high, with scrollOffset
                                    // -100 and viewHeight 120, gives 200 - 100 + (20 - 120) / 2 =
                                    // 50; scrollOffset becomes -150 and the midpoint sits at 60.
                                    scrollDown(rows[selectedIndex].getY() - contentY + scrollOffset + (rows[selectedIndex].getHeight() - viewHeight) / 2);
                                }
                            }
                        }
                        break;
                }
                break;
        }
        // The relayout moves the thumb to match the new scrollOffset.
        layout(viewX, viewY);
    }

    /**
     * @param x x pos pressed
     * @param y y pos pressed
     */
    public void handlePress(final int x, final int y) {
        // Only presses inside the viewport, and only in MODE_LIST, change the selection; lastY is
        // recorded either way, so a following drag measures from this press.
        if (x >= contentX && x <= contentX + contentWidth &&
                y >= contentY &&
                y <= contentY +
                viewHeight) {
            switch (layoutMode) {
                case MODE_LIST:
                    int item = -1;
                    if (y >= contentY && y <= contentY + viewHeight) {
                        // y - scrollOffset turns the screen y into unscrolled row coordinates; a
                        // press at 100 with scrollOffset -50 is tested against 150. The search
                        // starts at the middle row and walks toward the press, stopping at the
                        // first or last row.
                        int row = rows.length / 2;
                        int inc = 1;
                        if (y - scrollOffset < rows[row].getY()) {
                            inc =  -1;
                        }

                        // With two rows the walk cannot leave row 1, so the press is split at the
                        // second row's top edge instead; with one row, row 0 is picked.
                        if (row == 1 && rows.length == 2) {
                            // Special case to enable basic button layout for 2-item list
                            item = (y - scrollOffset <= rows[1].getY()) ? 0 : 1;
                        } else {
                            while (row > 0 && row < rows.length - 1) {
                                if (inc > 0) {
                                    if (y - scrollOffset > rows[row].getY() + rows[row].getHeight()) {
                                        row += inc;
                                    } else {
                                        break;
                                    }
                                } else {
                                    if (y - scrollOffset < rows[row].getY()) {
                                        row += inc;
                                    } else {
                                        break;
                                    }
                                }
                            }
                            item = row;
                        }
                    }
                    selectedIndex = item;
                    // Scrolls just enough to show the whole selected row: up to its top edge, or
                    // down until its bottom meets the view bottom.
                    if (rows[selectedIndex].getY() < contentY - scrollOffset) {
                        // row is cut off at the top
                        scrollUp(
                                Math.abs(rows[selectedIndex].getY() - contentY + scrollOffset));

                    } else if (rows[selectedIndex].getY() + rows[selectedIndex].getHeight() > contentY + viewHeight - scrollOffset) {
                        // row is cut off at the bottom
                        scrollDown(rows[selectedIndex].getY() +
                                rows[selectedIndex].getHeight() -
                                contentY -
                                viewHeight + scrollOffset);
                    }
                    break;
            }
            layout(viewX, viewY);
        }
        lastY = y;
    }

    public void resetDrag() {
        dragOffset = 0;
    }

    public void handleDrag(final int x, final int y) {
        // Drags inside the viewport, or in the scrollbar column at the thumb's height, scroll the
        // list; any other drag is handled as a press.
        if (scrollable &&
                ((x >= contentX && x <= topCap.getX() + topCap.getWidth() &&
                        y >= thumbY && y <= thumbY + thumbLength) ||
                        (x >= contentX && x <= contentX + contentWidth && y >= contentY &&
                                y <= contentY + viewHeight))) {
            // A downward movement (positive delta) scrolls the content toward the top. One extra
            // pixel is added on each step, and the movement is used up at once, so dragOffset is
            // zero when paint runs.
            dragOffset = dragOffset + (y - lastY);
            // size is the track length between the caps, as in layout. The thumb position below
            // uses layout's formula, whose divisor is positive because this block runs only when
            // scrolling is enabled.
            final int size = bottomCap.getY() -
                    (topCap.getY() + topCap.getHeight());
            if (dragOffset > 0) {
                scrollUp(dragOffset + 1);
                dragOffset = 0;
            } else if (dragOffset < 0) {
                scrollDown( -dragOffset + 1);
                dragOffset = 0;
            }
            // displacementOfViewportFromTop * (displacementOfThumbFromTop/viewportHeight - 1) / displacementOfViewportFromBottom
            // always make positive
            thumbY = Math.abs(scrollOffset) * (size - thumbLength) /
                    (totalHeight - viewHeight);
            thumbY += topCap.getY() + topCap.getHeight();
        } else {
            handlePress(x, y);
        }
        lastY = y;
    }

    /**
     * setText reapplies the stored colours. Every TextItem in every row gets the foreground with
     * index 1 and the disabled colour with index 2; other item types are skipped.
     */
    public void setColors(final int aForeColor, final int aDisabledColor) {
        foreColor = aForeColor;
        disabledColor = aDisabledColor;
        if (rows != null) {
            MenuItem[] items = null;
            for (int j = 0; j < rows.length; j++) {
                items = rows[j].getItems();
                if (items != null) {
                    for (int i = 0; i < items.length; i++) {
                        if (items[i] instanceof TextItem) {
                            ((TextItem) items[i]).setColor(aForeColor, 1);
                            ((TextItem) items[i]).setColor(aDisabledColor, 2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps the text to the width; "\n" forces a line break.
     */
    public static String[] wrapText(final String strToWrap, final int width,
                                    final Font font) {
        // null gives an empty array, and a non-positive width returns the text as one unwrapped
        // line.
        if (strToWrap == null) {
            return new String[]{};
        }
        if (width <= 0) {
            return new String[]{strToWrap};
        }

        // Text that already fits and has no newline (character 10) comes back as a single line.
        if (font.stringWidth(strToWrap) <= width &&
                strToWrap.indexOf(10) < 0) {

            return new String[]{strToWrap};
        }

        final char[] buffer = strToWrap.toCharArray();
        final Vector lines = new Vector();
        final StringBuffer line = new StringBuffer();
        final StringBuffer word = new StringBuffer();

        for (int idx = 0; idx < buffer.length; idx++) {

            // Each character joins the current word first, so a space or newline ends the word it
            // follows and stays at the end of that line's text; widths are measured with it
            // included.
            word.append(buffer[idx]);

            if (buffer[idx] == ' ' || buffer[idx] == '\n') { // is whitespace or newline

                // When the line and the word together are wider than width, the line is stored
                // first and the word starts a new one.
                if (font.stringWidth(line.toString()) +
                        font.stringWidth(word.toString()) > width) {
                    // the word cannot be added to the line
                    // so store it an start the next line
                    lines.addElement(line.toString());
                    line.delete(0, line.length()); // clearing line buffer
                }

                line.append(word); // adding word to the line
                // clearing word buffer
                word.delete(0, word.length());

                // A newline closes the line after its word is added, so the '\n' stays at the end
                // of that line's text.
                if (buffer[idx] == '\n' ) { // is newline
                    lines.addElement(line.toString()); // store the line
                    line.delete(0, line.length()); // clear line buffer
                }

            } else if (font.stringWidth(word.toString()) > width) {
                // the current word cannot fit in a any line
                if (line.length() > 0) {
                    // flush the current line
                    lines.addElement(line.toString());
                    line.delete(0, line.length());
                }
                // seperate the character from the word
                final char lastChar = word.charAt(word.length() - 1);
                // A word wider than width on its own is split: if only four letters fit, the fifth
                // letter makes the first four a line of their own, and the fifth starts the next
                // piece.
                word.deleteCharAt(word.length() - 1);

                // add the word but this final character should appear in the next line
                lines.addElement(word.toString());
                word.delete(0, word.length());
                word.append(lastChar);
            }

        }
        // The last word has no separator after it, so it is placed here with the same fit test.
        if (word.length() > 0) { // the word is not stored yet..
            if (font.stringWidth(line.toString()) +
                    font.stringWidth(word.toString()) > width) {
                lines.addElement(line.toString());
                line.delete(0, line.length());
            }
            line.append(word);
        }

        if (line.length() > 0) {
            lines.addElement(line.toString());
        }

        // The Vector is copied into a String array in the same order.
        final String[] ret = new String[lines.size()];
        int index = 0;
        for (final Enumeration e = lines.elements(); e.hasMoreElements();
             index++) {
            ret[index] = (String) e.nextElement();
        }
        return ret;
    }

    private boolean hasThumbSprite() {
        if (thumb != null) {
            return true;
        }
        return false;
    }

    /**
     * Draws the track line solid instead of dotted.
     */
    public void disableStroke() {
        strokeStyle = Graphics.SOLID;
    }

    /**
     * Loads the thumb from the theme and fixes the frames: thumb frame 2 and bottom cap frame 1,
     * which paint then leaves alone. bottomCap must be loaded, and layout afterwards takes the
     * thumb length from the sprite's height.
     */
    public void setFixedThumb() {
        fixedThumb = true;
        thumb = Crypto.loadSprite(theme);
        thumb.setFrame(2);
        bottomCap.setFrame(1);
    }
}
