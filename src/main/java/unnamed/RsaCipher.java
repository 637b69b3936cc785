package unnamed;

public final class RsaCipher {
	private RsaEngine rsaEngine;
	public final void initialise(boolean x, FlagOptions keyParams) {
		if (rsaEngine==null) rsaEngine=new RsaEngine();
		rsaEngine.init(x, keyParams);
	}
	/**
	 * Throws IllegalStateException until initialise has created the engine.
	 */
	public final byte[] process(byte[] input, int offset, int length) {
		if (rsaEngine!=null) return rsaEngine.formatOutput(rsaEngine.processBlock(rsaEngine.prepareInput(input, offset, length)));
		throw new IllegalStateException("RSA engine not initialised");
	}
}
