/*
 * Holds the user-facing network, UI and message texts as public static strings with built-in
 * defaults. When the class is initialized, it replaces them with strings read in a fixed order
 * from a bundled resource. If the resource is missing, every default stays. If reading stops with
 * an exception, the texts read before it keep their new values and the rest keep their defaults.
 * Other code reads the fields directly.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public class AdTexts {
	// Network
	public static String connectingText = "Connecting...";
    public static String sendingText = "Sending...";
    public static String responseText = "Response: ";
    public static String downloadingText = "Downloading";
    public static String redirectingText = "Redirecting";

    // UI
    public static String clickText = "Click";
    public static String gotoGameText = "Goto Game";
    public static String exitText = "Exit";
    public static String continueText = "Continue";
    public static String loadingText = "Loading";
    public static String loadingGameText = "Loading Game";
    public static String errorText = "Error";
    public static String startText = "Start";
    public static String loginText = "Login";
    public static String communityText = "Community";
    public static String helpText = "Help";
    public static String infoText = "Info";
    public static String gameMenuText = "Game Menu";
    
    // Messages
    public static String startupErrorText = "Application cannot start because an exception was thrown.  ";
    public static String syncingText = "Syncing with server.  Please wait.";
    public static String loginSaveFailedText = "Failed to save login information.";
    public static String gotoGamePromptText = "Please press Goto Game to continue.";
    public static String networkAccessText = "Please allow network access.";

    
	static {
		InputStream dis = null;
		try {
			// The class is looked up by its literal name to reach the resource, so renaming the
			// class makes this throw ClassNotFoundException; the catch below prints it and no text
			// is replaced.
			dis = Class.forName("AdTexts").getResourceAsStream("/hovr/hovr.dat");
			if (dis != null) {
				DataInputStream reader = new DataInputStream(dis);
                
				// Each readUTF consumes one length-prefixed modified UTF-8 string, so the order of
				// these assignments must match the order of entries in the resource; inserting or
				// reordering one line shifts every later text onto the wrong field.
				connectingText = reader.readUTF();
				sendingText = reader.readUTF();
				responseText = reader.readUTF();
				downloadingText = reader.readUTF();
				redirectingText = reader.readUTF();
				clickText = reader.readUTF();
				gotoGameText = reader.readUTF();
				exitText = reader.readUTF();
				continueText = reader.readUTF();
				loadingText = reader.readUTF();
				loadingGameText = reader.readUTF();
				errorText = reader.readUTF();
				startText = reader.readUTF();
				loginText = reader.readUTF();
				communityText = reader.readUTF();
				helpText = reader.readUTF();
				infoText = reader.readUTF();
				gameMenuText = reader.readUTF();

				startupErrorText = reader.readUTF();
                syncingText = reader.readUTF();
                // this entry is not used
                reader.readUTF();
                loginSaveFailedText = reader.readUTF();
                gotoGamePromptText = reader.readUTF();
                networkAccessText = reader.readUTF();
			}
		} catch (Exception e) {
			// texts not read keep their defaults
			System.out.println(e);
		} finally {
			IoUtil.closeStream(dis);
        }
	}
}
