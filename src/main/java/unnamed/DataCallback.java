/*
 * Callback that is handed a block of received bytes.
 */
package unnamed;

public interface DataCallback {
	void onData(byte[] data);
}
