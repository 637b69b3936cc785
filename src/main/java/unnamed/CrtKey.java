/*
 * Keeps the five CRT values exactly as passed, next to the modulus and private exponent held by
 * RsaKey; each getter returns one field unchanged, and nothing checks that the values agree.
 */
package unnamed;

import java.math.BigInteger;

/**
 * RsaKey subtype holding a private key's CRT factors (p, q, dP, dQ, qInv).
 */
public final class CrtKey extends RsaKey {
	private BigInteger p;
	private BigInteger q;
	private BigInteger dP;
	private BigInteger dQ;
	private BigInteger qInv;

	public CrtKey(BigInteger modulus, BigInteger privateExponent, BigInteger p, BigInteger q, BigInteger dP, BigInteger dQ, BigInteger qInv) {
		// RsaKey does not store the private flag.
		super(true, modulus, privateExponent);
		this.p = p;
		this.q = q;
		this.dP = dP;
		this.dQ = dQ;
		this.qInv = qInv;
	}

	public final BigInteger getP() {
		return p;
	}

	public final BigInteger getQ() {
		return q;
	}

	public final BigInteger getExponentP() {
		return dP;
	}

	public final BigInteger getExponentQ() {
		return dQ;
	}

	public final BigInteger getCoefficient() {
		return qInv;
	}
}
