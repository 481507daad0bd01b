package app.game.ui;

/**
 * A coin pack offered for payment.
 */
public final class StoreItem {
	private String name;
	private String price;
	private String currency;
	private String priority;

	StoreItem(String name, String price, String currency, String priority)
	{
		this.name=name;
		this.price=price;
		this.currency=currency;
		this.priority=priority;
	}

	public final String getName() {
		return name;
	}

	/**
	 * Returns the price with its currency, shown after the name.
	 * @return the description
	 */
	public final String getDescription() {
		return " " + price + " " + currency;
	}

	public final String getPrice() {
		return price;
	}

	/**
	 * Returns the coins the pack gives: as many as its price.
	 * @return the quantity
	 */
	public final String getQuantity() {
		return price;
	}

	public final String getId() {
		return priority;
	}

	final String getRank() {
		return priority;
	}
}
