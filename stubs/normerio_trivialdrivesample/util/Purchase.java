/*
 * STAND-IN for the billing helper's purchase (see IabHelper): made only for a purchase that a
 * test marked paid; it carries the SKU and the developer payload the app passed in.
 */
package normerio_trivialdrivesample.util;

public class Purchase {
	private final String sku;
	private final String developerPayload;

	/**
	 * Takes only SKU and payload; the sample's parses Play's purchase JSON and signature.
	 */
	Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
