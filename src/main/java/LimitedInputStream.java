import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream wrapper
 * <p>
 * Instances of this class prevent a reader of this stream from reading
 * beyond a pre-defined number of bytes in a stream.
 * </p>
 *
 */
final class LimitedInputStream
extends InputStream
{
	private final InputStream source;
	private int bytesRead;
	private final int length;

	public LimitedInputStream(InputStream source, long length)
	{
		this.source = source;
		// The limit is truncated to an int, so streams longer than Integer.MAX_VALUE are limited
		// to the truncated value.
		this.length = (int) length;
	}

	public final int read()
		throws IOException
	{
		if (this.bytesRead >= this.length)
		{
			return -1;
		}

		int value = this.source.read();
		this.bytesRead++;
		return value;
	}

	public final int read(byte[] buffer, int offset, int length)
		throws IOException
	{
		int value;
		if (this.bytesRead >= this.length)
		{
			return -1;
		}

		// Clamps the request to the bytes left, so the source is never asked for data past the
		// limit.
		if (this.bytesRead + length >= this.length)
		{
			length = this.length - this.bytesRead;
		}
		value = this.source.read(buffer, offset, length);
		if (value > 0)
		{
			this.bytesRead += value;
		}
		return value;
	}

	public final long skip(long n)
		throws IOException
	{
		// Skipping is clamped the same way, so a skip never moves past the limit.
		if (n + this.bytesRead > this.length)
		{
			n = this.length - this.bytesRead;
		}
		long skipped = this.source.skip(n);
		this.bytesRead += skipped;
		return skipped;
	}
}
