/*
 * A Command that also carries a target, an extra string and a URI, with getters for them and for a
 * Runnable. Both public constructors chain to the private one, which passes name as the label, the
 * int called index as the command type and the int called type as the priority.
 */
import javax.microedition.lcdui.Command;

final class MenuCommand extends Command {
    private final String target;
    private final String extra;
    private final String uri;
    private final Runnable listener;

    public MenuCommand(String uri, String name, int type, int priority) {
        // Here type becomes the command type and priority the priority.
        this(null, type, priority, uri, null, name);
    }

    public MenuCommand(String target, int index, int type, String uri, String data, String name) {
        this(null, index, type, uri, data, name, null);
    }

    private MenuCommand(String target, int index, int type, String uri, String data, String name, Runnable callback) {
        super(name, index, type);
        this.target = target;
        this.uri = uri;
        this.extra = data;
        this.listener = null;
    }

    public final String getTarget() {
        return target;
    }

    public final String getExtra() {
        return extra;
    }

    public final String getUri() {
        return uri;
    }

    public final Runnable getListener() {
        return listener;
    }
}
