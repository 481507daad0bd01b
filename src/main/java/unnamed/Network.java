package unnamed;

import java.util.Hashtable;

/**
 * Mobile network of a carrier with the tariffs it bills.
 */
public final class Network {
    Carrier parent;
    String id;
    String name;
    private Hashtable tariffs = new Hashtable();

    Network(String name, String id) {
        this.name = name;
        this.id = id;
    }

    final void addTariff(String url, Tariff tariff) {
        tariffs.put(url, tariff);
    }

    public final Tariff findTariff(String url) {
        return (Tariff) tariffs.get(url);
    }
}
