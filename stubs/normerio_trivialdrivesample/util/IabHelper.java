/*
 * STAND-IN for the in-app billing helper (the TrivialDrive sample's IabHelper) that
 * GetCoinsFragment calls. It is not Google Play billing and contacts nothing: setup succeeds, the
 * inventory lists the four Normerio coin packages with fixed prices, and every purchase answers
 * UNPAID (a failure result, no Purchase), so no coins are ever added by it. The one test-only
 * hook, markNextPurchasePaid(sku), lets a test's own call have the next purchase of that SKU come
 * back paid. Listeners are called on the main thread after the call returns.
 */
package normerio_trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	static final String[][] SKU_PRICES = {
		{"normerio_coins_s_package", "0,99 €"},
		{"normerio_coins_m_package", "1,79 €"},
		{"normerio_coins_l_package", "6,99 €"},
		{"normerio_coins_xl_package", "19,99 €"}};

	/** SKUs whose next purchase answers paid; filled only by markNextPurchasePaid. */
	private static final Set<String> paidOnce = new HashSet<String>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean disposed;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	/**
	 * Ignores context and key; the sample's helper keeps the key to verify purchase signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	/** TEST-ONLY hook: the next purchase of this SKU answers paid (once). */
	public static void markNextPurchasePaid(String sku) {
		synchronized (paidOnce) {
			paidOnce.add(sku);
		}
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful (stand-in)"));
			}
		});
	}

	/**
	 * Ignores querySkuDetails and reports no owned purchases, only fixed-price details for the
	 * requested packages.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		for (String[] skuPrice : SKU_PRICES) {
			if (moreSkus != null && moreSkus.contains(skuPrice[0])) {
				inventory.addSkuDetails(new SkuDetails(skuPrice[0], skuPrice[1]));
			}
		}
		post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful (stand-in)"), inventory);
			}
		});
	}

	/**
	 * Ignores activity and requestCode and shows no Play purchase screen; the sample's answers
	 * through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener, final String extraData) {
		final boolean paid;
		synchronized (paidOnce) {
			paid = paidOnce.remove(sku);
		}
		post(new Runnable() {
			public void run() {
				if (paid) {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success (stand-in)"), new Purchase(sku, extraData));
				} else {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Not paid (billing stand-in)"), null);
				}
			}
		});
	}

	/**
	 * Later calls still go ahead silently here, where the sample's helper throws once disposed.
	 */
	public void dispose() {
		disposed = true;
	}

	private void post(final Runnable runnable) {
		handler.post(new Runnable() {
			public void run() {
				if (!disposed) {
					runnable.run();
				}
			}
		});
	}
}
