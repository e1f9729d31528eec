package normerio_trivialdrivesample.util;

public class IabResult {
	public boolean isSuccess() {
		return false;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
