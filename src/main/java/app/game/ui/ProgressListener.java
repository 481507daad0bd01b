/*
 * Callback that passes a single int status with each progress report.
 */
package app.game.ui;

public interface ProgressListener {
	public void onProgress(int status);
}
