/*
 * Writes known bytes through CompressingOutputStream into memory, decrypts them block by block
 * with a CbcBlockCipher over DefaultCodec, and strips the trailing padding bytes, each equal to
 * the padding count. Each round trip checks both the encrypted length and the recovered bytes. A
 * last test gives a sink whose write(int) always throws and expects IOException.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;

/** What the score upload writes, after finish(), decrypts back to the bytes written. */
public class CompressingOutputStreamTest {

	private static byte[] roundTrip(byte[] plain, int expectedLength) throws Exception {
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		CompressingOutputStream stream = new CompressingOutputStream(sink);
		// the first byte goes through write(int), the rest through write(byte[], int, int)
		stream.write(plain[0]);
		new DataOutputStream(stream).write(plain, 1, plain.length - 1);
		stream.finish();
		byte[] encrypted = sink.toByteArray();
		assertEquals(expectedLength, encrypted.length);

		CbcBlockCipher cipher = new CbcBlockCipher(new DefaultCodec());
		// false selects decryption.
		cipher.setActive(false);
		byte[] decrypted = new byte[encrypted.length];
		for (int offset = 0; offset < encrypted.length; offset += cipher.getSize()) {
			cipher.transform(encrypted, offset, decrypted, offset);
		}
		// The last byte gives the pad count; every one of that many trailing bytes must equal it
		// before they are cut off.
		int padding = decrypted[decrypted.length - 1];
		for (int i = decrypted.length - padding; i < decrypted.length; i++) {
			assertEquals(padding, decrypted[i]);
		}
		byte[] result = new byte[decrypted.length - padding];
		System.arraycopy(decrypted, 0, result, 0, result.length);
		return result;
	}

	private static byte[] bytes(int length) {
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++) {
			data[i] = (byte) (i * 37 + 11);
		}
		return data;
	}

	@Test
	public void wholeBlocksGainAFullBlockOfPadding() throws Exception {
		byte[] plain = bytes(32);
		// 32 bytes are two whole 16-byte blocks, so a third block of padding makes 48.
		assertArrayEquals(plain, roundTrip(plain, 48));
	}

	@Test
	public void aPartBlockIsPaddedToTheBlockSize() throws Exception {
		byte[] plain = bytes(21);
		// 21 bytes plus 11 bytes of padding fill two blocks, 32 bytes.
		assertArrayEquals(plain, roundTrip(plain, 32));
	}

	@Test(expected = IOException.class)
	public void aSinkFailingOnTheLastBlockFailsFinish() throws Exception {
		// The test passes if any call throws IOException; 5 bytes are less than one block.
		CompressingOutputStream stream = new CompressingOutputStream(new OutputStream() {
			public void write(int value) throws IOException {
				throw new IOException("the connection is gone");
			}
		});
		stream.write(bytes(5), 0, 5);
		stream.finish();
	}
}
