package unnamed;

/**
 * Receives the scroll steps of a ScrollBar's arrow presses and thumb drags.
 */
public interface ScrollListener {
	void scrollBy(int distance);
}
