/*
 * Runs anonymous ListenedTask subclasses whose execute logs to a shared buffer and may throw.
 * Their listener logs each callback, and the whole log is compared, so the order of work and
 * callback is checked.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A task tells its listener one outcome, after the work: success, or the error it ended with. */
public class ListenedTaskTest {

	/**
	 * Shared by every task and cleared before each run.
	 */
	private static final StringBuffer events = new StringBuffer();

	private static ListenedTask task(final RuntimeException failure) {
		ListenedTask task = new ListenedTask(null) {
			protected void execute() {
				events.append("execute ");
				if (failure != null) {
					throw failure;
				}
			}
		};
		task.setListener(new LoadCallback() {
			public void onSuccess() {
				events.append("success ");
			}

			public void onCancel() {
				events.append("cancel ");
			}

			public void onError(Exception error) {
				events.append("error:" + error.getMessage() + " ");
			}
		});
		return task;
	}

	@Test
	public void successComesAfterTheWorkAndAnErrorAlone() {
		events.setLength(0);
		task(null).run();
		assertEquals("execute success ", events.toString());

		events.setLength(0);
		// The thrown message must reach onError, and no success may follow.
		task(new IllegalStateException("no network")).run();
		assertEquals("execute error:no network ", events.toString());
	}
}
