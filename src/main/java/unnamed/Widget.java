/*
 * Base for every on-screen element, holding position, size, padding, state flags, a parent one
 * level above in depth, and the commands this widget offers. All widgets share the static canvas
 * Screen. Commands reach the canvas through flushCommands, and a chosen command runs on a separate
 * CommandThread when a listener is set.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {
	protected static Screen canvas;

	protected int x;
	protected int y;
	protected int width;
	protected int height;
	protected int hintX = -1;
	protected int hintY = -1;
	protected int paddingX = 2;
	protected int paddingY = 2;
	protected boolean sized;
	protected boolean dirty;
	protected boolean focused;
	protected boolean scrollable = true;
	protected BaseWidget parent;
	protected String title;
	protected ChatScreen theme;
	
	private int depth;
	private Vector commands = new Vector();
	protected Command3 defaultCommand;
	
	CommandListener2 commandListener = null;

	public final void setCommandListener(CommandListener2 listener) {
		commandListener = listener;
	}

	final void dispatchCommand(Command3 command) {
		if (commandListener != null) {
			(new CommandThread(this, command)).start();
		}
	}

	Widget() {
	}

	public Widget(BaseWidget widget) {
		parent = widget;
		// The parent must be a Widget, and this widget's depth is the parent's plus one; the
		// no-argument constructor leaves depth 0 and parent null.
		depth = ((Widget) parent).depth + 1;
	}

	protected abstract void layout(int i, int j);

	protected void setDirty(boolean flag) {
		// Becoming dirty asks the canvas to flush commands before the flag is set.
		if (flag)
			canvas.flushCommands();
		dirty = flag;
	}

	protected void setFocused(boolean flag) {
		focused = flag;
	}

	protected void setPosition2(int i, int j) {
		x = i;
		y = j;
	}

	protected abstract void paint(Graphics graphics, boolean flag);

	public void requestRepaint() {
		// Only focused widgets repaint; others ignore the request.
		if (focused) {
			canvas.requestRepaintFor(this);
		}
	}

	protected void flushCommands() {
		for (int i = 0; i < commands.size(); i++)
			canvas.items.addElement(commands.elementAt(i));
		// The default command fills the canvas's right command only while that is still empty.
		if (defaultCommand != null && canvas.rightCommand == null)
			canvas.rightCommand = defaultCommand;
	}

	protected static void refreshScreen() {
		canvas.flushCommands();
	}

	public final void addCommand(Command3 command) {
		commands.addElement(command);
		// While the widget is dirty, a new command is pushed to the canvas at once; otherwise it
		// waits for the next flush.
		if (dirty)
			canvas.flushCommands();
	}

	public final void setDefaultCommand(Command3 command) {
		defaultCommand = command;
		if (dirty)
			canvas.flushCommands();
	}

	protected boolean handleKey(int i) {
		return false;
	}

	protected void pointerPressed(int i, int j) {
	}

	protected void pointerDragged(int i, int j) {
	}

	public void setTheme(ChatScreen uitheme) {
		theme = uitheme;
	}

	public final int getHeight() {
		return height;
	}

	public void setTitle(String s) {
		title = s;
		requestRepaint();
	}

	public String getTitle() {
		return title;
	}

	public final void setPaddingX(int i) {
		paddingX = i;
	}

	public final void setPaddingY(int i) {
		paddingY = i;
	}

	public final void disableScroll(boolean flag) {
		scrollable = false;
	}

	public final boolean isFocused() {
		return focused;
	}

	public final boolean isDirty() {
		return dirty;
	}

	/**
	 * Whether this widget is currently one of its parent list's items.
	 */
	public final boolean isAdded() {
		// Requires the parent to be an ItemList; the cast fails otherwise.
		return ((ItemList) parent).getItems().contains(this);
	}
}
