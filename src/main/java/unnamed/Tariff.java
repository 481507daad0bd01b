package unnamed;

/**
 * Price of a product and the premium SMS that pays it.
 */
public final class Tariff {
    private String price;
    private String number;
    private String text;

    Tariff(String price, String number, String text) {
        this.price = price;
        this.number = number;
        this.text = text;
    }

    public final String getPrice() {
        return price;
    }

    /**
     * @return the phone number the SMS goes to
     */
    public final String getNumber() {
        return number;
    }

    /**
     * @return the SMS text
     */
    public final String getText() {
        return text;
    }
}
