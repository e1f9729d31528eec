/*
 * STAND-IN for the billing helper's SKU details (see IabHelper): a coin package and its price.
 */
package normerio_trivialdrivesample.util;

public class SkuDetails {
	private final String sku;
	private final String price;

	/**
	 * Built from fixed values, where the sample's parses Play's JSON.
	 */
	SkuDetails(String sku, String price) {
		this.sku = sku;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}
}
