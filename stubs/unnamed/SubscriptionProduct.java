package unnamed;

/**
 * Stand-in for the billing library's product details (no billing service here): a product's id,
 * title and local price.
 */
public class SubscriptionProduct {
    public final String id;
    public final String title;
    public final String price;
    public final String currency;

    public SubscriptionProduct(String id, String title, String price, String currency) {
        this.id = id;
        this.title = title;
        this.price = price;
        this.currency = currency;
    }
}
