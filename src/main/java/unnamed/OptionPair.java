package unnamed;

/**
 * Groups two options, returned by getFirst and getSecond as passed.
 */
public class OptionPair extends FlagOptions
{
	private Option first;
	private Option second;

	public OptionPair(boolean flag, Option first, Option second)
	{
		super(false);
		this.first = first;
		this.second = second;
	}

	
	public final Option getFirst()
	{
		return first;
	}

	
	public final Option getSecond()
	{
		return second;
	}
}
