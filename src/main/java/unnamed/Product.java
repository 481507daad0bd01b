package unnamed;

/**
 * Catalog product: its label, the url that keys its tariff, its priority.
 */
public final class Product {
    String label;
    /**
     * Used when the product has no priority attribute.
     */
    String priority = "1";
    String url;

    /**
     * Create a product.
     */
    Product(String label, String urlStr, String priorityStr) {
        this.label = label;
        this.url = urlStr;

        if (priorityStr != null) {
            this.priority = priorityStr;
        }
    }

    public final String getLabel() {
        return this.label;
    }

    public final int getPriority() {
        // Parsed on every call; a non-numeric priority throws NumberFormatException.
        return Integer.parseInt(this.priority);
    }

    public final String getUrl() {
        return this.url;
    }
}
