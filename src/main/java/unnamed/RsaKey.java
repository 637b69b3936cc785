package unnamed;

import java.math.BigInteger;

/**
 * An RSA key: its modulus and exponent, returned by getModulus and getExponent as passed.
 */
public class RsaKey extends KeyParameters
{
	private BigInteger modulus;
	private BigInteger exponent;

	public RsaKey(boolean privateKey, BigInteger first, BigInteger second)
	{
		super(false);
		this.modulus = first;
		this.exponent = second;
	}

	
	public final BigInteger getModulus()
	{
		return modulus;
	}

	
	public final BigInteger getExponent()
	{
		return exponent;
	}
}
