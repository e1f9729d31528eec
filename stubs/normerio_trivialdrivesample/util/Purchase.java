package normerio_trivialdrivesample.util;

public class Purchase {
	public String getSku() {
		return null;
	}

	public String getDeveloperPayload() {
		return null;
	}
}
