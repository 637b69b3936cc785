/*
 * Keeps a collapsible two-level list of group headers and their entries in one flat vector, and
 * draws and navigates it as rows. The groups vector gives each header by group number, so a
 * group's entries can be reached through its stored position without a search. Mutators run under
 * a shared lock and keep the header positions, per-group counts, visibleCount and the selection in
 * step. They set needsUpdate so that the next paint recomputes content height and scroll before
 * drawing. Key and pointer input move the selection through selectIndex and then updateScroll,
 * toggle a group, or pass an entry to the listener.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A flat list of group headers, each followed by its entries. On a LabeledItem header, position is
 * its position in items, itemCount counts the header plus its entries, enabledCount counts the
 * enabled ones among them, expanded is its state, and index is its position in groups. Every
 * ListItem's index is its group's position. items must start with a header.
 */
public class GroupList extends BaseWidget
  implements ScrollListener
{
  private Font font;
  /**
   * Flat sequence of headers and entries, read by paint and changed by the mutators while holding
   * lock.
   */
  protected Vector items;
  /**
   * Headers by group number, so an item's index field can find its header here.
   */
  protected Vector groups;
  private int firstVisible;
  /**
   * Vertical shift of the content, zero or negative; rows are drawn this many pixels from their
   * natural place.
   */
  private int scrollOffset;
  /**
   * Bottom edge of the view in screen coordinates, set only by setPosition2.
   */
  private int viewBottom;
  private ContactListScreen listener;
  private int rowHeight;
  /**
   * Header most recently passed to addGroup.
   */
  private LabeledItem currentGroup;
  private LabeledItem selectedGroup;
  /**
   * Number of rows drawn: every header plus each enabled entry of an expanded group.
   */
  private int visibleCount;
  /**
   * Selected row counted among visible rows, or -1 when nothing is selected.
   */
  private int selectedVisible;
  /**
   * Position in items of the selected row, or -1.
   */
  private int selectedIndex;
  private boolean selectedIsGroup;
  private boolean needsUpdate;
  private ScrollBar scrollBar;
  /**
   * Monitor shared by paint and the mutators so drawing never sees half-updated vectors.
   */
  private Object lock;
  private int contentWidth;
  private int contentHeight;

  public GroupList(BaseWidget parent)
  {
    super(parent);
    this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    this.items = new Vector();
    this.groups = new Vector();
    this.firstVisible = 0;
    this.scrollOffset = 0;

    // Row height is the font height plus 4, but at least 18 pixels, so a 12-pixel font still gives
    // 18-pixel rows.
    int i = this.font.getHeight() + 4;
    this.rowHeight = (i > 18 ? i : 18);

    this.currentGroup = null;
    this.selectedGroup = null;
    this.visibleCount = 0;
    this.selectedVisible = -1;
    this.selectedIndex = -1;

    this.scrollBar = new ScrollBar(this);

    this.lock = new Object();
  }

  /**
   * Resizing returns to the top before the content size is recomputed.
   */
  protected final void layout(int newWidth, int newHeight)
  {
    this.width = newWidth;
    this.height = newHeight;
    this.scrollOffset = 0;
    updateLayout();
    this.sized = true;
  }

  /**
   * Content height counts only visible rows plus padding at top and bottom; for example 10 rows of
   * 18 with paddingY 2 give 184.
   */
  private void updateLayout()
  {
    this.contentHeight = (this.rowHeight * this.visibleCount + (this.paddingY << 1));
    this.contentWidth = this.width;
    // leave room for the scroll bar
    if (this.contentHeight > this.height)
      this.contentWidth -= 8;
  }

  protected final void setPosition2(int newX, int newY)
  {
    super.setPosition2(newX, newY);
    this.viewBottom = (newY + this.height);
  }

  /**
   * Moves scrollOffset just enough to keep the selected row inside the view, then clamps it.
   * Example with y 0, height 100, rowHeight 18, paddingY 2 and offset 0: selecting row 6 gives a
   * top of 110, whose bottom 128 passes viewBottom 100, so the offset becomes -28.
   */
  private void updateScroll()
  {
    if (this.selectedVisible == -1)
      return;
    // Screen top of the selected row under the current offset.
    int i = this.y + this.paddingY + this.rowHeight * this.selectedVisible + this.scrollOffset;
    if ((this.selectedVisible == 0) || (this.contentHeight <= this.height))
      this.scrollOffset = 0;
    else if ((this.selectedVisible == this.visibleCount - 1) && (i + this.rowHeight > this.viewBottom))
      this.scrollOffset = (this.height - this.contentHeight);
    else if (i + this.rowHeight > this.viewBottom)
      this.scrollOffset -= i + this.rowHeight - this.viewBottom;
    else if (i < this.y)
      this.scrollOffset += this.y - i;

    // The content may not end above the view bottom, and its top may not move below the view top.
    if (this.scrollOffset + this.y + this.contentHeight < this.viewBottom) 
      this.scrollOffset = (this.viewBottom - this.contentHeight - this.y);
    if (this.scrollOffset > 0)
      this.scrollOffset = 0;
    this.scrollBar.setPosition(this.scrollOffset);
  }

  // Maps a visible row to its position in items, skipping the items of collapsed groups.
  private void selectIndex(int row)
  {
    if ((row < 0) || (row >= this.visibleCount))
      return;
    this.selectedVisible = row;
    // Worked example: H0 expanded with entry a enabled and b disabled, then H1 collapsed. Row 2
    // passes H0 and a, sets selectedIndex to 2 at b without using up a row, then lands on H1 at 3.
    // H1's entries are jumped over, so selectedGroup is H1 and selectedIsGroup is true.
    int i = 0;
    LabeledItem group = (LabeledItem)this.items.elementAt(0);
    while (row >= 0)
    {
      this.selectedIndex = i;
      ListItem item;
      if ((item = (ListItem)this.items.elementAt(i)) instanceof LabeledItem)
      {
        if (!(group = (LabeledItem)item).expanded)
          i += group.itemCount - 1;
        row--;
      }
      else if (item.enabled)
      {
        row--;
      }
      i++;
    }
    this.selectedGroup = group;
    this.selectedIsGroup = (this.selectedIndex == this.selectedGroup.position);
  }

  /**
   * Draws nothing until layout has given the widget a size.
   */
  protected final void paint(Graphics g, boolean full)
  {
    if (!this.sized)
      return;
    // Layout and scroll changed by the mutators are applied here, on the paint path.
    if (this.needsUpdate)
    {
      updateLayout();
      updateScroll();
      this.needsUpdate = false;
    }
    g.clipRect(this.x, this.y, this.width, this.height);
    paint(g);
    if (this.contentHeight > this.height)
    {
      this.scrollBar.configure(this.x + this.width - 8, 
	this.y, this.height, this.height, this.contentHeight, 
	this.scrollOffset);
      this.scrollBar.paint(g);
    }
    g.setFont(this.font);
    int i = this.y + this.paddingY + this.scrollOffset;
    LabeledItem group = null;
    int j = 0;
    g.clipRect(this.x + this.paddingX, this.y, this.contentWidth - 2 * this.paddingX, this.height);
    // Walks items in order, keeping y only for rows that are shown: disabled items are skipped
    // without moving down, and a collapsed group's entries are jumped over.
    synchronized (this.lock)
    {
      for (int k = 0; k < this.items.size(); k++)
      {
	if (k == this.selectedIndex)
	  Screen.drawFrame(g, this.x + this.paddingX, i, this.contentWidth - 2 * this.paddingX, this.rowHeight);
	ListItem item;
	if ((item = (ListItem)this.items.elementAt(k)) instanceof LabeledItem)
	{
	  group = (LabeledItem)item;
	  g.setColor(ThemeResources.colorHeading);
	}
	else
	{
	  g.setColor(50, 50, 50);
	}
	if (item.enabled)
	{
	  Image icon = item.icon;
	  int indent;
	  // The header row gets the open or closed group image in place of its own icon and no indent,
	  // while entries are indented 8 pixels.
	  if (k == group.position)
	  {
	    indent = 0;
	    icon = group.expanded ? ThemeResources.groupOpen : ThemeResources.groupClosed;
	  }
	  else
	  {
	    indent = 8;
	  }


	  // Rows lying fully above the view or starting at or below its bottom are not drawn, but
	  // still move the y position down.
	  if (i + this.rowHeight > this.y)
	  {
	    if (i < this.viewBottom)
	    {
	      if (icon != null)
	      {
		// The anchor 6 is VCENTER with LEFT, so the icon is centred on the row; 36 is BOTTOM with
		// LEFT, putting the text baseline area 3 pixels above the row bottom.
		g.drawImage(icon, this.x + this.paddingX + 4 + indent, i + this.rowHeight / 2, 6);
		g.drawString(this.items.elementAt(k).toString(), this.x + this.paddingX + icon.getWidth() + 8 + indent, i + this.rowHeight - 3, 36);
	      }
	      else
	      {
		g.drawString(this.items.elementAt(k).toString(), this.x + this.paddingX + 4 + indent, i + this.rowHeight - 3, 36);
	      }
	    }
	  }
	  i += this.rowHeight;
	}
	// skip the items of a collapsed group
	if (!group.expanded)
	  k += group.itemCount - 1;
      }

    }
  }

  /**
   * Moves the headers of every later group one place back after a single insertion; count is not
   * read.
   */
  private void shiftGroupsUp(int groupIndex, int count)
  {
    for (int i = groupIndex + 1; i < this.groups.size(); i++)
      ((LabeledItem)this.groups.elementAt(i)).position += 1;
  }

  /**
   * Moves the headers of every later group forward by count after removals in group groupIndex.
   */
  private void shiftGroupsDown(int groupIndex, int count)
  {
    for (int i = groupIndex + 1; i < this.groups.size(); i++)
      ((LabeledItem)this.groups.elementAt(i)).position -= count;
  }

  /**
   * On a header, toggles the group and changes visibleCount by enabledCount minus 1, since
   * enabledCount also counts the header itself. On an entry, hands it to the listener, if one is
   * set.
   */
  private void activateSelected()
  {
    if (this.selectedIndex == -1)
      return;
    if (this.selectedIsGroup)
    {
      if (!this.selectedGroup.expanded)
      {
	// Expanding brings in the enabled entries; for example enabledCount 4 adds 3 rows.
	this.visibleCount = 
	  (this.visibleCount + (this.selectedGroup.enabledCount - 1));
	this.selectedGroup.expanded = true;
	this.needsUpdate = true;
	requestRepaint();
      }
      else
      {
	this.visibleCount = 
	  (this.visibleCount - (this.selectedGroup.enabledCount - 1));
	this.selectedGroup.expanded = false;
	this.needsUpdate = true;
	requestRepaint();
      }
    }
    else if (this.listener != null)
    {
      this.listener.onItemSelected((ListItem)this.items.elementAt(this.selectedIndex));
    }
  }

  /**
   * Returns true when the key was used. The theme gets the key first, and an empty list ignores
   * navigation.
   */
  protected final boolean handleKey(int key)
  {
    if (!this.dirty)
      return false;
    if ((this.theme != null) && (this.theme.handleChatKey(key)))
      return true;
    if (this.items.size() == 0)
      return false;
    switch (key)
    {
    // 10 and 13 are line feed and carriage return.
    case -42:
    case -5:
    case 10:
    case 13:
    case Canvas.KEY_NUM5:
      activateSelected();
      return true;
    // Moving down past the last row wraps to the first header.
    case -39:
    case -2:
    case Canvas.KEY_NUM8:
      if (this.visibleCount != -1)
      {
        this.selectedVisible++;
	if (this.selectedVisible >= this.visibleCount)
	{
	  this.selectedGroup = ((LabeledItem)this.items.elementAt(0));
	  this.selectedVisible = 0;
	  this.selectedIndex = 0;
	  this.selectedIsGroup = true;
	}
	else
	{
	  selectIndex(this.selectedVisible);
	}
      }
      updateScroll();
      requestRepaint();
      return true;
    case -38:
    case -1:
    case Canvas.KEY_NUM2:
      // Up from row 0 wraps to the last visible row.
      if (this.visibleCount != 0)
      {
        this.selectedVisible--;
        if (this.selectedVisible < 0)
          this.selectedVisible = (this.visibleCount - 1);
        selectIndex(this.selectedVisible);
      }
      updateScroll();
      requestRepaint();
      return true;
    // KEY_NUM3 and KEY_NUM9 jump five rows back or forward, stopping at the first or last row
    // rather than wrapping.
    case Canvas.KEY_NUM3:
      this.selectedVisible -= 5;
      if (this.selectedVisible < 0)
        this.selectedVisible = 0;
      selectIndex(this.selectedVisible);
      updateScroll();
      requestRepaint();
      return true;
    case Canvas.KEY_NUM9:
      this.selectedVisible += 5;
      if (this.selectedVisible >= this.visibleCount)
        this.selectedVisible = (this.visibleCount - 1);

      selectIndex(this.selectedVisible);
      updateScroll();
      requestRepaint();
      return true;
    }
    return false;
  }

  /**
   * Presses to the right of the content width go to the scroll bar, a press on the selected row
   * activates it, and any other row becomes selected.
   */
  protected final void pointerPressed(int px, int py)
  {
    if (px > this.x + this.contentWidth)
    {
      this.scrollBar.press(py);
      return;
    }
    int row;
    // Adding rowHeight before dividing keeps points above the list negative. With rowHeight 18, a
    // press 5 pixels above the first row gives (-5+18)/18-1 = -1 and is ignored, where plain
    // division would give row 0. selectIndex then ignores rows past visibleCount.
    if ((row = (py - (this.y + this.scrollOffset + this.paddingY) + this.rowHeight) / this.rowHeight - 1) >= 0)
    {
      if (row < this.items.size())
      {
        if (row == this.selectedVisible)
        {
          activateSelected();
          return;
        }
        selectIndex(row);
        updateScroll();
        requestRepaint();
      }
    }
  }

  protected final void pointerDragged(int px, int py)
  {
    if (px > this.x + this.contentWidth)
      this.scrollBar.drag(py);
  }

  /**
   * Resets the content and the selection to the empty state; the layout is recomputed at the next
   * paint.
   */
  public final void clear()
  {
    synchronized (this.lock)
    {
      this.items.removeAllElements();
      this.groups.removeAllElements();

      this.selectedIndex = -1;
      this.visibleCount = 0;
      this.selectedVisible = -1;
      this.currentGroup = null;
      this.scrollOffset = 0;
      this.needsUpdate = true;
    }
    requestRepaint();
  }

  /**
   * With a single group left, clears the whole list. Otherwise it shifts later headers back by the
   * group's size and lowers the group number of every later item by one. Entries are removed from
   * the end backwards so that lower positions stay valid, and any that were visible are taken off
   * visibleCount. Then the header goes and row 0 is selected. Exceptions are printed and
   * swallowed.
   */
  public final void removeGroup(LabeledItem group)
  {
    try
    {
      synchronized (this.lock)
      {
	if (this.groups.size() == 1)
	{
	  clear();
	  return;
	}
	shiftGroupsDown(group.index, group.itemCount);
	for (int i = group.position + group.itemCount; i < this.items.size(); i++)
	  ((ListItem)this.items.elementAt(i)).index -= 1;
	// Only enabled entries of an expanded group were counted as visible.
	for (int i = group.position + group.itemCount - 1; i > group.position; i--)
	{
	  ListItem item;
	  if ((group.expanded) && ((item = (ListItem)this.items.elementAt(i)).enabled))
	    this.visibleCount -= 1;
	  this.items.removeElementAt(i);
	}
	this.items.removeElementAt(group.position);
	this.groups.removeElementAt(group.index);
	this.visibleCount -= 1;
	selectIndex(0);
	this.needsUpdate = true;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    requestRepaint();
  }

  /**
   * The item must be an entry of the group named by its index, or a RuntimeException is thrown.
   * Counts and later header positions drop by one.
   */
  public final void removeItem(ListItem item, boolean refresh)
  {
    synchronized (this.lock)
    {
      LabeledItem group = (LabeledItem)this.groups.elementAt(item.index);
      int i;
      // i is the item's offset among its group's entries, valid from 0 to itemCount minus 2.
      if (((i = this.items.indexOf(item) - group.position - 1) < 0) || (i >= group.itemCount - 1))
	throw new RuntimeException("Index out of bounds.");
      this.items.removeElement(item);
      group.itemCount -= 1;
      if (item.enabled)
      {
	group.enabledCount -= 1;
	if (group.expanded)
	  this.visibleCount -= 1;
      }
      shiftGroupsDown(item.index, 1);
      // A selection after the removed entry moves back one. The selected row is then looked up
      // again, as a removed selected entry leaves its place to the next row, maybe a header.
      if ((this.selectedIndex > this.items.size() - 1) || (group.position + i + 1 < this.selectedIndex))
      {
	this.selectedIndex -= 1;
	if ((group.expanded) && (item.enabled))
	  this.selectedVisible -= 1;
      }
      selectIndex(this.selectedVisible);
      this.needsUpdate = true;
    }
  }

  /**
   * Keeps the item in place but takes it out of the visible rows and enabled count. It throws when
   * the item is not among its group's entries.
   */
  public final void disableItem(ListItem item)
  {
    if (!item.enabled)
      return;
    synchronized (this.lock)
    {
      int i = item.index;
      LabeledItem group = (LabeledItem)this.groups.elementAt(i);
      int j;
      if (((j = this.items.indexOf(item) - group.position - 1) < 0) || (j >= group.itemCount - 1))
      {
	throw new RuntimeException("Item not found.");
      }
      group.enabledCount -= 1;
      if (group.expanded)
	this.visibleCount -= 1;
      item.enabled = false;
      // If the disabled row lay before the selection, or the selection is now past the last row,
      // the selected row moves back one so that it stays on the same item or the last row.
      if (((group.position + j + 1 < this.selectedIndex) || (this.selectedVisible >= this.visibleCount)) && (group.expanded))
      {
	this.selectedVisible -= 1;
      }
      selectIndex(this.selectedVisible);
    }
    this.needsUpdate = true;
  }

  /**
   * Enabling an entry before the selection in an expanded group shifts the selected row down one,
   * so the same item stays selected.
   */
  public final void enableItem(ListItem item)
  {
    synchronized (this.lock)
    {
      if (item.enabled)
	return;
      int i = item.index;
      int j = this.items.indexOf(item);
      LabeledItem group = (LabeledItem)this.groups.elementAt(i);
      group.enabledCount += 1;
      if (group.expanded)
	this.visibleCount += 1;
      item.enabled = true;
      if ((j < this.selectedIndex) && (group.expanded))
      {
	this.selectedVisible += 1;
      }
      selectIndex(this.selectedVisible);
    }
    this.needsUpdate = true;
  }

  /**
   * Inserts item as entry number position of group groupIndex, from 0 up to the current entry
   * count, which appends it. Later headers shift by one, and a selection at or after the new place
   * moves with its item.
   */
  public final void insertItem(int groupIndex, int position, ListItem item)
  {
    LabeledItem group;
    synchronized (this.lock)
    {
      item.index = groupIndex;
      group = (LabeledItem)this.groups.elementAt(groupIndex);
      if ((position < 0) || (position > group.itemCount - 1))
	throw new RuntimeException("Invalid insertion index.");
      group.itemCount += 1;
      if (item.enabled)
	group.enabledCount += 1;
      this.items.insertElementAt(item, group.position + position + 1);
      shiftGroupsUp(groupIndex, 1);
      if ((group.expanded) && (item.enabled))
	this.visibleCount += 1;
      // The insertion point group.position + position + 1 is the flat position the item now holds.
      if (group.position + position + 1 <= this.selectedIndex)
      {
	this.selectedIndex += 1;
	if ((group.expanded) && (item.enabled))
	{
	  this.selectedVisible += 1;
	  updateScroll();
	}
      }

      updateLayout();
    }
    if (group.expanded)
      requestRepaint();
  }

  /**
   * Appends a header at the end of items and makes it current. The first group added while nothing
   * is selected becomes the selection.
   */
  public final void addGroup(LabeledItem group)
  {
    synchronized (this.lock)
    {
      this.currentGroup = group;
      // A new header always lands at the current end of items.
      this.currentGroup.position = this.items.size();
      if (this.selectedVisible == -1)
      {
	this.selectedIndex = 0;
	this.selectedVisible = 0;
        this.selectedIsGroup = true;
        this.selectedGroup = this.currentGroup;
      }
      this.groups.addElement(this.currentGroup);
      // the group header is itself the first entry of the group
      ListItem item = group;
      synchronized (this.lock)
      {
	if (this.currentGroup == null)
	  throw new RuntimeException("No groups created.");
	this.items.addElement(item);
	if ((this.currentGroup.expanded) && (item.enabled))
	  this.visibleCount += 1;
	if (item.enabled)
	  this.currentGroup.enabledCount += 1;
	this.currentGroup.itemCount += 1;
	// A header's index is its own place in groups.
	item.index = (this.groups.size() - 1);

	updateLayout();
      }
      if (this.currentGroup.expanded)
	requestRepaint();
      // The header's own row, unless the expanded header was counted above.
      if (!this.currentGroup.expanded || !item.enabled)
        this.visibleCount += 1;
    }
    requestRepaint();
  }

  public final boolean isSelectedGroup()
  {
    return this.selectedIsGroup;
  }

  /**
   * Reads at selectedIndex, so a selection must exist.
   */
  public final ListItem getSelectedItem()
  {
    return (ListItem)this.items.elementAt(this.selectedIndex);
  }

  /**
   * position counts entries from 0, just after the header.
   */
  public final ListItem getItem(int groupIndex, int position)
  {
    LabeledItem group = (LabeledItem)this.groups.elementAt(groupIndex);
    return (ListItem)this.items.elementAt(group.position + position + 1);
  }

  public final void setItemLabel(ListItem item, String text, Image icon)
  {
    item.text = text;
    item.icon = icon;
    requestRepaint();
  }

  public final void setGroupLabel(int groupIndex, String text)
  {
    ListItem header;
    synchronized (this.lock)
    {
      LabeledItem group = (LabeledItem)this.groups.elementAt(groupIndex);
      (header = (ListItem)this.items.elementAt(group.position)).text = text;
    }
    requestRepaint();
  }

  /**
   * Entry count, which leaves out the header counted in itemCount.
   */
  public final int getItemCount(int groupIndex)
  {
    return ((LabeledItem)this.groups.elementAt(groupIndex)).itemCount - 1;
  }

  public final void setListener(ContactListScreen listener)
  {
    this.listener = listener;
  }

  /**
   * Clamps the offset between 0 and height minus contentHeight; for example, contentHeight 184 in
   * a 100-pixel view allows -84 to 0.
   */
  public final void scrollBy(int delta)
  {
    this.scrollOffset += delta;
    if (this.scrollOffset > 0)
      this.scrollOffset = 0;
    else if (this.scrollOffset + this.contentHeight < this.height)
      this.scrollOffset = (this.height - this.contentHeight);
    this.scrollBar.setPosition(this.scrollOffset);
    requestRepaint();
  }
}
