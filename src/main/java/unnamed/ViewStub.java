package unnamed;

/**
 * OptionPair subtype holding a private key's CRT factors (p, q, dP, dQ, qInv).
 */
public final class ViewStub extends OptionPair {
	private Option p;
	private Option q;
	private Option dP;
	private Option dQ;
	private Option qInv;

	public ViewStub(Option modulus, Option privateExponent, Option p, Option q, Option dP, Option dQ, Option qInv) {
		super(true, modulus, privateExponent);
		this.p = p;
		this.q = q;
		this.dP = dP;
		this.dQ = dQ;
		this.qInv = qInv;
	}

	public final Option getP() {
		return p;
	}

	public final Option getQ() {
		return q;
	}

	public final Option getExponentP() {
		return dP;
	}

	public final Option getExponentQ() {
		return dQ;
	}

	public final Option getCoefficient() {
		return qInv;
	}
}
