/*
 * Stacks child widgets vertically under a scroll offset that is zero at the top and negative once
 * content moves up. The ItemLayout given to the constructor sizes the items and sets contentHeight
 * and viewWidth. paint places the items at the offset, scrolls once to bring the focused item into
 * view after a size, position or focus change, then draws the scrollbar and only the items that
 * meet the clip.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Vertical list of child widgets. Items sit one below another at the current scroll offset, and
 * focusedItem gets keys and pointer events first.
 */
public class ItemList extends BaseWidget implements ScrollListener {
	/**
	 * Widgets in top-to-bottom order; package-visible because ItemLayout reads it directly.
	 */
	Vector items = new Vector();
	
	protected int contentHeight;
	/**
	 * Width left for items: the layout takes 8 px off when content overflows, and the scrollbar is
	 * drawn in that strip at x + viewWidth.
	 */
	protected int viewWidth;
	protected int viewHeight;
	
	/**
	 * Items are drawn this many pixels above their unscrolled place; the offset is kept between
	 * the bottom limit and zero.
	 */
	private int scrollOffset = 0;
	
	private int pendingScroll = 0;
	private Widget focusedItem;
	/**
	 * Set on size, position or focus changes; paint clears it once the focused item has been
	 * checked.
	 */
	private boolean needsLayout;
	private ItemLayout layout;
	
	private ScrollBar scrollBar = new ScrollBar(this);
	
	private int savedClipX;
	private int savedClipY;
	private int savedClipWidth;
	private int savedClipHeight;
	private int clipBottom;

	public ItemList(BaseWidget parent, ItemLayout layout) {
		super(parent);
		
		this.layout = layout;
		layout.setOwner(this);
	}

	protected final void layout(int width, int height) {
		layout.layout(width, height);
		
		// sized is still false on the first layout, so onLayout runs only on later relayouts.
		if (sized) onLayout();
		needsLayout = true;
		sized = true;
	}
	
	protected void setPosition2(int x, int y) {
		super.setPosition2(x, y);
		needsLayout = true;
	}
	
	protected final void onShow() {
		layout.fitLayout();
		needsLayout = true;
	}
	
	protected final void setFocused(boolean value) {
		super.setFocused(value);
		
		for (int i = 0; i < items.size(); i++) {
			((Widget)items.elementAt(i)).setFocused(value);
		}
		
		if (value) onLayout();
	}
	
	protected void setDirty(boolean value) {
		super.setDirty(value);
		if (focusedItem != null) focusedItem.setDirty(value);
	}
	
	
	protected void onLayout() {
		
	}
	
	private int indexOfFocused() {
		return items.indexOf(focusedItem);
	}
	
	protected final void flushCommands() {
		if (focusedItem != null) focusedItem.flushCommands();
		super.flushCommands();
	}
	
	private void setFocusedItem(Widget item) {
		// The old and new item trade the dirty state only while this list has it, so a list
		// without it never marks a child.
		if (focusedItem != null && dirty) focusedItem.setDirty(false);
		focusedItem = item;
		if (item != null && dirty) focusedItem.setDirty(true);
		
		needsLayout = true;
	}
	
	public final void scrollBy(int distance) {
		scrollOffset += distance;
		
		// Example: height 200, content 500: an offset of -280 moved by -50 reaches -330 and is
		// clamped to -300, the last position that shows the content end. The repaint happens only
		// if the offset really changed.
		if (scrollOffset > 0) {
			scrollOffset = 0;
		} else if (scrollOffset + contentHeight < height) {
			scrollOffset = (height - contentHeight);
		}
		
		if (scrollOffset != scrollBar.getPosition()) {
			scrollBar.setPosition(scrollOffset);
			requestRepaint();
		}
	}
	
