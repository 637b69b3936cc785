/*
 * Mutable pair of integer coordinates; the no-argument constructor gives the origin.
 */
package unnamed;

public final class Point {
   public int posX;
   public int posY;

   public Point() {
      this(0, 0);
   }

   public Point(int x, int y) {
      this.posX = x;
      this.posY = y;
   }
}
