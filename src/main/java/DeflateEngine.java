/**
 * Despite its name, a buffered block cipher over a BlockCodec. Input is gathered into blocks; a
 * full block is held until more input comes, and flush pads what is held with PKCS#7 padding.
 */
final class DeflateEngine {

	private final BlockCodec codec;
	private final byte[] block;
	/** the number of bytes held in block */
	private int held;

	DeflateEngine(BlockCodec codec) {
		this.codec = codec;
		this.block = new byte[codec.getSize()];
	}

	/** Sets the codec active for encrypting (true) or decrypting, and drops any bytes held. */
	void setEncoding(boolean encrypting) {
		codec.setActive(encrypting);
		held = 0;
	}

	int getSize() {
		return block.length;
	}

	/** The room that the next transform of length bytes may need in its output. */
	int estimateSize(int length) {
		int total = held + length;
		// Rounds down to whole blocks. With 16-byte blocks, 5 held plus 30 new gives 35, which
		// rounds down to 32.
		return total - total % block.length;
	}

	int transform(byte value, byte[] output, int outputOffset) {
		return transform(new byte[] { value }, 0, 1, output, outputOffset);
	}

	/** Writes out every block that more input follows, keeps the rest, and returns the count written. */
	int transform(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) {
		int written = 0;
		while (length > 0) {
			// A full block is written only once more input arrives, so flush always has bytes left
			// to pad.
			if (held == block.length) {
				written += codec.transform(block, 0, output, outputOffset + written);
				held = 0;
			}
			int count = Math.min(block.length - held, length);
			System.arraycopy(input, inputOffset, block, held, count);
			held += count;
			inputOffset += count;
			length -= count;
		}
		return written;
	}

	/**
	 * Pads the bytes held and writes them out, then resets the codec. With a full block held that
	 * is two blocks.
	 */
	int flush(byte[] output, int outputOffset) {
		int written = 0;
		// A block that is exactly full means the data ends on a block boundary, so a whole extra
		// block of padding follows.
		if (held == block.length) {
			written = codec.transform(block, 0, output, outputOffset);
			held = 0;
		}
		// With 11 bytes held in a 16-byte block, this appends five bytes of value 5; with none
		// held, it writes 16 bytes of value 16.
		byte padding = (byte) (block.length - held);
		while (held < block.length) {
			block[held++] = padding;
		}
		written += codec.transform(block, 0, output, outputOffset + written);
		held = 0;
		codec.reset();
		return written;
	}
}
