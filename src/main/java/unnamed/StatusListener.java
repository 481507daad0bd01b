/*
 * Callback interface with one method that receives an integer function id.
 */
package unnamed;

public interface StatusListener {

    public void onStatus(final int functionId);

}
