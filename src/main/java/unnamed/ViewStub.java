package unnamed;

/**
 * OptionPair subtype that adds no members of its own.
 */
public final class ViewStub extends OptionPair {
}
