/*
 * Wraps an RsaEngine. initialise creates it once and rekeys it, and process prepares, runs and
 * formats one block, throwing until initialised.
 */
package unnamed;

public final class RsaCipher {
	private RsaEngine rsaEngine;
	public final void initialise(boolean encrypt, KeyParameters keyParams) {
		if (rsaEngine==null) rsaEngine=new RsaEngine();
		rsaEngine.init(encrypt, keyParams);
	}
	public final byte[] process(byte[] input, int offset, int length) {
		if (rsaEngine!=null) return rsaEngine.formatOutput(rsaEngine.processBlock(rsaEngine.prepareInput(input, offset, length)));
		throw new IllegalStateException("RSA engine not initialised");
	}
}
