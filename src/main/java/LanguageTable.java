/*
 * Loads key = "value" pairs from a UTF-16LE text resource into two parallel static vectors and
 * looks texts up by key. init must run before translate can find anything. It reads two bytes per
 * character, joins them into lines, turns a backslash followed by n into a line break, and for
 * each line holding an equals sign stores the trimmed key and the value with its first and last
 * character removed.
 */
import java.io.DataInputStream;
import java.util.Vector;

public final class LanguageTable {

    private static Vector keys = new Vector();
    private static Vector values = new Vector();

    public static void init() {
        DataInputStream stream = null;
        try {
            String path="/res/language.txt";
            stream = new DataInputStream(path.getClass().getResourceAsStream(path));
            // the file must start with a UTF-16LE byte order mark
            if(stream.readUnsignedShort() == 65534) {
                boolean finished = false;

                while(!finished) {
                    boolean readingLine = true;
                    String line = "";
                    Character previous = null;

                    // A line ends only on a carriage return followed by a line feed; a lone line
                    // feed is dropped from the text but does not end the line.
                    while(readingLine) {
                        try {
                            // one UTF-16LE character
                            Character current = new Character((char)(stream.readUnsignedByte() + (stream.readUnsignedByte() << 8)));
                            if(previous == null) {
                                previous = current;
                            }

                            if(current.charValue() == '\n' || current.charValue() == '\r') {
                                // line ends are not part of the line
                            } else if(current.charValue() == 'n' && line.length() > 0 && line.charAt(line.length() - 1) == '\\') {
                                // an escaped "\n" becomes a real line break
                                line = line.substring(0, line.length() - 1);
                                line = line + "\n";
                            } else {
                                line = line + current;
                            }

                            if(current.charValue() == '\n' && previous.charValue() == '\r') {
                                readingLine = false;
                            }

                            previous = current;
                        } catch (Exception e) {
                            // The end of the stream ends both loops; the partly read last line is
                            // still stored below.
                            readingLine = false;
                            finished = true;
                        }
                    }

                    if(line != null) {
                        String text = line.trim();
                        if(!text.equals("") && text.indexOf("=") >= 0) {
                            String key = text.substring(0, text.indexOf("=")).trim();
                            // the value is written between quotes
                            text = text.substring(text.indexOf("=") + 1, text.length()).trim();
                            // Strips the surrounding quotes, so title = "Hello" gives key title
                            // and value Hello. A value shorter than two characters makes substring
                            // throw, which stops the whole load through the outer catch while
                            // keeping the entries read so far.
                            text = text.substring(1, text.length() - 1);
                            keys.addElement(key);
                            values.addElement(text);
                        }
                    }
                }

            }
        } catch (Exception e) {
        } finally {
            IoUtil.closeStream(stream);
        }
    }

    /**
     * Keys are compared in load order, so a duplicate key yields its first value; an unknown key
     * comes back unchanged as its own text.
     */
    public static String translate(String key) {
        int size = keys.size();
        for(int i = 0; i < size; ++i) {
            if(keys.elementAt(i).equals(key)) {
                return (String)values.elementAt(i);
            }
        }

        return key;
    }
}
