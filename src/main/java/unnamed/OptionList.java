/*
 * Shows a vertically scrolling list of text rows, each with an optional icon, and draws a frame
 * around one selected row. items and images are parallel vectors filled together by addItem, so
 * index i of both belongs to the same row. scrollOffset is zero or negative and shifts every row
 * up. scrollToSelection, scrollBy and the ScrollBar keep it within range and in step, and paint
 * draws only the rows inside the visible band. Keys and taps move the selection with wrap-around,
 * and activating the selected row passes its index to listener.selectItem.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class OptionList extends BaseWidget implements ScrollListener {

    Font font;

    int unused;
    private Vector items, images;

    /**
     * The height of every row, at least 18 pixels; row i starts itemHeight * i below the top
     * padding.
     */
    int itemHeight;
    /**
     * This is -1 while the list is empty; addItem sets it to 0 on the first row.
     */
    int selectedIndex;
    /**
     * The pixels the rows are shifted up, between height - contentHeight and 0.
     */
    int scrollOffset;
    /**
     * This is set by setPosition2 to y + height; paint stops and scrolling aligns at this bottom
     * edge.
     */
    int visibleBottom;
    FileChooser listener;

    ScrollBar scrollBar;

    /**
     * The list width less 8 pixels for the scroll bar when the rows overflow.
     */
    protected int contentWidth;
    protected int contentHeight;

    public OptionList(BaseWidget parent__) {
        super(parent__);
        scrollBar = new ScrollBar(this);
        items = new Vector();
        images = new Vector();
        selectedIndex = -1;

        unused = 0;

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // The row height is the font height plus 4, but no less than 18: a 12-pixel font gives 18,
        // and a 16-pixel font gives 20.
        itemHeight = font.getHeight() + 4 > 18 ? font.getHeight() + 4 : 18;
        scrollOffset = 0;
    }

    protected void layout(int w__, int h__) {
        width = w__;
        height = h__;
        updateContentSize();
        sized = true;
    }

    protected void setPosition2(int x__, int y__) {
        super.setPosition2(x__, y__);
        visibleBottom = y__ + height;
    }

    protected void updateContentSize() {
        // Five rows of 18 pixels with paddingY 2 give 94; if that exceeds height, the rightmost 8
        // pixels are left for the scroll bar.
        contentHeight = itemHeight * items.size() + (paddingY << 1);
        contentWidth = width;

        if (contentHeight > height) {
            contentWidth -= 8;
        }
    }

    protected void paint(Graphics g_, boolean flag__) {
        int idx;
        if (!sized) {
            return;
        }
        g_.clipRect(x, y, width, height);
        paint(g_);

        if (contentHeight > height) {
            paintScrollBar();
            scrollBar.paint(g_);
        }

        // The second clip keeps rows inside the padding and clear of the scroll bar strip.
        g_.clipRect(x + paddingX, y + paddingY, contentWidth - 2 * paddingX, height - 2 * paddingY);

        g_.setFont(font);
        // The first row's top is shifted by scrollOffset; rows that end above y are only counted,
        // and the loop ends once a row starts below visibleBottom.
        int y_ = y + paddingY + scrollOffset;
        idx = 0;
        for (; idx < items.size() && y_ <= visibleBottom; ++idx) {
            if (y_ + itemHeight < y) {
                y_ += itemHeight;

            } else {
                if (idx == selectedIndex) {
                    Screen.drawFrame(g_, x + paddingX, y_, contentWidth - 2 * paddingX, itemHeight);
                }
                g_.setColor(50, 50, 50);
                Image icon;
                // Anchor 6 is VCENTER|LEFT for the icon, and 36 is BOTTOM|LEFT for text, whose
                // baseline sits 3 pixels above the row's bottom; text moves right past an icon.
                if ((icon = (Image) images.elementAt(idx)) != null) {
                    g_.drawImage(icon, x + paddingX + 4, y_ + itemHeight / 2, 6);
                    g_.drawString(items.elementAt(idx).toString(), x + paddingX + icon.getWidth() + 8, y_ + itemHeight - 3, 36);

                } else {
                    g_.drawString(items.elementAt(idx).toString(), x + paddingX + 4, y_ + itemHeight - 3, 36);
                }
                y_ += itemHeight;
            }
        }
    }

    protected void activateSelected() {
        if (selectedIndex != -1 && listener != null) {
            listener.selectItem(selectedIndex);
        }
    }

    /**
     * Becoming dirty re-centres on the selection; handleKey ignores keys until this flag is set.
     */
    protected void setDirty(boolean dirty_) {
        super.setDirty(dirty_);

        if (dirty_) {
            scrollToSelection();
        }
    }

    protected void paintScrollBar() {
        // The bar sits at the right of the content area and is given the visible height, the full
        // content height and the current offset.
        scrollBar.configure(x + contentWidth, y, height, height, contentHeight, scrollOffset);
    }

    private void scrollToSelection() {
        // sy is the screen top of the selected row. With y 0, paddingY 2, itemHeight 18,
        // selectedIndex 5 and offset 0, sy is 92; if visibleBottom is 100, 92 + 18 overshoots by
        // 10, so the offset becomes -10.
        int sy = y + paddingY + itemHeight * selectedIndex + scrollOffset;

        if (selectedIndex == 0) {
            scrollOffset = 0;

        } else if (selectedIndex == items.size() - 1 && sy + itemHeight + paddingY > visibleBottom) {
            scrollOffset = height - contentHeight;

        } else if (sy + itemHeight > visibleBottom) {
            scrollOffset -= (sy + itemHeight - visibleBottom);

        } else if (sy < y) {
            scrollOffset += y - sy;
        }
        scrollBar.setPosition(scrollOffset);
    }

    public final void clearItems(boolean refreshView_) {
        items.removeAllElements();
        images.removeAllElements();

        selectedIndex = -1;

        if (sized) {
            updateContentSize();
        }

        if (refreshView_) {
            requestRepaint();
        }
    }

    public final void addItem(String itemText_, Image icon_, boolean refreshView_) {
        items.addElement(itemText_);
        images.addElement(icon_);

        updateContentSize();

        // The first row added becomes selected; later additions leave the selection where it is.
        if (selectedIndex == -1) {
            selectedIndex = 0;
            scrollToSelection();
        }
        if (refreshView_) {
            requestRepaint();
        }
    }

    public final String getItemText(int idx_) {
        return items.elementAt(idx_).toString();
    }

    public final void setTitle(String title_) {
        title = title_.toString();
        requestRepaint();
    }

    public final String getTitle() {
        return title;
    }

    protected boolean handleKey(int keyCode) {
        if (!dirty) {
            return false;
        }

        // The theme gets the key first; a key it consumes never moves the selection.
        if (theme != null && theme.handleChatKey(keyCode)) {
            return true;
        }

        if (items.size() == 0) {
            return false;
        }

        switch (keyCode) {
            case -38: // fall through
            case -1: // fall through
            case Canvas.KEY_NUM2:
                // Up from row 0 wraps to the last row, and down from the last row wraps to 0.
                --selectedIndex;
                if (selectedIndex < 0) {
                    selectedIndex = items.size() - 1;
                }
                scrollToSelection();
                requestRepaint();
                return true;
            case -39: // fall through
            case -2: // fall through
            case Canvas.KEY_NUM8:
                ++selectedIndex;
                if (selectedIndex >= items.size()) {
                    selectedIndex = 0;
                }
                scrollToSelection();
                requestRepaint();
                return true;
            case -5: // fall through
            case -42: // fall through
            case Canvas.KEY_NUM5: // fall through
            case 10: // fall through
            case 13:
                activateSelected();
                return true;
        }
        return false;
    }

    protected void pointerPressed(int x_, int y_) {
        int idx;
        // A tap in the 8-pixel strip right of the content goes to the scroll bar. Otherwise the
        // row index is (offset from the first row + itemHeight) / itemHeight - 1, so that with
        // itemHeight 18 a tap 5 pixels above the first row gives -1 instead of truncating to 0,
        // and a tap 20 pixels below its top gives row 1.
        if (contentHeight > height && x_ > x + contentWidth && x_ < x + contentWidth + 8) {
            scrollBar.press(y_);

        } else if ((idx = (y_
                - (y + scrollOffset + paddingY)
                + itemHeight)
                / itemHeight - 1) >= 0 && idx < items.size()) {

            // Tapping the selected row activates it; tapping another row only selects it.
            if (idx == selectedIndex) {
                activateSelected();

            } else {
                selectedIndex = idx;
                scrollToSelection();
                scrollToSelection();
                requestRepaint();
            }
        }
    }

    protected final void pointerDragged(int x_, int y_) {
        if (contentHeight > height && x_ > x + contentWidth && x_ < x + contentWidth + 8) {
            scrollBar.drag(y_);
        }
    }

    /**
     * The offset is clamped: with contentHeight 200 and height 100, scrolling by -150 from 0 stops
     * at -100, and any positive result becomes 0.
     */
    public final void scrollBy(int delta_) {
        scrollOffset += delta_;
        if (scrollOffset > 0) {
            scrollOffset = 0;

        } else if (scrollOffset + contentHeight < height) {
            scrollOffset = height - contentHeight;
        }
        scrollBar.setPosition(scrollOffset);
        requestRepaint();
    }
}
