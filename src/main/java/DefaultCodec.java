import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The block transform under CBC for the score upload: AES with a fixed 16-byte key, done by
 * BouncyCastle's AESEngine.
 */
final class DefaultCodec implements BlockCodec {

	private static final byte[] key = { 0x0e, 0x45, (byte) 0xe3, 0x3b, 0x5b, (byte) 0xAB, 0x34, (byte) 0xe7, 0x2f, 0x5D, (byte) 0x8a, 0x31, (byte) 0x9b, 0x64, 0x0d, (byte) 0xa6 };

	private final AESEngine engine = new AESEngine();

	/**
	 * Re-initialises the engine with the same key each time: true sets it to encrypt, false to
	 * decrypt.
	 */
	public void setActive(boolean encrypting) {
		engine.init(encrypting, new KeyParameter(key));
	}

	public int getSize() {
		// This is 16 for AES, so DeflateEngine works in 16-byte blocks.
		return engine.getBlockSize();
	}

	public int transform(byte[] input, int inputOffset, byte[] output, int outputOffset) {
		return engine.processBlock(input, inputOffset, output, outputOffset);
	}

	public void reset() {
		engine.reset();
	}
}
