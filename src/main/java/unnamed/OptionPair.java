package unnamed;

import java.math.BigInteger;

/**
 * An RSA key: its modulus and exponent, returned by getFirst and getSecond as passed.
 */
public class OptionPair extends FlagOptions
{
	private BigInteger first;
	private BigInteger second;

	public OptionPair(boolean flag, BigInteger first, BigInteger second)
	{
		super(false);
		this.first = first;
		this.second = second;
	}

	
	public final BigInteger getFirst()
	{
		return first;
	}

	
	public final BigInteger getSecond()
	{
		return second;
	}
}
