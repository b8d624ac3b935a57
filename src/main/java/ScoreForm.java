import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Form;

/**
 * Extension of J2ME <code>Form</code> with support for sending score.
 */
public class ScoreForm extends Form
{
	/* Score download parameters. */
	/** Number of scores in download. */
	private static final int ScoreCount = 10;

	/** Whether the upload session has been initialised. */
	private boolean sessionStarted;

	/** Uploading (TRUE), or downloading (FALSE) scores. */
	private boolean uploading;

	/** Score to send. */
	private int score;

	/** GameID to send score to. */
	protected String gameId;

	/** NonceA */
	private byte[] nonceA = new byte[16];

	/** NonceB */
	private byte[] nonceB = new byte[16];

	/** Session ID */
	private String sessionId;

	/** Cache Token */
	private String cacheToken;

	/** Downloaded names. */
	public String[] names;

	/** Downloaded scores. */
	public int[] scores;

	/** Downloaded token. */
	public String serverToken;

	/** Downloaded message. */
	public String serverMessage;

	/** Constructor */
	public ScoreForm()
	{
		super("Scores");

		/* Read the cached ad token, if any */
        javax.microedition.rms.RecordStore recordStore = null;
        try
        {
            // false means the store is not created. When it is missing, cacheToken stays null and
            // is sent as an empty string.
            recordStore = javax.microedition.rms.RecordStore.openRecordStore("AdCacheTOC", false);
            this.cacheToken = new String(recordStore.getRecord(2));
            // Result unused. If record 3 is missing, the exception comes after cacheToken is set,
            // so the token is kept.
            new String(recordStore.getRecord(3));
        }
        catch (Exception ex)
        {
            // No saved token exists.
        }
        finally
        {
            if (recordStore != null)
            {
                try
                {
					recordStore.closeRecordStore();
				}
                catch (Exception e)
                {
				}
            }
        }
	}

	/**
	 * Submit a high score.
	 * 
	 * @param server
	 *            Server address.
	 * @param gameId
	 *            GameID for service authentication and scoring.
	 * @param score
	 *            Score to send.
	 */
	public final void submitScore(String server, String gameId, int score) throws Exception
	{
		if (server == null)
		{
			throw new IllegalArgumentException("Server cannot be null.");
		}

		if (gameId == null)
		{
			throw new IllegalArgumentException("GameID cannot be null.");
		}

		/* Save session information. */
		this.gameId = gameId;
		this.score = score;

		/* Set state to Init session. */
		this.sessionStarted = false;
		// An upload is two requests on the same form. The first fills sessionId and both nonces,
		// which the second sends back, so the order cannot change.
		this.uploading = true;

		/* Start session. */
		sendRequest(server + "UploadScoreInit.ashx", this);

		/* Upload the high score. */
		sendRequest(server + "UploadScore.ashx", this);
	}

	/**
	 * Download high scores from the server.
	 * 
	 * @param server
	 *            Server address.
	 * @param gameId
	 *            GameID for service authentication and scoring.
	 */
	public final void downloadScores(String server, String gameId) throws Exception
	{
		if (server == null)
		{
			throw new IllegalArgumentException("Server cannot be null.");
		}

		if (gameId == null)
		{
			throw new IllegalArgumentException("GameID cannot be null.");
		}

		/* Save session information. */
		this.gameId = gameId;

		/* Set state to Init session. */
		this.sessionStarted = false;
		// A download is a single request with no session step.
		this.uploading = false;

		/* Send request. */
		sendRequest(server + "DownloadScore.ashx", this);
	}

