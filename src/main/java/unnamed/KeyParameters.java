package unnamed;

/**
 * Base of the RSA keys RsaEngine takes. It holds no state; the constructor ignores whether the
 * key is private.
 */
public class KeyParameters {

    public KeyParameters(boolean privateKey) {
    }
}
