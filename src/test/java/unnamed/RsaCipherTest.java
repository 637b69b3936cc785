/*
 * Checks RsaCipher on a fresh key made from two random 256-bit primes. Text encrypted with the
 * public exponent must come back through modPow with the private exponent. It must also come back
 * through RsaCipher in decrypt mode, with either a CRT key or the plain private key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.junit.Test;

public class RsaCipherTest {
	private static final BigInteger E = BigInteger.valueOf(65537);
	private final BigInteger p = BigInteger.probablePrime(256, new SecureRandom());
	private final BigInteger q = BigInteger.probablePrime(256, new SecureRandom());
	private final BigInteger n = p.multiply(q);
	/**
	 * modInverse throws ArithmeticException in the rare case that 65537 shares a factor with
	 * (p-1)(q-1).
	 */
	private final BigInteger d = E.modInverse(p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE)));

	/** Keyed as ReaderThread keys it on "KEY <modulus>". */
	private RsaCipher keyedCipher() {
		RsaCipher cipher = new RsaCipher();
		cipher.initialise(true, new RsaKey(false, n, E));
		return cipher;
	}

	@Test
	public void authTextDecryptsWithThePrivateExponent() throws Exception {
		byte[] plain = "AUTH1.0.0 alice secret".getBytes("UTF-8");
		byte[] sealed = keyedCipher().process(plain, 0, plain.length);
		// The product of two 256-bit primes has 511 or 512 bits, so each sealed block is 64 bytes.
		assertEquals(64, sealed.length);
		// The signum 1 reads the block as unsigned, so a leading byte above 0x7f does not make it
		// negative.
		byte[] opened = new BigInteger(1, sealed).modPow(d, n).toByteArray();
		assertEquals("AUTH1.0.0 alice secret", new String(opened, "UTF-8"));
	}

	@Test(expected = CryptoException.class)
	public void inputLargerThanTheKeyIsRefused() {
		// 65 bytes with a nonzero first byte form a number larger than any 64-byte modulus.
		byte[] plain = new byte[65];
		plain[0] = 1;
		keyedCipher().process(plain, 0, plain.length);
	}

	@Test
	public void decryptModeWithTheCrtKeyOpensWhatThePlainPrivateKeyOpens() throws Exception {
		byte[] sealed = keyedCipher().process("AUTH1.0.0 alice secret".getBytes("UTF-8"), 0, 22);
		BigInteger p1 = p.subtract(BigInteger.ONE), q1 = q.subtract(BigInteger.ONE);
		RsaCipher crt = new RsaCipher();
		crt.initialise(false, new CrtKey(n, d, p, q, d.mod(p1), d.mod(q1), q.modInverse(p)));
		RsaCipher plain = new RsaCipher();
		plain.initialise(false, new RsaKey(false, n, d));
		assertEquals("AUTH1.0.0 alice secret", new String(crt.process(sealed, 0, sealed.length), "UTF-8"));
		assertEquals("AUTH1.0.0 alice secret", new String(plain.process(sealed, 0, sealed.length), "UTF-8"));
	}

	@Test
	public void onlyTheBytesFromTheOffsetAreProcessed() throws Exception {
		byte[] framed = "ENC AUTH1.0.0 alice secret".getBytes("UTF-8");
		// Offset 4 skips "ENC ", and length 22 covers exactly the text after it.
		byte[] sealed = keyedCipher().process(framed, 4, 22);
		assertEquals("AUTH1.0.0 alice secret", new String(new BigInteger(1, sealed).modPow(d, n).toByteArray(), "UTF-8"));
	}
}
