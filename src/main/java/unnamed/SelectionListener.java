/*
 * Receives the index picked from a list.
 */
package unnamed;

public interface SelectionListener {
    void onSelected(int i);
}
