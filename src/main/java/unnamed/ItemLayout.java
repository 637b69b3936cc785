/*
 * Sizes and stacks the items of one owning ItemList, which must be set through setOwner before
 * layout. layout takes the owner's size from its hints, then repeats sizing and measuring until
 * the view width settles, taking 8 px off when content overflows. positionItems then places the
 * items top to bottom with the gap between them.
 */
package unnamed;

public final class ItemLayout {
	private ItemList owner;
	private int gap;
	
	public ItemLayout() {
		this(2);
	}
	
	public ItemLayout(int gap) {
		this.gap = gap;
	}

	public final void setOwner(ItemList owner) {
		this.owner = owner;
	}
	
	public final void layout(int width, int height) {
		// A hint of -1 means the given size is used.
		owner.width = (owner.hintX == -1) ? width : owner.hintX;
		owner.height = (owner.hintY == -1) ? height : owner.hintY;
		
		owner.viewWidth = owner.width;
		owner.viewHeight = owner.height;
		
		do {
			sizeItems(owner.viewWidth, owner.viewHeight);
		} while (adjustScroll());
	}

	private void sizeItems(int width, int height) {
		for (int i = 0; i < owner.items.size(); i++) {
			((Widget)owner.items.elementAt(i)).layout(width - 2 * owner.paddingX, height - 2 * owner.paddingY);
		}
	}
	
	public final void fitLayout() {
		while (adjustScroll()) sizeItems(owner.viewWidth, owner.viewHeight);
	}

	private boolean adjustScroll() {
		int oldViewWidth = owner.viewWidth;
		
		owner.viewWidth = owner.width;
		owner.contentHeight = 2 * owner.paddingY;
		for (int i = 0; i < owner.items.size(); i++) {
			owner.contentHeight += ((Widget)owner.items.elementAt(i)).height;
			if (i < owner.items.size() - 1) {
				owner.contentHeight += gap;
			}
		}
		
		if (owner.contentHeight > owner.height) {
			// Example: width 240 with 300 px of content in a 200 px height gives view width 232; a
			// changed width returns true, so the callers size the items again at the new width.
			owner.viewWidth -= 8;
		}
		
		if (owner.viewWidth != oldViewWidth) {
			return true;
		} else {
			return false;
		}
	}

	public final void positionItems(int x, int y) {
		for (int i = 0; i < owner.items.size(); i++) {
			Widget item = (Widget)owner.items.elementAt(i);
			item.setPosition2(x, y);
			y += item.height + gap;
		}
	}
}
