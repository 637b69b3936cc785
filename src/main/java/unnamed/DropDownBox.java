/*
 * Shows a caption and a framed selected value. Expanding grows the widget below the header into a
 * scrollable list of strings, at most half the parent's free height. Keys and taps move the
 * highlight. Confirming collapses the list and passes the index to the SelectionListener;
 * cancelling restores the index saved when the list was opened. The scroll bar reports drags back
 * through scrollBy. The items Vector also serves as the lock that guards selectedIndex against
 * painting.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DropDownBox extends Widget implements ScrollListener {
    
    private Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private Font captionFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private String caption = null;
    private ScrollBar scrollBar = new ScrollBar(this);
    /**
     * -1 means nothing is selected; otherwise this is an index into items.
     */
    private int selectedIndex = -1;
    private Vector items = new Vector();
    private boolean expanded = false;
    private int headerHeight;
    private int listHeight;
    private int contentHeight;
    private int scrollBarX;
    /**
     * Zero or negative: how far the list rows are shifted up, in pixels.
     */
    private int scrollOffset;
    /**
     * Absolute y of the list frame, set when the widget is positioned.
     */
    private int listTop;
    private final int itemHeight = boldFont.getHeight() + 2;
    /**
     * Index restored when the expanded list is cancelled.
     */
    private int savedIndex;
    private SelectionListener listener = null;

    public DropDownBox(ItemList list, String caption) {
    	super(list);
    	paddingX = 5;
    	paddingY = 4;
    	this.caption = caption;
        this.title = caption;
    }
    
    protected final void layout(int canvasWidth, int screenHeight) {
        width = canvasWidth;
        updateLayout();
        sized = true;
    }
    
    private void updateLayout() {
        // Example: a 14 px bold font, paddingY of 4 and a 12 px caption give a header of 8 + 14 +
        // 8 + 12 = 42.
        height = 8 + boldFont.getHeight() + 2 * paddingY;
        if(caption != null)
            height += captionFont.getHeight();
        headerHeight = height;
        if(expanded) {
        	// Takes half the parent height left below the header, rounds it down to whole rows
        	// plus padding, then shrinks it to fit the content. With parent height 320, 16 px rows
        	// and five items: 139 − 8 = 131, eight rows give 136, the content needs 88, so
        	// listHeight is 88. The parent must already be sized.
        	listHeight = ((parent.height - headerHeight) / 2) - 2 * paddingY;
        	listHeight = (listHeight / itemHeight) * itemHeight + 2 * paddingY;
            contentHeight = items.size() * itemHeight + 2 * paddingY;
            listHeight = listHeight > contentHeight ? contentHeight : listHeight;
            height += listHeight;
            scrollBarX = width - 8;
            // An overflowing list gives up another 8 px on the right for the scroll bar.
            if(contentHeight > listHeight)
                scrollBarX -= 8;
        }
    }
    
    protected final void setPosition2(int px, int py) {
        super.setPosition2(px, py);
        // The list frame starts 4 px above the bottom edge of the header.
        listTop = py + headerHeight - 4;
    }
    
    protected final void setDirty(boolean dirty) {
        super.setDirty(dirty);
        // Clearing dirty while the list is open acts as a cancel.
        if((!dirty) && expanded) {
        	selectedIndex = savedIndex;
            setExpanded(false);
        }
    }
    
    private void scrollToSelected() {
        
    	// With paddingY at 4 this equals listTop, so contentTop + paddingY is the top of the first
    	// visible row.
    	int contentTop = y + headerHeight - paddingY;
        int selectedItemTop;
        
        // The offset moves just far enough to bring the selected row into the visible band.
        // Example: 16 px rows, listHeight 136 with 128 px visible and offset 0; selecting row 8
        // puts its bottom 16 px too low, so the offset becomes -16.
        if((selectedItemTop = contentTop + paddingY + scrollOffset + selectedIndex * itemHeight) < contentTop + paddingY)
        	scrollOffset += contentTop + paddingY - selectedItemTop;
        else if(selectedItemTop + itemHeight > contentTop + listHeight - paddingY)
        	scrollOffset -= selectedItemTop + itemHeight - (contentTop + listHeight - paddingY);
        
        if(expanded && contentHeight > listHeight)
        	scrollBar.setPosition(scrollOffset);
        
    }
    
    private void selectItem(int index) {
        // Callers must pass an index that lies within items.
        if(index < 0 || index >= items.size())
            throw new RuntimeException("Index out of bounds.");
        selectedIndex = index;
        scrollToSelected();
        requestRepaint();
    }
    
    private void notifyListener(int id) {
        if(listener != null)
            listener.onSelected(id);
    }

    private void setExpanded(boolean expanded) {
    	
    	this.expanded = expanded;
        updateLayout();
        // Saved on every toggle, so a later cancel returns to the index held when the list was
        // opened.
        savedIndex = selectedIndex;
        
        if(expanded)
        	scrollToSelected();
        
        // This widget's height has changed, so the parent is shown again and repainted.
        parent.onShow();
        parent.requestRepaint();
        
    }
    
    public final void scrollBy(int distance) {
        scrollOffset += distance;
        // Clamped between listHeight − contentHeight and 0; with content 200 and list 136, that
        // range is -64 to 0.
        if(scrollOffset > 0)
        	scrollOffset = 0;
        else if(scrollOffset + contentHeight < listHeight)
        	scrollOffset = listHeight - contentHeight;
        scrollBar.setPosition(scrollOffset);
        requestRepaint();
    }
    
    protected final void paint(Graphics g, boolean selected) {
    	
        // Nothing is drawn before layout has run.
        if(!sized)
            return;
        
        int txtTop = y + 4;
        int remainingHeight = headerHeight - 8;
        
        g.clipRect(x, y, width, height);

        if(caption != null) {
            g.setColor(30, 30, 30);
            g.setFont(captionFont);
            g.drawString(caption, x + 4, y + 3, Graphics.TOP | Graphics.LEFT);
            txtTop += captionFont.getHeight();
            remainingHeight -= captionFont.getHeight();
        }
        
        Screen.drawTiledFrame(g, ThemeResources.dropDownFrame, x + 4, txtTop, width - 8, remainingHeight);
        
        g.setFont(boldFont);
        g.setColor(30, 30, 30);
        
        synchronized(items) {
            
        	// Whether collapsed or open, the header shows the current selection.
        	if(selectedIndex != -1)
                g.drawString((String) items.elementAt(selectedIndex), x + 4 + paddingX, txtTop + paddingY, Graphics.TOP | Graphics.LEFT);
        	
            if(expanded) {
            	
            	Screen.drawTiledFrame(g, ThemeResources.dropDownListFrame, x + 4, listTop, width - 8, listHeight);
                
                if(contentHeight > listHeight) {
                    scrollBar.configure(x + scrollBarX, listTop, listHeight - 2, listHeight, contentHeight, scrollOffset);
                    scrollBar.paint(g);
                }
                
                g.setColor(30, 30, 30);
                
                // g2 is the same Graphics as g. paintSoftKeys sets its own clip to the soft-key
                // bar, so this narrower clip does not cut the labels.
                Graphics g2 = g;
                // Rows are clipped to the inside of the list, between its padding and the scroll
                // bar.
                g2.clipRect(x + 12, listTop + paddingY, scrollBarX - 16, listHeight - 2 * paddingY);
                
                int bottom;
                
                for(int i = 0, top = listTop + paddingY + scrollOffset; i < items.size(); top += itemHeight, i++) {
                    
                	// Stops at the first row whose top lies below the visible band; rows partly in
                	// view are drawn and clipped.
                	if(top > (bottom = listTop + listHeight - paddingY))
                        break;
                    
                	if(i == selectedIndex)
                    	Screen.drawFrame(g2, x + 12, top, scrollBarX - 16, itemHeight);
                    
                	// Text is anchored to the row's bottom, one pixel up.
                	g2.drawString((String) items.elementAt(i), x + 12 + paddingX, top + itemHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
                	
                }
                
                // While the list is open, the soft keys read select and cancel.
                canvas.paintSoftKeys(g2, false, Strings.get("shGUICmdSelect"), Strings.get("shGUICmdCancel"));
                
            }
            
        }
        
    }
    
    protected final void pointerPressed(int x, int y) {
        // The scroll bar hit strip is 8 px wide, starting 2 px left of scrollBarX, below the header.
        if(expanded && x > this.x + scrollBarX - 2 && x < this.x + scrollBarX - 2 + 8 && y >= listTop) {
        	scrollBar.press(y);
        	return;
        }
        // A tap on the header's value box toggles the list; closing it this way restores the saved
        // index, just like cancel.
        if(x > this.x + 4 && x < this.x + width - 4 && y < this.y + headerHeight - 4 && y > this.y + headerHeight - 2 * paddingY - boldFont.getHeight() - 4) {
        	if(expanded)
        		selectedIndex = savedIndex;
        	setExpanded(!expanded);
        }
        else if(x > this.x + 12 && x < this.x + width - 24 && y > listTop + paddingY && y < listTop + listHeight - paddingY) {
        	// Adding one row before dividing and subtracting it afterwards keeps the division on
        	// positive numbers. Example: listTop 100, paddingY 4, offset -16, 16 px rows, y 110:
        	// (110 − 4 − 100 + 16 + 16) / 16 − 1 = 1, the row spanning 104 to 120.
        	int index = (y - paddingY - listTop - scrollOffset + itemHeight) / itemHeight - 1;
        	// Tapping the highlighted row confirms it; tapping any other row only moves the
        	// highlight.
        	if(selectedIndex == index) {
        		setExpanded(false);
        		notifyListener(selectedIndex);
        	}
        	else
        		selectItem(index);
        }
    }
    
    protected final void pointerDragged(int x, int y) {
        // Only drags inside the scroll bar strip are handled.
        if(expanded && x > this.x + scrollBarX - 2 && x < this.x + scrollBarX - 2 + 8) {
        	scrollBar.drag(y);
        	return;
        }
    }
    
    protected final boolean handleKey(int keyCode) {
        
    	// Returns false when the widget is not scrollable, leaving the key to others.
    	if(!scrollable)
    		return false;
    	
    	if(theme != null && theme.handleChatKey(keyCode))
    		return true;
    	
    	switch(keyCode) {
        
    		case -1: // up
        
    			// While the list is open, up and down are consumed even at its ends.
    			if(expanded) {
            
    				if(selectedIndex > 0)
    					selectItem(selectedIndex - 1);
            
    				return true;
    				
    			}
        
    			break;
        
    		case -2: // down
        
    			if(expanded) {
    				
    				if(selectedIndex < items.size() - 1)
    					selectItem(selectedIndex + 1);
            
    				return true;
    				
    			}
        
    			break;
        
    		case -5: // fire
            case '\r':
            case '\n':
        
            	// Fire toggles the list; the listener is notified only when the list closes, which
            	// confirms the choice.
            	setExpanded(!expanded);
            	
            	if(!expanded)
            		notifyListener(selectedIndex);
			
            	return true;
        
		        case -6: // left soft key
		        	
		        	// When collapsed, this case falls through to the next one, which also
		        	// declines, so both soft keys return false.
		        	if(expanded) {
		                setExpanded(false);
		                notifyListener(selectedIndex);
		                return true;
		            }
		            
		        case -7: // right soft key
		        	
		        	if(expanded) {
		        		selectedIndex = savedIndex;
		                setExpanded(false);
		                return true;
		            }
        
    	}
    	
        return false;
        
    }
    
    public final String getSelectedItem() {
        // Throws while selectedIndex is -1, because elementAt rejects negative indexes.
        return (String) items.elementAt(selectedIndex);
    }
    
    public final int getSelectedIndex() {
        synchronized(items) {
            return selectedIndex;
        }
    }
    
    public final void setSelectedIndex(int index) {
        synchronized(items) {
            // Not range-checked; paint reads items at this index, so it must be -1 or a valid
            // index.
            selectedIndex = index;
        }
        requestRepaint();
    }
    
    public final void addItem(String item) {
        synchronized(items) {
	        items.addElement(item);
	        // The first item added becomes the selection.
	        if(selectedIndex == -1)
	            selectedIndex = savedIndex = 0;
	        // Before layout no sizes exist, so relayout waits until the widget is sized.
	        if(sized) {
	            updateLayout();
	            parent.onShow();
	            requestRepaint();
	        }
        }
    }
    
    public final int getItemCount() {
        return items.size();
    }
    
    public final void clearItems() {
        synchronized(items) {
            selectedIndex = savedIndex = -1;
            items.removeAllElements();
            if(sized) {
                // Only the expanded height depends on the items.
                if(expanded) {
                    updateLayout();
                    parent.onShow();
                }
                requestRepaint();
            }
        }
    }
    
    public final void setListener(SelectionListener listener) {
        this.listener = listener;
    }

}
