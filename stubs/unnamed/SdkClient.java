package unnamed;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the in-app billing client (no billing service here): it answers unpaid, with no
 * product, no purchase and no subscription. It never asks for the key; only a test's own call of
 * {@link #setPurchase} makes a product read as bought.
 */
public class SdkClient {
    private final Set<String> purchases = new HashSet<String>();

    public interface KeyProvider {
        String getKey();
    }

    public SdkClient(Context context, KeyProvider keyProvider) {
    }

    /** Products and subscriptions on sale: none, as no store answers. */
    public List<SubscriptionProduct> getProducts() {
        return Collections.emptyList();
    }

    /** No store takes payment here: a purchase or subscription goes through only where a test set it. */
    public boolean purchase(String productId) {
        return isPurchased(productId);
    }

    public boolean isPurchased(String productId) {
        return purchases.contains(productId);
    }

    /** For tests only. */
    public void setPurchase(String productId) {
        purchases.add(productId);
    }
}
