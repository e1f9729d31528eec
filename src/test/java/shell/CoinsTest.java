package shell;

import static org.junit.Assert.*;
import static shell.Shell.*;

import android.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evnenex.LogInUserActivity;
import normerio.app.dating.R;
import normerio_trivialdrivesample.util.IabHelper;
import zalritec.NormerioApplicationClass;

/** J12: buying coins through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest {

	private static void touch(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	@Test
	public void packagesListedPurchaseUnpaidAddsNothingPaidAddsCoins() {
		user("alice");
		NormerioApplicationClass.saveNumberChange("coins", 300);
		LogInUserActivity activity = start("alice");
		tap(activity, 3);
		click(activity, R.id.buttonGetCoins);
		Fragment coins = dialog(activity, "GetCoinsFragment");

		ViewGroup first = (ViewGroup) in(coins, R.id.container_First_BuyButtons);
		ViewGroup second = (ViewGroup) in(coins, R.id.container_Second_BuyButtons);
		assertEquals(2, first.getChildCount());
		assertEquals(2, second.getChildCount());
		String[] expected = {"1000 coins", "2000 coins", "8500 coins", "30000 coins"};
		for (int id = 1; id <= 4; id++) {
			View pack = in(coins, id);
			assertEquals(expected[id - 1], ((TextView) pack.findViewById(R.id.textView_Coins_Number)).getText().toString());
			assertTrue(((TextView) pack.findViewById(R.id.textView_Coins_Cost)).getText().toString().contains("€)"));
		}

		// not paid: nothing added
		touch(in(coins, 1));
		assertEquals(300, NormerioApplicationClass.getNumber("coins"));

		int[] added = {1000, 2000, 8500, 30000};
		String[] skus = {"normerio_coins_s_package", "normerio_coins_m_package", "normerio_coins_l_package", "normerio_coins_xl_package"};
		int total = 300;
		for (int i = 0; i < 4; i++) {
			IabHelper.markNextPurchasePaid(skus[i]);
			touch(in(coins, i + 1));
			total += added[i];
			assertEquals(total, NormerioApplicationClass.getNumber("coins"));
		}
		assertEquals("You have 41800 coins", ((TextView) in(coins, R.id.textView_number_coins)).getText().toString());
		assertEquals("coins: 41800", ((TextView) activity.findViewById(R.id.textView_Coins)).getText().toString());

		// the mark holds for one purchase only
		touch(in(coins, 4));
		assertEquals(41800, NormerioApplicationClass.getNumber("coins"));
	}
}
