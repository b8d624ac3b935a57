/**
 * Runs execute, which is empty here and is overridden by subclasses, then reports success to the
 * listener or passes it the thrown exception; with no listener set, exceptions are silently
 * dropped.
 */
class ListenedTask implements Runnable {
    protected final AdController parent;
    private LoadCallback listener;

    public ListenedTask(AdController parent) {
        this.parent=parent;
    }

    public final void run() {
        try {
            this.execute();
            if(this.listener != null) {
                this.listener.onSuccess();
            }
        } catch (Exception e) {
            if(this.listener != null) {
                this.listener.onError(e);
                return;
            }
            return;
        }

    }

    protected void execute() {
    }

    public final void setListener(LoadCallback listener) {
        this.listener = listener;
    }
}
