/*
 * Draws a label above a framed bar that is filled in proportion to value over maxValue; each
 * setter triggers a repaint. Values are longs, so byte counts of large files fit.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ProgressBar extends Widget {
    
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private String text = "";
    private long maxValue = 100;
    private long value = 0;
    
    public ProgressBar(BaseWidget parent, String label) {
        super(parent);
        this.text = label.toString();
    }
    
    protected final void layout(int canvasWidth, int screenHeight) {
        width = canvasWidth;
        // The label line and its gap, then 20 px that hold the 16 px bar.
        height = font.getHeight() + 4 + 20;
        sized = true;
    }
    
    protected final void paint(Graphics g, boolean selected) {
        if(!sized)
            return;
        g.setColor(0);
        g.setFont(font);
        g.drawString(text, x + 4, y + 2, Graphics.TOP | Graphics.LEFT);
        Screen.drawTiledFrame(g, ThemeResources.progressFrame, x + 2, y + font.getHeight() + 4, width - 4, 16);
        // Example: width 206 leaves 200 px inside; a value of 30 out of 100 fills 60 px. maxValue
        // must not be zero, because long division by zero throws.
        long drawWidth = ((value * ((long) (width - 6))) / maxValue);
        int currentOffset = x + 3;
        // fill the bar in slices of at most 96 pixels
        while(drawWidth > 0) {
            int regionWidth = (int) (drawWidth > 96 ? 96 : drawWidth);
            // Each slice copies two 8 px strips, from rows 0 and 16 of the fill image, stacked to
            // make the bar's 16 px height. Each strip is at most 96 px wide, taken from the
            // image's left edge.
            g.drawRegion(ThemeResources.progressFill, 0, 0, regionWidth, 8, 0, currentOffset, y + font.getHeight() + 4, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(ThemeResources.progressFill, 0, 16, regionWidth, 8, 0, currentOffset, y + font.getHeight() + 12, Graphics.TOP | Graphics.LEFT);
            drawWidth -= regionWidth;
            currentOffset += regionWidth;
        }
    }

    protected final boolean handleKey(int keyCode) {
        // Only keys the theme handles are consumed.
        if(theme != null && theme.handleChatKey(keyCode))
            return true;
        return false;
    }
    
    public final void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
        requestRepaint();
    }
    
    public final void setValue(long value) {
        this.value = value;
        requestRepaint();
    }
    
    public final long getValue() {
        return value;
    }
    
    public final long getMaxValue() {
        return maxValue;
    }
    
}
