/*
 * Declares the callback that background tasks use to report how they ended.
 */
package pl.ixtano.event;

public interface ITaskCompleted {
	public enum Status {
		SUCCESS,
		ERROR,
		UPTODATE,
        WRONG_PASSWORD
	}

	void onTaskCompleted(Status status);
}
