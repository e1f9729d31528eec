/*
 * STAND-IN for the billing helper's inventory (see IabHelper): the SKU details it was asked for.
 */
package normerio_trivialdrivesample.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	/**
	 * Holds SKU details only, unlike the sample's, which also tracks owned purchases.
	 */
	private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();

	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	void addSkuDetails(SkuDetails details) {
		skuMap.put(details.getSku(), details);
	}
}