	/**
	 * Process the incoming server response.
	 * 
	 * @param httpStatus
	 *            HTTP Status.
	 * @param httpStatusText
	 *            HTTP Status Text Description.
	 * @param responseType
	 *            ContentType from the HTTP Response.
	 * @param szHttpContent
	 *            HTTP Response Stream.
	 */
	private void handleResponse(int httpStatus, String httpStatusText,
			String responseType, InputStream szHttpContent) throws Exception
	{
		// readChar reads two bytes big-endian, matching the writeChar calls used to build the
		// request.
		DataInputStream httpContent = new DataInputStream(szHttpContent);

		/* Sanity check the response. */
		if (httpStatus != HttpConnection.HTTP_OK)
		{
			throw new Exception("Http connection error (" + httpStatus
					+ " " + httpStatusText + ")");
		}

		// A text/plain body is taken as a server error message and thrown as the exception text.
		if (responseType != null
				&& responseType.indexOf("text/plain") >= 0)
		{
			byte[] buffer = new byte[128];
			int read = 0;
			int sz;

			while ((sz = szHttpContent.read(buffer, read, buffer.length - read)) != -1)
			{
				read += sz;
				// The buffer doubles each time it fills: 128, 256, 512 and so on.
				if (read == buffer.length)
				{
					byte[] tmp = new byte[buffer.length << 1];
					System.arraycopy(buffer, 0, tmp, 0, buffer.length);
					buffer = tmp;
				}
			}

			// The bytes are decoded with the platform default encoding.
			String szResult = new String(buffer, 0, read);

			throw new Exception(szResult);
		}

		/* Initialise the session. */
		if (uploading)
		{
			if (!sessionStarted)
			{
				// Flipped before the reply is checked. sendRequest reads this flag to choose the
				// body of the next request.
				sessionStarted = true;

				/* Check the magic. */
				if (httpContent.readChar() == 'S')
				{
					if (httpContent.readChar() == 'U')
					{
						if (httpContent.readChar() == 'I')
						{
							if (httpContent.readChar() == 'R')
							{
								if (httpContent.readChar() == 'E')
								{
									if (httpContent.readChar() == 'S')
									{
										// Expected reply: magic SUIRES1, session ID as UTF, then
										// 16 bytes of nonceA and 16 of nonceB. readFully throws
										// EOFException on a short body.
										if (httpContent.readChar() == '1')
										{

											/* Retrieve Session ID. */
											sessionId = httpContent
													.readUTF();

											/* Retrieve nonce. */
											httpContent.readFully(nonceA);
											httpContent.readFully(nonceB);

											return;
										}
									}
								}
							}
						}
					}
				}

				// Any mismatch in the seven magic characters ends here.
				throw new Exception("Failed to save score.");
			}
			else
			{
				/* Verify the server response. */
				if (httpContent.readChar() == 'S')
				{
					if (httpContent.readChar() == 'U')
					{
						if (httpContent.readChar() == 'R')
						{
							if (httpContent.readChar() == 'E')
							{
								if (httpContent.readChar() == 'S')
								{
									if (httpContent.readChar() == '1')
									{
										/* Retrieve tokens. */
										serverToken = httpContent.readUTF();
										// Reply layout is SURES1, token, message, then an int that
										// is read and dropped.
										serverMessage = httpContent
												.readUTF();
										/* Read past the HiScore */
										httpContent.readInt();

										/* Success, return. */
										return;
									}
								}
							}
						}
					}
				}
				throw new Exception("Failed to save score.");
			}
		}

		/* Verify the response header. */
		if (httpContent.readChar() == 'S'
				&& httpContent.readChar() == 'D'
				&& httpContent.readChar() == 'R'
				&& httpContent.readChar() == 'E'
				&& httpContent.readChar() == 'S'
				&& httpContent.readChar() == '1')
		{
			/* Read the scores. */
			names = new String[ScoreCount];
			// Exactly 10 entries are expected. A shorter body throws EOFException from readUTF or
			// readInt.
			scores = new int[ScoreCount];

			for (int i = 0; i < ScoreCount; i++)
			{
				names[i] = httpContent.readUTF();
				scores[i] = httpContent.readInt();
			}
		}
		else
		{
			throw new Exception("Failed to download score.");
		}
	}

	/** Writes the client time, display size and platform properties. */
	private void writeClientState(DataOutputStream httpContent) throws IOException
	{
		/* Send message time. */
		httpContent.writeLong(new java.util.Date().getTime());

		/* Send display information. */
		httpContent.writeInt(getWidth());
		// This is the size of this Form, not of the game canvas.
		httpContent.writeInt(getHeight());

		/* Send J2ME Environment Information. */
		writeProperty(httpContent, "microedition.configuration");
		writeProperty(httpContent, "microedition.profiles");
		writeProperty(httpContent, "microedition.encoding");
		writeProperty(httpContent, "microedition.jtwi.version");
		writeProperty(httpContent, "microedition.locale");
	}

