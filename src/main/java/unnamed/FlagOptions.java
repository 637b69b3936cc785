package unnamed;

/**
 * Holds no state; the constructor ignores its argument.
 */
public class FlagOptions {

    public FlagOptions(boolean enable_) {
    }
}
