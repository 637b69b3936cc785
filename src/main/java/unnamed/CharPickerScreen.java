/*
 * Shows a popup grid of punctuation characters at the bottom of the shared canvas and inserts the
 * chosen one into a text field. setTarget resets the selection, records the field and pushes the
 * picker. layout sizes the grid from the font, and setPosition2 centres it and moves the panel to
 * the bottom. handleKey either moves the wrapping selection or commits a character and pops the
 * picker, and paint draws the frame, grid lines, highlight and characters.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CharPickerScreen extends Widget
{
	private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private int panelHeight;
	private int rowCount;
	private int columnCount;
	private char chars[] = {
		'.', ',', '\'', '?', '!', '"', '-', '(', ')', '@', 
		'/', ':', '_', ';', '+', '&', '%', '*', '=', '<', 
		'>', '$', '[', ']', '{', '}', '\\', '~', '^', '#', '|'
	};
	private int cellWidth;
	private int cellHeight;
	private int selectedColumn;
	private int selectedRow;
	private int gridX;
	private TextInputField target;

	protected CharPickerScreen()
	{
		super(canvas);
	}

	protected final void layout(int i, int j)
	{
		width = i;
		height = j;
		// Cells are the width of 'M' plus 4, so an 8-pixel 'M' gives 12; with width 100,
		// columnCount is 96 / 12 = 8 and rowCount rounds 31 / 8 up to 4. Width must be at least
		// cellWidth + 4 so that columnCount is positive for the divisions below.
		cellWidth = font.charWidth('M') + 4;
		columnCount = (width - 4) / cellWidth;
		rowCount = chars.length / columnCount;
		if(chars.length % columnCount != 0)
			rowCount++;
		cellHeight = font.getHeight() + 4;
		// The 10 covers the 5-pixel margins above and below the grid that paint uses.
		panelHeight = 10 + rowCount * cellHeight;
		sized = true;
	}

	protected final void setPosition2(int i, int j)
	{
		// Centres the grid across the width and moves the panel's top so its bottom meets the
		// bottom of the given area.
		gridX = ((i + width) - cellWidth * columnCount) / 2;
		super.setPosition2(i, (j + height) - panelHeight);
	}

	protected final boolean handleKey(int keyCode)
	{
		if(keyCode == -7)
		{
			canvas.popScreen(this);
			return true;
		}
		if(keyCode == -5 || keyCode == -6 || keyCode == -42 || keyCode == Canvas.KEY_NUM5)
		{
			// The index is row-major, so row 1, column 2 with 8 columns picks chars[10]; setTarget
			// must have set target first.
			target.insertChar(chars[selectedRow * columnCount + selectedColumn]);
			target.commitChar();
			canvas.popScreen(this);
			return true;
		}
		if(keyCode == -3 || keyCode == -38 || keyCode == Canvas.KEY_NUM4)
			selectedColumn--;
		else
		if(keyCode == -4 || keyCode == -39 || keyCode == Canvas.KEY_NUM6)
			selectedColumn++;
		else
		if(keyCode == -1 || keyCode == Canvas.KEY_NUM2)
			selectedRow--;
		else
		if(keyCode == -2 || keyCode == Canvas.KEY_NUM8)
			selectedRow++;
		// A column move past either edge wraps into the previous or next row, and rows wrap from
		// top to bottom. Landing on an empty cell of the last row resets to the first character:
		// with 8 columns, row 3, column 7 is index 31.
		if(selectedColumn < 0)
		{
			selectedRow--;
			selectedColumn = columnCount - 1;
		}
		if(selectedColumn >= columnCount)
		{
			selectedColumn = 0;
			selectedRow++;
		}
		if(selectedRow < 0)
			selectedRow = rowCount - 1;
		if(selectedRow >= rowCount)
			selectedRow = 0;
		if(selectedRow * columnCount + selectedColumn >= chars.length)
		{
			selectedColumn = 0;
			selectedRow = 0;
		}
		super.requestRepaint();
		return true;
	}

	protected final void paint(Graphics g, boolean flag)
	{
		int index = 0;
		Screen.drawTiledFrame(g, ThemeResources.popupFrame, x, y, width, panelHeight);
		g.setColor(100, 100, 100);
		g.drawRect(gridX, y + 5, cellWidth * columnCount - 1, panelHeight - 10 - 1);
		g.setFont(font);
		for(int rowIdx = 1; rowIdx < rowCount; rowIdx++)
			g.drawLine(gridX, y + 5 + cellHeight * rowIdx, (gridX + cellWidth * columnCount) - 1, y + 5 + cellHeight * rowIdx);

		for(int columnIdx = 1; columnIdx < columnCount; columnIdx++)
			g.drawLine(gridX + cellWidth * columnIdx, y + 5, gridX + cellWidth * columnIdx, (y + 5 + cellHeight * rowCount) - 1);

		g.setColor(0, 0, 255);
		g.fillRect(gridX + cellWidth * selectedColumn + 1, y + cellHeight * selectedRow + 5 + 1, cellWidth - 1, cellHeight - 1);
		g.setColor(30, 30, 30);
		for(int row = 0; row < rowCount; row++)
		{
			for(int col = 0; col < columnCount; col++)
			{
				g.drawChar(chars[index], (gridX + cellWidth * col + (cellWidth - font.charWidth(chars[index])) / 2), (y + 5 + 2 + cellHeight * row), 0);
				index++;
				if(index >= chars.length)
					break;
			}

		}

		canvas.paintSoftKeys(g, false, Strings.get("shGUICmdSelect"), Strings.get("shGUICmdCancel"));
	}

	protected final void setTarget(TextInputField field)
	{
		selectedRow = 0;
		selectedColumn = 0;
		target = field;
		canvas.pushScreen(this);
	}

	public final void requestRepaint()
	{
		super.requestRepaint();
	}
}