	private static void writeProperty(DataOutputStream httpContent,
			String property) throws IOException
	{
		String value = null;
		try
		{
			value = System.getProperty(property);
		}
		catch (Exception x)
		{
		}
		// A missing property, or one whose read throws, is sent as an empty string, so the field
		// count stays fixed.
		if (value == null)
		{
			httpContent.writeUTF("");
		}
		else
		{
			httpContent.writeUTF(value);
		}
	}

	/**
	 * Send an HTTP Request to the given URL and process the response.
	 * 
	 * @param szUrl
	 *            URL to the Server.
	 * @param form
	 *            Form holding the request state and receiving the response.
	 */
	private static void sendRequest(String szUrl, ScoreForm form) throws Exception
	{
		/* Httpconnection object. */
		HttpConnection connection = null;

		/* HTTP Input Stream. */
		InputStream httpContent = null;

		/* Output stream. */
		OutputStream httpOutput = null;

		/* New Location. */
		String location = null;

		/* Request method. */
		String method = "POST";
		try
		{
			/* Open http connection. */
			connection = (HttpConnection) Connector.open(szUrl,
					Connector.READ_WRITE, true);

			/* Connect using POST. */
			connection.setRequestMethod(method);

			/* Set Content-Type. */
			connection.setRequestProperty("Content-Type",
					"application/octet-stream");

			/* Open the output stream */
			httpOutput = connection.openOutputStream();

			/* Write request content. */
			if (form.uploading)
			{
				// Only uploads are encrypted. The download request is written raw.
				CompressingOutputStream encryptedStream = new CompressingOutputStream(
						httpOutput);
				DataOutputStream requestData = new DataOutputStream(
						encryptedStream);

				/* Initialise the session. */
				if (!form.sessionStarted)
				{

					/* Set magic. */
					requestData.writeChar('S');
					requestData.writeChar('U');
					requestData.writeChar('I');
					requestData.writeChar('R');
					requestData.writeChar('E');
					requestData.writeChar('Q');
					requestData.writeChar('1');
					// A fresh random int is written into each request.
					requestData.writeInt(new java.util.Random().nextInt());

					/* Send client information */
					form.writeClientState(requestData);
				}
				else
				{
					/* Upload the score. */

					/* Set magic. */
					requestData.writeChar('S');
					requestData.writeChar('U');
					requestData.writeChar('R');
					requestData.writeChar('E');
					requestData.writeChar('Q');
					requestData.writeChar('1');
					requestData.writeInt(new java.util.Random().nextInt());

					/* Send session details. */
					requestData.write(form.nonceA);
					requestData.writeUTF(form.sessionId);
					requestData.writeUTF(form.gameId);
					if (form.cacheToken != null)
					{
						requestData.writeUTF(form.cacheToken);
					}
					else
					{
						requestData.writeUTF("");
					}

					/* Send score. */
					requestData.writeInt(form.score);

					/* Send nonce. */
					requestData.write(form.nonceB);

					/* Send client information */
					form.writeClientState(requestData);
				}

				// Must run before getResponseCode, which sends the request, so the encrypted data
				// is complete.
				encryptedStream.finish();
			}
			else
			{
				/* Download scores. */

				DataOutputStream requestData = new DataOutputStream(
						httpOutput);

				/* Set magic. */
				requestData.writeChar('S');
				requestData.writeChar('D');
				requestData.writeChar('R');
				requestData.writeChar('E');
				requestData.writeChar('Q');
				requestData.writeChar('1');

				/* Send GameID. */
				requestData.writeUTF(form.gameId);

				/* Send client details. */
				form.writeClientState(requestData);
			}

			/* Retrieve the http status. */
			int httpStatus = connection.getResponseCode();
			String responseType = null;
			String httpStatusText = connection.getResponseMessage();
			long length = connection.getLength();

			/* Handle the returned data or error. */
			switch (httpStatus)
			{

			// The location is only recorded here. The request is reissued after the finally block
			// closes this connection.
			case HttpConnection.HTTP_TEMP_REDIRECT:
			case HttpConnection.HTTP_MOVED_TEMP:
			case HttpConnection.HTTP_MOVED_PERM:
				/* New location. */
				location = connection.getHeaderField("Location");

				/* Throw error if missing. */
				if (location == null)
				{
					throw new Exception("Location Missing");
				}

				/* Otherwise break out and redirect. */
				break;
			// Status 100: the body carries the real status line and headers, which are parsed by
			// hand below.
			case 100:

				/* Wrap the content stream as required. */
				httpContent = new LimitedInputStream(connection
						.openInputStream(), length);

				/* Interim response: the body carries the real status line and headers. */
				InputStreamReader sz = new InputStreamReader(
						httpContent);
				int ch;
				Hashtable headers = new Hashtable();
				StringBuffer line = new StringBuffer(50);
				boolean firstLine = true;
				httpStatus = 100;
				httpStatusText = "";

				while ((ch = sz.read()) != -1)
				{
					// Lines end at '\n' and a trailing '\r' stays in the line. A length of 1 or
					// less, such as a bare "\r", marks the end of the headers.
					if (ch == '\n')
					{
						if (line.length() > 1)
						{
							String szHdr = line.toString();
							if (firstLine)
							{
								firstLine = false;
								line.setLength(0);
								// For "HTTP/1.1 200 OK", the text between the first two spaces is
								// the code and the rest is the status text.
								int start = szHdr.indexOf(' ');
								int end = szHdr.indexOf(' ', start + 1);
								try
								{
									httpStatus = Integer.parseInt(szHdr
											.substring(start + 1, end));
									httpStatusText = szHdr
											.substring(end + 1);
								}
								catch (Exception x)
								{
									throw new IOException("Invalid HTTP Status");
								}
							}
							else
							{
								line.setLength(0);
								int sep = szHdr.indexOf(':');
								if (sep > 0)
								{
									headers.put(szHdr.substring(0, sep)
											.trim(), szHdr.substring(
											sep + 1).trim());
								}
							}
						}
						else
						{
							break;
						}
					}
					else
					{
						line.append((char) ch);
					}
				}

				/* Retrieve content length. */
				String contentLength = (String) headers
						.get("Content-Length");

				if (contentLength != null)
				{
					long expected;
					try
					{
						expected = Long.parseLong(contentLength);
					}
					catch (Exception x)
					{
						throw new Exception("Content-Length invalid");
					}
					// Narrows the already limited stream to the declared body length.
					httpContent = new LimitedInputStream(httpContent,
							expected);
				}

				responseType = resolveContentType(connection,
						headers);

				form.handleResponse(httpStatus, httpStatusText,
						responseType, httpContent);
				break;
			default:
				/* Wrap the content stream as required. */
				httpContent = new LimitedInputStream(connection
						.openInputStream(), length);
				responseType = resolveContentType(connection, null);
				form.handleResponse(httpStatus, httpStatusText,
						responseType, httpContent);
			}
		}
		finally
		{
			/* Close all objects. */
			try
			{
				// Each close is guarded on its own, so a null or failing stream does not skip the
				// others.
				httpOutput.close();
			}
			catch (Exception x)
			{
			}
			try
			{
				httpContent.close();
			}
			catch (Exception x)
			{
			}
			try
			{
				connection.close();
			}
			catch (Exception x)
			{
			}
		}

		/* Redirect */
		if (location != null)
		{
			// Same form and state, so the same request body is built again for the new location.
			sendRequest(location, form);
		}
	}

	/**
	 * Content type of the response, preferring Real-Content-Type over
	 * Content-Type.
	 */
	private static String resolveContentType(HttpConnection connection,
			Hashtable headers)
	{
		if (headers != null)
		{
			// Header names are looked up with exact case.
			String realType = (String) headers.get("Real-Content-Type");
			if (realType != null)
			{
				return realType;
			}
			String type = (String) headers.get("Content-Type");
			if (type != null)
			{
				return type;
			}
		}
		try
		{
			String headerField = connection.getHeaderField("Real-Content-Type");
			if (headerField != null)
			{
				return headerField;
			}
		}
		catch (IOException x)
		{
		}
		// Falls back to the connection's own Content-Type.
		return connection.getType();
	}
}
