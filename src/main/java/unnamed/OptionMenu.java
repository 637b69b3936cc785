/*
 * Shows a list of Command3 labels as a pop-up pushed onto the shared canvas. Choosing a command
 * with subcommands opens a nested menu one level deeper; any other command dismisses the menus and
 * is dispatched to its owner. open fills the list and pushes the menu, and close first closes any
 * open submenu, then pops itself. The level narrows the menu and shifts it right, and the width
 * follows the longest label.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Pop-up command menu. level is the nesting depth, each level indented 10 pixels. limit is
 * the largest y a submenu may start at, or -1 for none.
 */
public final class OptionMenu extends OptionList {
	private Vector items;
	private int level;
	private int limit;
	private OptionMenu subMenu;
	private boolean showing;

	OptionMenu(BaseWidget parent) {
		super(parent);
		this.level = 0;
		this.limit = -1;
		this.paddingY = 4;
		this.paddingX = 4;
	}

	protected final void setDirty(boolean dirty) {
		super.setDirty(dirty);
		if (dirty) {
			this.subMenu = null;
		}

	}

	protected final void layout(int width, int height) {
		// Each level removes 10 from the width, matching the 10-pixel shift setPosition2 applies,
		// so nested menus share the same right edge.
		this.width = width - 10 * this.level;
		this.height = height;
		this.updateContentSize();
		super.layout(this.width, this.height);
	}

	protected final void setPosition2(int x, int y) {
		super.setPosition2(x, y);
		x += 10 * this.level;
		// When the content is shorter than the space below y, the menu moves up so its bottom
		// meets visibleBottom and its height shrinks to the content, and a set limit caps how low
		// it may then start. Example: visibleBottom 300, contentHeight 100 and y 40 give y 200, or
		// 150 with limit 150.
		if (this.visibleBottom - this.contentHeight > y) {
			y = this.visibleBottom - this.contentHeight;
			this.height = this.contentHeight;
			if (y > this.limit && this.limit != -1) {
				y = this.limit;
			}
		}

		super.setPosition2(x, y);
	}

	protected final void updateContentSize() {
		int width = 0;

		int minWidth;
		// First pass finds the widest label in pixels; the variable is reused below for the
		// computed width.
		for (minWidth = 0; minWidth < this.items.size(); ++minWidth) {
			int totalHeight = this.font.stringWidth(((Command3) this.items.elementAt(minWidth)).getLabel());
			if (width < totalHeight) {
				width = totalHeight;
			}
		}

		// Width is the longest label plus 3 paddings and 18, never narrower than three quarters of
		// the space less 6 per level, never wider than the space. At width 240 and level 0 the
		// floor is 180.
		minWidth = width + (3 * this.paddingX + 18);
		if (minWidth < 3 * this.width / 4 - this.level * 6) {
			minWidth = 3 * this.width / 4 - this.level * 6;
		}

		if (minWidth < this.width) {
			this.width = minWidth;
		}

		super.updateContentSize();
		if (this.contentWidth < this.width) {
			this.contentWidth -= 5;
		}

	}

	protected final void paintScrollBar() {
		this.scrollBar.configure(this.x + this.contentWidth, this.y + 2, this.height - 6, this.height, this.contentHeight, this.scrollOffset);
	}

	protected final void open(Vector commands, int level, int limit) {
		this.level = level;
		this.limit = limit;
		this.items = commands;
		// Labels are added in command order, so selectedIndex indexes both the list rows and
		// items.
		this.clearItems(false);

		for (int i = 0; i < commands.size(); ++i) {
			this.addItem(((Command3) commands.elementAt(i)).getLabel(), null, false);
		}

		this.showing = true;
		canvas.pushScreen(this);
	}

	protected final void activateSelected() {
		Vector subItems;
		if ((subItems = ((Command3) this.items.elementAt(this.selectedIndex)).getSubCommands()) != null) {
			this.subMenu = new OptionMenu(canvas);
			// The submenu's limit is the top of the selected row, so it cannot start below the row
			// that opened it. Example: y 20, paddingY 4, scrollOffset 0, index 3 and itemHeight 16
			// give 72.
			this.subMenu.open(subItems, this.level + 1, this.y + this.paddingY + this.scrollOffset + this.selectedIndex * this.itemHeight);
		} else {
			Command3 c = (Command3) this.items.elementAt(this.selectedIndex);
			// Closing the root menu also closes its chain of submenus through close, so the
			// command runs with no menu left on the stack.
			Screen.dismissMenu();
			c.getOwner().dispatchCommand(c);
		}

	}

	protected final boolean handleKey(int keyCode) {
		switch (keyCode) {
			// Keys -42, -6 and -5 activate the selection, -7 dismisses the whole menu tree, -4
			// only opens a submenu, and -3 closes just this level. All other keys go to the list,
			// and every key is reported as handled.
			case -42:
			case -6:
			case -5:
				this.activateSelected();
				return true;
			case -7:
				Screen.dismissMenu();
				return true;
			case -4:
				if ((((Command3) this.items.elementAt(this.selectedIndex)).getSubCommands()) != null) {
					this.activateSelected();
				}

				return true;
			case -3:
				this.close();
				return true;
			default:
				super.handleKey(keyCode);
				return true;
		}
	}

	protected final void pointerPressed(int x, int y) {
		// A press outside this menu's rectangle closes only this level.
		if ((y < this.y || y > this.y + this.height || x < this.x || x > this.x + this.width)) {
			this.close();
		} else {
			super.pointerPressed(x, y);
		}

	}

	protected final void paint(Graphics g) {
		Screen.drawTiledFrame(g, ThemeResources.popupFrame, this.x, this.y, this.width, this.height);
	}

	protected final void paint(Graphics g, boolean invalidated) {
		super.paint(g, invalidated);
		g.setFont(this.font);
		int yy = this.y + this.paddingY + this.scrollOffset;

		// Rows wholly above the top still consume an element, so rows and commands stay aligned;
		// drawing stops past visibleBottom.
		for (Enumeration e = this.items.elements(); e.hasMoreElements() && yy <= this.visibleBottom; yy += this.itemHeight) {
			if (yy + this.itemHeight < this.y) {
				e.nextElement();
				continue;
			}

			Command3 cmd = (Command3) e.nextElement();
			if (cmd.getSubCommands() != null) {
				// Anchor 40 is RIGHT|BOTTOM, so the submenu marker ends two paddings in from the
				// content's right edge.
				g.drawString(">", this.x + this.contentWidth - 2 * this.paddingX, yy + this.itemHeight - 1, 40);
			}
		}

		canvas.paintSoftKeys(g, false, Strings.get("shGUICmdSelect"), Strings.get("shGUICmdCancel"));
	}

	public final void close() {
		// Closes nested submenus first, so each level is popped before its parent.
		if (this.subMenu != null) {
			this.subMenu.close();
			this.subMenu = null;
		}

		this.showing = false;
		canvas.popScreen(this);
	}

	/**
	 * True from open until close.
	 */
	final boolean isOpen() {
		return this.showing;
	}
}