	protected synchronized void paint(Graphics g, boolean soft) {
		if (!sized) return;
		
		// Clamped again because content may have shrunk. The bottom limit is applied first, so
		// content shorter than the view ends at offset 0.
		if (scrollOffset + contentHeight < viewHeight) {
			scrollOffset = viewHeight - contentHeight;
		}
		if (scrollOffset > 0) {
			scrollOffset = 0;
		}
		
		layout.positionItems(x + paddingX, y + paddingY + scrollOffset);
		
		boolean scrolledToViewFocusedItem = false;
		
		if (needsLayout) {
			// a focused item that overflows both edges is left where it is
			if (focusedItem != null && !(focusedItem.y < y + paddingY && focusedItem.y + focusedItem.height > y + viewHeight - paddingY)) {
				// Example: y 8, paddingY 2 and viewHeight 200 put the view bottom at 206. An item
				// at 180 that is 40 tall ends at 220, so the offset drops by 14. An item taller
				// than the view is aligned by its top instead.
				if (focusedItem.y + focusedItem.height > y + viewHeight - paddingY) {
					if (focusedItem.height > viewHeight) {
						scrollOffset -= focusedItem.y - (y + paddingY); 
					} else {
						scrollOffset -= focusedItem.y + focusedItem.height - y - viewHeight + paddingY;
					}
					scrolledToViewFocusedItem = true;
				} else if (focusedItem.y < y + paddingY) {
					if (focusedItem.height > viewHeight) {
						scrollOffset += (y + viewHeight) - (focusedItem.y + focusedItem.height + paddingY) - paddingY;
					} else {
						scrollOffset += y - focusedItem.y + paddingY;
					}
					scrolledToViewFocusedItem = true;
				}
				scrollBar.setPosition(scrollOffset);
				// Stays set while nothing is focused or the focused item overflows both edges, so
				// the check repeats on later paints.
				needsLayout = false;
			}
		}
		
		if (scrolledToViewFocusedItem) {
			layout.positionItems(x + paddingX, y + paddingY + scrollOffset);
		}
		
		g.clipRect(x, y, width, height);
		paint(g);
		
		if (contentHeight > viewHeight) {
			if (contentHeight != 0) {
				scrollBar.configure(x + viewWidth, y, viewHeight, viewHeight, contentHeight, scrollOffset);
			}
			scrollBar.paint(g);
		}
		
		if (dirty && focusedItem != null && focusedItem.scrollable) {
			if (!(focusedItem instanceof BaseWidget)) {
				Screen.drawFrame(g, focusedItem.x, focusedItem.y, focusedItem.width, focusedItem.height);
			}
		}
		
		g.clipRect(x + paddingX, y, viewWidth, viewHeight);
		
		savedClipX = g.getClipX();
		savedClipY = g.getClipY();
		savedClipWidth = g.getClipWidth();
		savedClipHeight = g.getClipHeight();
		
		clipBottom = savedClipY + savedClipHeight;
		
		for (int i = 0; i < items.size(); i++) {
			Widget item = (Widget)items.elementAt(i);
			
			int bottom = item.y + item.height;
			
			// An item is drawn if its top is inside the clip, its bottom is, or it spans the whole
			// clip. The clip is restored before each item because items narrow it.
			if ((item.y >= savedClipY && item.y < clipBottom) ||
				(bottom > savedClipY && bottom <= clipBottom) ||
				(bottom > clipBottom && item.y < savedClipY)) {
				g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
				item.paint(g, true);
			}
		}
		canvas.paintChrome(g, false);
		g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
	}
	
	/**
	 * Only a focused list repaints a single child: the child is drawn under the inner view clip,
	 * and container items are searched for it in turn. This overwrites the same saved-clip fields
	 * that paint uses.
	 */
	protected final void paintChild(Graphics g, Widget child) {
		if (!focused) return;
		
		savedClipX = g.getClipX();
		savedClipY = g.getClipY();
		savedClipWidth = g.getClipWidth();
		savedClipHeight = g.getClipHeight();
		
		g.clipRect(x + paddingX, y + paddingY, viewWidth - 2 * paddingX, viewHeight - 2 * paddingY);
		
		for (int i=0; i<items.size(); ++i) {
			Widget bm = (Widget)items.elementAt(i);
			
			if (child == bm) {
				child.paint(g, false);
				break;
			} else if (bm instanceof BaseWidget) {
				((BaseWidget)bm).paintChild(g, child);
			}
		}
		g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
	}
	
	/**
	 * While the focused item's bottom is below the view, the key scrolls 20 px and keeps focus,
	 * clamped at the content end. Otherwise focus moves to the next scrollable item. Returns false
	 * only when the last item is focused.
	 */
	private boolean moveFocusDown() {
		int scrollStep = 20;
		
		if (focusedItem.y + focusedItem.height > y + viewHeight - paddingY) {
			scrollOffset -= scrollStep;
			if (scrollOffset + contentHeight < viewHeight) {
				scrollOffset = viewHeight - contentHeight;
			}
			scrollBar.setPosition(scrollOffset);
		} else {
			int index = indexOfFocused();
			
			if (index + 1 < items.size()) {
				Widget item = (Widget)items.elementAt(index + 1);
				// Recurses with focusedItem temporarily on the non-scrollable item to look past it.
				// If no scrollable item is reached, focus is restored and the key still counts as
				// handled.
				if (!item.scrollable) {
					Widget oldFocus = focusedItem;
					focusedItem = item;
					moveFocusDown();
					if (!focusedItem.scrollable) {
						focusedItem = oldFocus;
						return true;
					}
					item = focusedItem;
					focusedItem = oldFocus;
				}
				setFocusedItem(item);
			} else {
				return false;
			}
		}
		
		
		
		requestRepaint();
		return true;
	}
	
	/**
	 * Mirrors moveFocusDown: it scrolls up 20 px while the focused item's top is above the view,
	 * and returns false only on the first item.
	 */
	private boolean moveFocusUp() {
		int scrollStep = 20;
		
		if (focusedItem.y < y + paddingY) {
			scrollOffset += scrollStep;
			if (scrollOffset > 0) {
				scrollOffset = 0;
			}
			scrollBar.setPosition(scrollOffset);
		} else {
			int index = indexOfFocused();
			if (index == 0) {
				return false;
			} else {
				Widget item = (Widget)items.elementAt(index - 1);
				
				if (scrollOffset > 0) {
					scrollOffset = 0;
				}
				
				if (!item.scrollable) {
					Widget oldFocus = focusedItem;
					focusedItem = item;
					moveFocusUp();
					if (!focusedItem.scrollable) {
						focusedItem = oldFocus;
						return true;
					}
					item = focusedItem;
					focusedItem = oldFocus;
				}
				
				setFocusedItem(item);
				
			}
		}
		
		
		
		requestRepaint();
		return true;
	}
	
