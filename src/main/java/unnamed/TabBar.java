/*
 * Tabbed container: a strip of titled tabs tabHeight pixels tall across the top, with the selected
 * tab's content in the area below, inset by 2 pixels. layout and setPosition2 give every tab the
 * same inner area. Painting, keys, pointer drags, dirty and focus state and command flushing go
 * only to the selected tab. selectTab keeps selectedIndex and selectedTab together and scrolls the
 * strip through tabOffset so the selected tab is visible.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TabBar extends BaseWidget {
   /**
    * Horizontal scroll of the strip: the offset from the bar's x at which the first tab is drawn;
    * it starts at 18.
    */
   private int tabOffset = 18;
   private Vector tabs = new Vector();
   private int selectedIndex;
   private BaseWidget selectedTab;
   private Font normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   private Font selectedFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
   private final int tabHeight;
   private Image arrowImage;

   public TabBar(BaseWidget parentWidget) {
      super(parentWidget);
      int fontHeight = this.selectedFont.getHeight() + 2;
      // Example: a 13-pixel bold font gives 15, raised to 16; a 17-pixel font gives 19.
      this.tabHeight = fontHeight < 16 ? 16 : this.selectedFont.getHeight() + 2;
      this.arrowImage = null;
   }

   protected final void layout(int availableWidth, int availableHeight) {
      this.width = availableWidth;
      this.height = availableHeight;
      // Each tab gets the bar's size minus a 2-pixel border on every side and minus the strip;
      // example: 240x300 with a 16-pixel strip gives 236x280.
      availableWidth -= 4;
      availableHeight -= this.tabHeight + 4;

      for(int index = 0; index < this.tabs.size(); ++index) {
         Widget tab = (Widget)this.tabs.elementAt(index);
         tab.layout(availableWidth, availableHeight);
      }

      this.sized = true;
   }

   protected final void setPosition2(int left, int top) {
      super.setPosition2(left, top);
      left += 2;
      // Same inset that layout and addTab use, so every tab's content sits just below the strip.
      top += this.tabHeight + 2;

      for(int index = 0; index < this.tabs.size(); ++index) {
         Widget tab = (Widget)this.tabs.elementAt(index);
         tab.setPosition2(left, top);
      }

   }

   protected final void paintChild(Graphics graphics, Widget child) {
      if (child == this.selectedTab) {
         this.selectedTab.paint(graphics, false);
      } else {
         // A child of another widget is repainted through the selected tab, which holds it.
         this.selectedTab.paintChild(graphics, child);
      }

   }

   protected final void setDirty(boolean dirty) {
      super.setDirty(dirty);
      if (this.selectedTab != null) {
         this.selectedTab.setDirty(dirty);
      }

   }

   protected final void setFocused(boolean focused) {
      super.setFocused(focused);
      if (this.selectedTab != null) {
         this.selectedTab.setFocused(focused);
      }

   }

   protected final void paint(Graphics graphics, boolean fullRepaint) {
      if (!this.sized) {
         return;
      }

      graphics.clipRect(this.x, this.y, this.width, this.height);
      graphics.setColor(ThemeResources.colorTabBar);
      graphics.fillRect(this.x, this.y, this.width, this.height);
      graphics.setColor(ThemeResources.colorTabLine);
      // The line along the strip's bottom row separates the tabs from the content.
      graphics.drawLine(this.x, this.y + this.tabHeight - 1, this.x + this.width, this.y + this.tabHeight - 1);

      int tabX = this.x + this.tabOffset;

      for(int index = 0; index < this.tabs.size(); ++index) {
         Widget tab = (Widget)this.tabs.elementAt(index);
         int startX = tabX;
         int drawX = tabX;
         int textWidth;
         Image background;
         if (tab == this.selectedTab) {
            graphics.setColor(ThemeResources.colorSelectedTabText);
            graphics.setFont(this.selectedFont);
            textWidth = this.selectedFont.stringWidth(tab.getTitle());
            background = ThemeResources.tabSelected;
         } else {
            graphics.setColor(ThemeResources.colorTabText);
            graphics.setFont(this.normalFont);
            textWidth = this.normalFont.stringWidth(tab.getTitle());
            background = ThemeResources.tabNormal;
         }

         // A 16-pixel-high background is used as a strip image: an 8-pixel left cap, a middle from
         // x 8 to 55 and an 8-pixel right cap at 56. Any other height is drawn as a tiled frame
         // instead.
         if (background.getHeight() == 16) {
            // left edge, stretched middle in pieces of up to 48 pixels, right edge
            int imageHeight = background.getHeight();
            // Anchor 20 is TOP|LEFT.
            graphics.drawRegion(background, 0, 0, 8, imageHeight, 0, drawX, this.y, 20);
            drawX += 8;

            int segment;
            // Example: a title 100 pixels wide is spanned by middle pieces of 48, 48 and 4.
            for(int remaining = textWidth; remaining > 0; remaining -= segment) {
               segment = remaining > 48 ? 48 : remaining;
               graphics.drawRegion(background, 8, 0, segment, imageHeight, 0, drawX, this.y, 20);
               drawX += segment;
            }

            graphics.drawRegion(background, 56, 0, 8, imageHeight, 0, drawX, this.y, 20);
            // Returns drawX to the tab's start, as in the tiled-frame branch, so the title begins
            // 8 pixels in either way.
            drawX -= textWidth + 8;
         } else {
            Screen.drawTiledFrame(graphics, background, drawX, this.y, textWidth + 16, this.tabHeight);
         }

         graphics.drawString(tab.getTitle(), drawX + 8, this.y + this.tabHeight - 1, 36);
         // Each tab is its text width plus 16, for the 8-pixel margins on both sides.
         tabX = startX + (textWidth + 16);
      }

      if (this.selectedTab != null) {
         this.selectedTab.paint(graphics, true);
      }

      this.canvas.paintChrome(graphics, false);
   }

   protected final boolean handleKey(int keyCode) {
      // Only a dirty bar handles keys. The selected tab and then a theme key handler see the key
      // before it is used to switch tabs.
      if (!this.dirty) {
         return false;
      } else if (this.selectedTab != null && this.selectedTab.handleKey(keyCode)) {
         return true;
      } else if (this.theme != null && this.theme.handleChatKey(keyCode)) {
         return true;
      } else {
         switch(keyCode) {
         case -4:
            if (this.selectedIndex < this.tabs.size() - 1) {
               // Key code -4 moves to the next tab. selectedIndex is bumped in place, then
               // selectTab sets it again from indexOf, to the same value.
               this.selectIndex(++this.selectedIndex);
               return true;
            }

            return false;
         case -3:
            // Key code -3 moves to the previous tab; at the first tab it falls through to default
            // and returns false.
            if (this.selectedIndex > 0) {
               this.selectIndex(--this.selectedIndex);
               return true;
            }
         default:
            return false;
         }
      }
   }

   protected final void pointerPressed(int pointerX, int pointerY) {
      // Taps inside the content area go to the selected tab; anything else, such as the strip,
      // picks a tab by x.
      if (this.selectedTab != null && pointerX >= this.x + 2 && pointerY >= this.y + this.tabHeight && pointerX <= this.x + this.width - 2 && pointerY <= this.y + this.height - 2) {
         this.selectedTab.pointerPressed(pointerX, pointerY);
      } else {
         int index = this.tabs.size() - 1;

         // Scans from the last tab down for the first tab whose start, as scrolled by tabOffset, is
         // left of the pointer. Index -1 means no tab matched, and the selection stays.
         while(index >= 0 && pointerX <= this.getTabX((Widget)this.tabs.elementAt(index)) + this.tabOffset) {
            --index;
         }

         if (index != -1) {
            this.selectIndex(index);
         }

      }
   }

   protected final void pointerDragged(int pointerX, int pointerY) {
      if (this.selectedTab != null) {
         this.selectedTab.pointerDragged(pointerX, pointerY);
      }

   }

   /**
    * Returns the unscrolled x of target: the bar's x plus, for each tab before it, its title width
    * in its current font plus 16. A tab not in the list gives the end of the last tab.
    */
   private int getTabX(Widget target) {
      int tabX = this.x;

      for(int index = 0; index < this.tabs.size(); ++index) {
         Widget tab = (Widget)this.tabs.elementAt(index);
         if (this.tabs.elementAt(index) == target) {
            break;
         }

         // The selected tab is measured in bold, as paint draws it, so the positions of later tabs
         // shift when the selection changes.
         Font font = tab == this.selectedTab ? this.selectedFont : this.normalFont;
         tabX += 16 + font.stringWidth(((Widget)this.tabs.elementAt(index)).getTitle());
      }

      return tabX;
   }

   public final void addTab(BaseWidget tab) {
      // A tab added after the bar is sized is laid out and placed at once; before that, the bar's
      // own layout and setPosition2 do it.
      if (this.sized) {
         tab.layout(this.width - 4, this.height - this.tabHeight - 4);
         tab.setPosition2(this.x + 2, this.y + this.tabHeight + 2);
      }

      this.tabs.addElement(tab);
      // Only the first tab added is selected automatically.
      if (this.tabs.size() == 1) {
         this.selectTab(tab);
      }

      this.requestRepaint();
   }

   public final void removeTab(BaseWidget tab) {
      this.tabs.removeElement(tab);
      // Another tab's removal keeps the selected tab. If the removed selected tab leaves the index
      // past the end, the selection moves back one. Removing the only tab leaves index -1 and no
      // selected tab.
      if (tab != this.selectedTab) {
         this.selectedIndex = this.tabs.indexOf(this.selectedTab);
      }

      // Example: tabs A, B, C with C selected; removing C leaves index 2 equal to the size 2, so
      // it drops to 1 and B is selected.
      if (this.selectedIndex >= this.tabs.size()) {
         --this.selectedIndex;
      }

      if (this.selectedIndex == -1) {
         this.selectedTab = null;
         this.requestRepaint();
      } else {
         this.selectIndex(this.selectedIndex);
      }

      System.gc();
   }

   public final Widget getTab(int index) {
      return (Widget)this.tabs.elementAt(index);
   }

   private void selectIndex(int index) {
      this.selectTab((BaseWidget)this.tabs.elementAt(index));
   }

   public final void selectTab(BaseWidget tab) {
      // indexOf gives -1 for a tab not in the list, but selectedTab is still set to it.
      this.selectedIndex = this.tabs.indexOf(tab);
      if (this.selectedTab != null) {
         // The old tab gives up its dirty and focus state before the new one takes the bar's
         // state.
         this.selectedTab.setDirty(false);
         this.selectedTab.setFocused(false);
      }

      this.selectedTab = tab;
      if (this.focused) {
         this.selectedTab.setFocused(true);
      }

      if (this.dirty) {
         this.selectedTab.setDirty(true);
      }

      // scroll the tab strip so the selected tab is fully visible
      int tabX = this.getTabX(this.selectedTab);
      int tabWidth = this.selectedFont.stringWidth(this.selectedTab.getTitle()) + 16;
      // Example: width 240, tabX 200, a tab 60 wide and offset 18 give 278 > 240, so the offset
      // becomes 240 - 60 - 200 - 1 = -21 and the strip scrolls left.
      if (this.tabOffset + tabX + tabWidth > this.width) {
         this.tabOffset = this.width - tabWidth - tabX - 1;
      }

      // This check runs second, so the left bound wins when both limits cannot be met.
      if (this.tabOffset + tabX < this.x + 18) {
         this.tabOffset = this.x + 18 - tabX;
      }

      this.requestRepaint();
   }

   public final Widget findTab(String title, int startIndex) {
      // Search begins at startIndex, so calling again with a found index plus one finds the next
      // tab with the same title.
      for(int index = startIndex; index < this.tabs.size(); ++index) {
         Widget tab = (Widget)this.tabs.elementAt(index);
         if (tab.getTitle().equals(title)) {
            return tab;
         }
      }

      return null;
   }

   public final int getTabCount() {
      return this.tabs.size();
   }

   public final boolean containsTab(Widget tab) {
      return this.tabs.contains(tab);
   }

   protected final void flushCommands() {
      // The selected tab's commands are flushed before the bar's own.
      if (this.selectedTab != null) {
         this.selectedTab.flushCommands();
      }

      super.flushCommands();
   }
}
