package unnamed;

import java.math.BigInteger;

/**
 * Signed big integer that RsaEngine computes with; the arithmetic is handed on to BigInteger.
 */
public final class Option {
	private final BigInteger value;

	private Option(BigInteger value) {
		this.value = value;
	}

	public Option(String decimal) {
		this(new BigInteger(decimal));
	}

	public Option(int signum, byte[] magnitude) {
		this(new BigInteger(signum, magnitude));
	}

	public static Option valueOf(long value) {
		return new Option(BigInteger.valueOf(value));
	}

	public final int compareTo(Option other) {
		return value.compareTo(other.value);
	}

	public final int bitLength() {
		return value.bitLength();
	}

	public final byte[] toByteArray() {
		return value.toByteArray();
	}

	public final Option modPow(Option exponent, Option modulus) {
		return new Option(value.modPow(exponent.value, modulus.value));
	}

	public final Option mod(Option modulus) {
		return new Option(value.mod(modulus.value));
	}

	public final Option add(Option other) {
		return new Option(value.add(other.value));
	}

	public final Option subtract(Option other) {
		return new Option(value.subtract(other.value));
	}

	public final Option multiply(Option other) {
		return new Option(value.multiply(other.value));
	}
}
