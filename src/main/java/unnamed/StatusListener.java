package unnamed;

public interface StatusListener {

    public void accept(final int functionId);

}
