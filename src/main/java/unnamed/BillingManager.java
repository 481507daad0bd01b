package unnamed;

/**
 * The coin packs and tariffs of the update document:
 * &lt;catalog currency=".."&gt; with &lt;product label url priority/&gt; and
 * &lt;network id=".."&gt;&lt;tariff url price number text/&gt;&lt;/network&gt;.
 */
public final class BillingManager {
    private Carrier carrier;

    /**
     * Reads the catalog from the parser, up to its closing tag.
     * @param input parser positioned after the opening tag
     * @param catalog the opening tag
     */
    public BillingManager(XmlParser input, ParseEvent catalog) {
        // The carrier takes the catalog tag's name; its currency comes from the tag's attribute.
        carrier = new Carrier(catalog.getName(), null, null);
        carrier.currency = value(catalog, "currency");
        Network network = null;
        ParseEvent tag;
        while ((tag = input.nextTag()).getType() != 8) {
            if (tag.getName() == null) continue;
            if (tag.getType() == 16 && tag.getName().equals(catalog.getName())) break;
            // Other closing tags are skipped, so only the catalog's own end stops the loop.
            if (tag.getType() == 16) continue;
            if (tag.getName().equals("product")) {
                carrier.addProduct(new Product(value(tag, "label"), value(tag, "url"), value(tag, "priority")));
            } else if (tag.getName().equals("network")) {
                network = new Network(tag.getName(), value(tag, "id"));
                carrier.addChild(network);
            } else if (tag.getName().equals("tariff") && network != null) {
                network.addTariff(value(tag, "url"), new Tariff(value(tag, "price"), value(tag, "number"), value(tag, "text")));
            }
        }
    }

    private static String value(ParseEvent tag, String name) {
        Attribute attr = tag.getAttribute(name);
        return attr == null ? null : attr.getValue();
    }

    public final Carrier getCarrier() {
        return carrier;
    }

    /**
     * @return the network that bills the products, null when the catalog has none
     */
    public final Network getNetwork() {
        return carrier.findChild("network");
    }
}
