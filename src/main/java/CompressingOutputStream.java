import java.io.IOException;
import java.io.OutputStream;

public final class CompressingOutputStream
extends OutputStream
{
	private DeflateEngine encoder = null;
	private OutputStream sink = null;

	public CompressingOutputStream(OutputStream imZeZink)
	{
		this(imZeZink, new DefaultCodec());
	}

	private CompressingOutputStream(OutputStream imZeZink, BlockCodec codec)
	{
		this.sink = imZeZink;
		this.encoder = new DeflateEngine(new CbcBlockCipher(codec));
		this.encoder.setEncoding(true);
	}

	public final void write(int value) throws IOException
	{
		// Each output buffer is sized by estimateSize, and only the count that transform reports
		// is written to the sink.
		byte[] result = new byte[this.encoder.estimateSize(1)];
		this.sink.write(result, 0, this.encoder.transform((byte)value, result, 0));
	}

	public final void write(byte[] value, int offset, int length) throws IOException
	{
		byte[] result = new byte[this.encoder.estimateSize(length)];
		this.sink.write(result, 0, this.encoder.transform(value, offset, length, result, 0));
	}

	public final void close() throws IOException
	{
		super.close();
	}

	/**
	 * This must be called to emit whatever the encoder still holds. close neither calls it nor
	 * closes the sink. An error during the flush is thrown to the caller.
	 */
	public final void finish() throws IOException
	{
		byte[] result = new byte[this.encoder.getSize() * 2];
		this.sink.write(result, 0, this.encoder.flush(result, 0));
	}
}
