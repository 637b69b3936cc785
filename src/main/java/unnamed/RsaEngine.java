/*
 * Raw RSA on BigIntegers: init stores the key and direction, prepareInput turns a byte range into
 * a value below the modulus, processBlock raises it to the key's exponent (via CRT for a CrtKey),
 * and formatOutput turns the result back into bytes. Both size limits depend on the key, so init
 * must run first.
 */
package unnamed;

import java.math.BigInteger;

/**
 * Raw RSA engine without padding. Supports public-key operation and
 * CRT-optimized private-key operation.
 */
final class RsaEngine {
	private boolean encrypt;
	private RsaKey key;

	/**
	 * Init with cipher in encrypt and key.
	 * @param encrypt true for encryption
	 * @param key the RSA key pair (modulus, exponent)
	 */
	public final void init(boolean encrypt, KeyParameters key) {
		this.key = (RsaKey) key;
		this.encrypt = encrypt;
	}

	/**
	 * For a 1024-bit modulus (1024+7)/8 = 128, so encryption accepts 127 bytes and outputs 128,
	 * and decryption the reverse.
	 */
	private int getInputLimit() {
		int bitlen = key.getModulus().bitLength();
		if (encrypt) {
			return (bitlen + 7) / 8 - 1;
		}
		return (bitlen + 7) / 8;
	}

	private int getOutputLimit() {
		int bitlen = key.getModulus().bitLength();
		if (encrypt) {
			return (bitlen + 7) / 8;
		}
		return (bitlen + 7) / 8 - 1;
	}

	public final BigInteger prepareInput(byte[] in, int inOff, int inLen) {
		if (inLen > getInputLimit() + 1) {
			throw new CryptoException("input too large for RSA cipher.");
		}
		// Encryption still accepts one byte above the limit; the modulus comparison below then
		// rejects values that are too large.
		if (inLen == getInputLimit() + 1 && !encrypt) {
			throw new CryptoException("input too large for RSA cipher.");
		}
		byte[] block;
		if (inOff != 0 || inLen != in.length) {
			block = new byte[inLen];
			System.arraycopy(in, inOff, block, 0, inLen);
		} else {
			block = in;
		}
		BigInteger reg = new BigInteger(1, block);
		if (reg.compareTo(key.getModulus()) >= 0) {
			throw new CryptoException("input too large for RSA cipher.");
		}
		return reg;
	}

	public final byte[] formatOutput(BigInteger output) {
		byte[] array = output.toByteArray();
		if (encrypt) {
			// toByteArray can add a leading sign byte or return fewer bytes; for encryption the
			// result is trimmed or left-padded with zeros to exactly the output limit, e.g. 127
			// bytes become 128.
			if (array[0] == 0 && array.length > getOutputLimit()) {
				byte[] array_ = new byte[array.length - 1];
				System.arraycopy(array, 1, array_, 0, array_.length);
				return array_;
			}
			if (array.length < getOutputLimit()) {
				byte[] array_ = new byte[getOutputLimit()];
				System.arraycopy(array, 0, array_, array_.length - array.length, array.length);
				return array_;
			}
		} else if (array[0] == 0) {
			byte[] array_ = new byte[array.length - 1];
			System.arraycopy(array, 1, array_, 0, array_.length);
			return array_;
		}
		return array;
	}

	public final BigInteger processBlock(BigInteger input) {
		if (key instanceof CrtKey) {
			CrtKey crtkey = (CrtKey) key;
			// Garner's recombination: the two half-size exponentiations mod p and q are combined
			// as h*q + mQ, where h = (mP - mQ) * coefficient mod p.
			BigInteger mP = input.mod(crtkey.getP()).modPow(crtkey.getExponentP(), crtkey.getP());
			BigInteger mQ = input.mod(crtkey.getQ()).modPow(crtkey.getExponentQ(), crtkey.getQ());
			BigInteger h = mP.subtract(mQ).multiply(crtkey.getCoefficient()).mod(crtkey.getP());
			return h.multiply(crtkey.getQ()).add(mQ);
		}
		return input.modPow(key.getExponent(), key.getModulus());
	}

}