	protected final boolean handleKey(int keyCode) {
		// Without the dirty state the list takes no keys. The focused item, then the theme, get
		// each key before the list moves focus.
		if (!dirty) return false;
		
		if (focusedItem != null && focusedItem.handleKey(keyCode)) {
			return true;
		}
		
		if (theme != null && theme.handleChatKey(keyCode)) {
			return true;
		}
		
		switch (keyCode) {
		case -39:
		case -2:
			if (focusedItem == null) return false;
			return moveFocusDown();
		case -38:
		case -1:
			if (focusedItem == null) return false;
			return moveFocusUp();
		}
		
		return false;
	}
	
	protected final void pointerPressed(int x, int y) {
		// Taps right of the view go to the scrollbar. Otherwise the first item whose bounds
		// strictly contain the point is hit, with edges excluded. A tap on the focused item is
		// passed on; a tap on another scrollable item only moves focus.
		if (x > super.x + viewWidth) {
			scrollBar.press(y);
		} else {
			Widget foundItem = null;
	
			for (int i = 0; i < items.size(); i++) {
				foundItem = (Widget)items.elementAt(i);
				
				if (foundItem.x < x && foundItem.x + foundItem.width > x) {
					if (foundItem.y < y && foundItem.y + foundItem.height > y) {
						break;
					} else {
						foundItem = null;
					}
				} else {
					foundItem = null;
				}
			}
			
			if (foundItem != null && foundItem.scrollable) {
				if (foundItem == focusedItem) {
					foundItem.pointerPressed(x, y);
				} else {
					setFocusedItem(foundItem);
					requestRepaint();
				}
			}
		}
	}

	protected final void pointerDragged(int x, int y) {
		if (x > super.x + viewWidth && x < super.x + width) {
			scrollBar.drag(y);
		} else if (focusedItem != null) {
			focusedItem.pointerDragged(x, y);
		}
	}

	public final synchronized void setMaxHeight(int hintWidth, int hintHeight) {
		// the width hint is always reset to follow the layout
		if (hintX != -1 || hintHeight != hintY) {
			hintX = -1;
			hintY = hintHeight;
			
			if (sized) {
				layout.layout(width, height);
				parent.onShow();
				requestRepaint();
			}
		}
	}
	
	public final synchronized void scrollToEnd() {
		// With content shorter than the list this is positive, and paint clamps it back to 0.
		scrollOffset = height - contentHeight;
		requestRepaint();
	}
	
	public final Vector getItems() {
		return items;
	}
	
	public final synchronized void addItem(Widget item) {
		items.addElement(item);
		// An unsized list leaves sizing to its first layout. The first item added is focused even
		// if it is not scrollable.
		if (sized) {
			item.layout(viewWidth - 2 * paddingX, height - 2 * paddingY);
			if (focused) {
				item.setFocused(true);
				layout.fitLayout();
			}
		}
		if (items.size() == 1) {
			setFocusedItem(item);
		}
		requestRepaint();
	}
	
	public final synchronized void removeItem(Widget item) {
		int index = items.indexOf(item);
		if (index == -1) return;
		removeItemAt(index);
	}
	
	public final synchronized void removeItemAt(int index) {
		Widget item = (Widget)items.elementAt(index);
		// Read before removal, so it holds the focused item's old index, or -1 if nothing is
		// focused.
		int focusedIndex = indexOfFocused();
		
		item.setDirty(false);
		item.setFocused(false);
		
		items.removeElementAt(index);

		layout.fitLayout();
		
		if (items.size() != 0) {
			int itemCount = items.size();
			
			// An item removed before the focused one shifts it down one, and the pre-decrement
			// follows it (focused 2, remove 1: index 1 is checked first). If the last item was
			// focused, the search moves backwards. No item focused, or none found, leaves no focus.
			if (index < focusedIndex || focusedIndex == itemCount) {
				while (--focusedIndex >= 0 && !((Widget)items.elementAt(focusedIndex)).scrollable) {}
			}
	
			// When the removed item was the focused one and not the last, the index now names the
			// item that slid into its place; if that item is not scrollable, focus is cleared.
			if (focusedIndex >= 0 && ((Widget)items.elementAt(focusedIndex)).scrollable) {
				setFocusedItem((Widget)items.elementAt(focusedIndex));
			} else {
				setFocusedItem(null);
			}
		} else {
			setFocusedItem(null);
		}
		
		if (focusedItem == null) {
			Widget.refreshScreen();
		}
		
		requestRepaint();
	}
	
	public final boolean isFocused2() {
		return dirty;
	}


	public final synchronized void focusItem(Widget item) {
		this.setFocusedItem(item);
		if (dirty) requestRepaint();
	}
	
	public final int getItemCount() {
		return items.size();
	}
	
	public final Widget getFocusedItem() {
		return focusedItem;
	}
}
