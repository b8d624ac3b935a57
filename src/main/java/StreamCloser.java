/*
 * On its own thread, closes the connection, output and input held in its fields through NetUtil,
 * in that order.
 */
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

final class StreamCloser extends Thread
{
	HttpConnection connection;
	OutputStream output;
	InputStream input;

	public final void run()
	{
		NetUtil.closeConnection( connection );
		NetUtil.closeOutput( output );
		NetUtil.closeInput( input );
	}
}
