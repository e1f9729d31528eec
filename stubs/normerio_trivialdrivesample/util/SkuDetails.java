package normerio_trivialdrivesample.util;

public class SkuDetails {
	public String getPrice() {
		return null;
	}
}
