package unnamed;

/**
 * Thrown by RsaEngine when a block cannot be processed with the key.
 */
public class CryptoException extends RuntimeException {
	public CryptoException(String message) {
		super(message);
	}
}
