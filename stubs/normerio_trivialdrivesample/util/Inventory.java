package normerio_trivialdrivesample.util;

public class Inventory {
	public SkuDetails getSkuDetails(String sku) {
		return null;
	}
}
