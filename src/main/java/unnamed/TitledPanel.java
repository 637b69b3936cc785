/*
 * Shows a titled block: a bold label across the top, a MessageView below it holding text and
 * images, and an optional 32-pixel image column on the left. layout and setPosition2 place the
 * text view to the right of that column and below the label, and updateHeight sizes the panel from
 * the text view, with a minimum of 32. Changing whether the icon is shown reruns both when the
 * panel is already sized. Repaint requests go to the parent, while focus, dirty state, keys and
 * pointer events are passed on to the text view.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitledPanel extends BaseWidget {

    private MessageView textView;
    private Image image;
    private int iconWidth, iconGap;
    private boolean showIcon;
    private static final Font labelFont;
    private int labelX;
    /**
     * This is passed in by the constructor and only returned by getSender.
     */
    private int sender;

    static {
        labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    public TitledPanel(BaseWidget parent_, String title_, int sender) {
        super(parent_);
        iconWidth = 0;
        iconGap = 0;
        showIcon = true;
        title = title_;
        this.sender = sender;
        textView = new MessageView(this);
        textView.setPaddingY(0);
        textView.setPaddingX(0);

        paddingX = 2;
        paddingY = 2;
    }

    protected final void layout(int w__, int h__) {
        width = w__;
        // The text view gets the width left after the icon column and both side paddings, and the
        // height below the label.
        textView.layout(width - (iconWidth + iconGap) - 2 * paddingX, h__ - labelFont.getHeight());
        updateHeight();
        sized = true;
    }

    private void updateHeight() {
        // The panel height is the label height, plus the text view, plus 2: a 13-pixel label with
        // 10 pixels of text gives 25, which is raised to 32.
        height = labelFont.getHeight() + textView.height + 2;
        if (height < 32) {
            height = 32;
        }
    }

    protected final void setPosition2(int x__, int y__) {
        super.setPosition2(x__, y__);
        // labelX is the left edge of everything right of the icon column; the text view starts one
        // padding further in, below the label.
        labelX = x__ + iconWidth + iconGap;
        textView.setPosition2(labelX + paddingX, y__ + labelFont.getHeight());
    }

    protected final void onShow() {
        updateHeight();
        parent.onShow();
    }

    protected final void paintChild(Graphics g_, Widget child_) {
        if (child_ == textView) {
            textView.paint(g_, false);
        }
    }

    protected synchronized final void paint(Graphics g_, boolean flag_) {
        g_.clipRect(x, y, width, height);
        // The background, and when dirty the highlight frame over it, cover only the area right of
        // the icon column.
        Screen.drawTiledFrame(g_, ThemeResources.panelBackground, labelX, y, width - (iconWidth + iconGap), height);

        if (dirty) {
            Screen.drawTiledFrame(g_, ThemeResources.highlightFrame, labelX, y, width - (iconWidth + iconGap), height);
        }

        // The tab is anchored TOP|RIGHT (24) just right of labelX, and the image TOP|LEFT (20) at
        // the panel corner; both are drawn only when an image is set and shown.
        if (image != null && showIcon) {
            g_.drawImage(ThemeResources.panelTab, labelX + 2, y + 8, 24);
        }

        if (image != null && showIcon) {
            g_.drawImage(image, x, y, 20);
        }
        // This clip keeps the title from running into the right edge.
        g_.clipRect(x, y, width - textView.paddingX - 2, height);

        g_.setColor(ThemeResources.colorHeading);
        g_.setFont(labelFont);
        g_.drawString(title, labelX + paddingX + 2, y + paddingY + 2, 20);

        textView.paint(g_, true);
    }

    /**
     * Repaints are always requested from the parent, so this panel never repaints on its own.
     */
    public final void requestRepaint() {
        parent.requestRepaint();
    }

    protected final void setDirty(boolean dirty_) {
        super.setDirty(dirty_);
        textView.setDirty(dirty_);
    }

    protected final void setFocused(boolean focused_) {
        super.setFocused(focused_);
        textView.setFocused(focused_);
    }

    public final int getLineHeight() {
        return textView.getLineHeight();
    }

    public final boolean isEmpty() {
        return textView.isEmpty();
    }

    public final void setLineHeight(int spacing_) {
        textView.setLineHeight(18);
    }

    public synchronized final void appendImage(Image icon) {
        textView.appendImage(icon);
    }

    public synchronized final void appendText(String text, int color) {
        textView.appendParsed(text, color);
    }

    public final void setImage(Image img_) {
        image = img_;
        if (showIcon) {
            // An icon column of width 0 means room must be made first, so setIconVisible lays the
            // panel out again; otherwise a repaint is enough.
            if (iconWidth == 0) {
                setIconVisible(true);

            } else {
                parent.requestRepaint();
            }
        }
    }

    public final void setIconVisible(boolean show_) {
        showIcon = show_;

        if (show_ && image != null) {
            // Showing the icon takes 32 pixels plus an 8-pixel gap; this needs an image, and
            // without one the column is width 0.
            iconWidth = 32;
            iconGap = 8;

            // Once sized, the panel is laid out again with its current size and position so that
            // the text view moves to match the new column.
            if (sized) {
                layout(width, height);
                setPosition2(x, y);
                parent.requestRepaint();
            }

        } else {
            iconWidth = 0;
            iconGap = 0;
            if (sized) {
                layout(width, height);
                setPosition2(x, y);
                parent.requestRepaint();
            }
        }
    }

    public final int getSender() {
        return sender;
    }

    /**
     * Keys and pointer events all go to the text view, so scrolling and selection happen there.
     */
    protected final boolean handleKey(int keyCode) {
        return textView.handleKey(keyCode);
    }

    protected final void pointerDragged(int x_, int y_) {
        textView.pointerDragged(x_, y_);
    }

    protected final void pointerPressed(int x_, int y_) {
        textView.pointerPressed(x_, y_);
    }
}
