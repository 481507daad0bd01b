/*
 * Callback with two parameterless signals, onLoaded and onError, for the outcome of a load.
 */
package app.game.ui;

public interface LoadListener {
	public void onLoaded();
	public void onError();
}
