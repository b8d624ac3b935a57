/**
 * Wraps a LoadCallback so that each load outcome is first reported to the AdController and then
 * passed to the wrapped callback when one is set. When there is no wrapped callback, errors go to
 * the controller's reportError instead.
 */
final class ForwardingListener implements LoadCallback {

	private final AdController tracker;
	private final LoadCallback next;

	public ForwardingListener(AdController tracker, LoadCallback next) {
		this.tracker = tracker;
		this.next = next;
	}

	@Override
	public final void onCancel() {
		this.tracker.onLoadAborted();
		if (this.next != null) {
			this.next.onCancel();
		}
	}

	@Override
	public final void onError(Exception error) {
		this.tracker.onLoadAborted();
		if (this.next != null) {
			this.next.onError(error);
		} else {
			this.tracker.reportError(error);
		}
	}

	@Override
	public final void onSuccess() {
		this.tracker.onLoadCompleted();
		if (this.next != null) {
			this.next.onSuccess();
		}
	}

}
