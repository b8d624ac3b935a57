/*
 * Adds its command to the controller when a load succeeds, reports the exception on error, and
 * ignores cancel.
 */
import javax.microedition.lcdui.Command;

final class CommandBinding implements LoadCallback {
    private final AdController owner;
    private final Command command;

    public CommandBinding(AdController owner, Command command) {
        this.owner = owner;
        this.command = command;
    }

    public final void onSuccess() {
        owner.addCommand(command);
    }

    public final void onCancel() {
    }

    public final void onError(Exception e) {
        owner.reportError(e);
    }
}
