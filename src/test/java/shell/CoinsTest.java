/*
 * Exercises the coin features of the own profile. Unlocking the age range or the search radius
 * takes two taps within five seconds and 500 coins; afterwards the button reads "24h" and the
 * dialog opens without charge. The coin shop adds coins only for a purchase that IabHelper has
 * marked as paid. Each test opens the profile through Shell.ownProfile with a starting balance,
 * clicks through the Shell helpers and reads the balance with coins(). The static click-time flags
 * are reset first because they outlive an activity.
 */
package shell;

import static org.junit.Assert.*;
import static shell.Shell.*;

import android.app.Application;
import android.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import evnenex.LogInUserActivity;
import normerio.app.dating.R;
import normerio_trivialdrivesample.util.IabHelper;
import normerio_view.RangeSeekBar;
import solvelix.LogInUserOwnProfileFragment;
import zalritec.NormerioApplicationClass;

/** The age range and the search radius, unlocked for 24 hours with coins; buying coins. */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Dispatches a single touch at x with y fixed at 10 and identical down and event times, then
	 * idles, so that listeners acting on the event have finished.
	 */
	private static void touch(View view, int action, float x) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 10, 0));
		idle();
	}

	/**
	 * A three-step drag: down, one move to the midpoint, then up. For example, 0 to 200 on a bar
	 * 400 wide passes through 100.
	 */
	private static void drag(View bar, float fromX, float toX) {
		touch(bar, MotionEvent.ACTION_DOWN, fromX);
		touch(bar, MotionEvent.ACTION_MOVE, (fromX + toX) / 2);
		touch(bar, MotionEvent.ACTION_UP, toX);
	}

	@Test
	public void secondTapWithinFiveSecondsBuysTheAgeRange() {
		// Static, so a first tap left over from another test could otherwise make the first tap
		// here count as the second.
		LogInUserOwnProfileFragment.clickTimeAgeRadiusBuy = false;
		LogInUserActivity activity = ownProfile(700);
		// The first tap only arms the purchase: it shows a prompt, charges nothing and opens no
		// dialog.
		click(activity, R.id.buttonEditLookingAge);
		assertEquals(app.getString(R.string.press_again_to_unlock_age_radius), ShadowToast.getTextOfLatestToast());
		assertEquals(700, coins());
		assertNull(dialog(activity, "LookingAgeFragment"));

		// The second tap within the window charges 500, so 700 becomes 200, and the button then
		// shows the remaining unlock time.
		click(activity, R.id.buttonEditLookingAge);
		assertEquals(200, coins());
		assertEquals("24h", text(activity, R.id.buttonEditLookingAge));

		// OK at once saves the full range the dialog shows
		in(dialog(activity, "LookingAgeFragment"), R.id.buttonLeaveFragmentLookingAge).performClick();
		idle();
		assertEquals(18, NormerioApplicationClass.getNumber("min_age"));
		assertEquals(55, NormerioApplicationClass.getNumber("max_age"));

		// unlocked: the next tap opens the range again without charge
		click(activity, R.id.buttonEditLookingAge);
		assertEquals(200, coins());

		// the range bar (18 to 55): the lower thumb to the middle, the upper one to three quarters
		Fragment lookingAge = dialog(activity, "LookingAgeFragment");
		View bar = ((ViewGroup) in(lookingAge, R.id.rangeSeekbarContainer)).getChildAt(0);
		assertTrue(bar instanceof RangeSeekBar);
		int width = bar.getWidth();
		assertTrue(width > 100);
		// On 18 to 55 the middle is about 36.5 and three quarters about 45.75. The asserted
		// windows (31 to 42, and 44 to 49) leave room for thumb padding and rounding.
		drag(bar, 0, width / 2);
		drag(bar, width, width * 3 / 4);
		int min = Integer.parseInt(((TextView) in(lookingAge, R.id.textView_minAge)).getText().toString());
		int max = Integer.parseInt(((TextView) in(lookingAge, R.id.textView_maxAge)).getText().toString());
		assertTrue(min + "-" + max, min > 30 && min < 43 && max > 43 && max < 50);
		in(lookingAge, R.id.buttonLeaveFragmentLookingAge).performClick();
		idle();
		// What is saved must equal what the dialog labels showed, whatever the exact thumb
		// positions were.
		assertEquals(min, NormerioApplicationClass.getNumber("min_age"));
		assertEquals(max, NormerioApplicationClass.getNumber("max_age"));
	}

	@Test
	public void radiusNeedsFiveHundredCoinsAndTwoTapsWithinFiveSeconds() throws Exception {
		LogInUserOwnProfileFragment.clickTimeDistanceRadiusBuy = false;
		LogInUserActivity activity = ownProfile(499);
		// With 499 coins the second tap is refused: first a not_enough_coins toast, then one
		// stating the balance. Nothing is charged and no dialog opens.
		click(activity, R.id.buttonEditRadius);
		click(activity, R.id.buttonEditRadius);
		assertTrue(ShadowToast.showedToast(app.getString(R.string.not_enough_coins)));
		assertEquals("You have 499 coins", ShadowToast.getTextOfLatestToast());
		assertEquals(499, coins());
		assertNull(dialog(activity, "SearchingRadiusFragment"));

		// a second tap after more than 5 seconds only asks again
		NormerioApplicationClass.saveNumberChange("coins", 500);
		click(activity, R.id.buttonEditRadius);
		// Real time is used because the five-second window is measured with the clock. After 6.5 s
		// the tap counts as a new first tap and only prompts again; the next, immediate tap
		// charges 500 and leaves 0.
		Thread.sleep(6500);
		click(activity, R.id.buttonEditRadius);
		assertEquals(app.getString(R.string.press_again_to_unlock_distance_radius), ShadowToast.getTextOfLatestToast());
		assertEquals(500, coins());
		click(activity, R.id.buttonEditRadius);
		assertEquals(0, coins());
		assertEquals("24h", text(activity, R.id.buttonEditRadius));
		assertNotNull(dialog(activity, "SearchingRadiusFragment"));
	}

	@Test
	public void packagesListedPurchaseUnpaidAddsNothingPaidAddsCoins() {
		LogInUserActivity activity = ownProfile(300);
		click(activity, R.id.buttonGetCoins);
		Fragment shop = dialog(activity, "GetCoinsFragment");
		// four packages in two rows, with the prices the billing service gives
		assertEquals(2, ((ViewGroup) in(shop, R.id.container_First_BuyButtons)).getChildCount());
		assertEquals(2, ((ViewGroup) in(shop, R.id.container_Second_BuyButtons)).getChildCount());
		// The package views are looked up with ids 1 to 4; the fourth is the XL package, whose
		// label carries the price reported by billing.
		assertEquals("XL package (19,99 €)", ((TextView) in(shop, 4).findViewById(R.id.textView_Coins_Cost)).getText().toString());

		// An unmarked purchase completes without adding coins.
		touch(in(shop, 1), MotionEvent.ACTION_UP, 1);
		assertEquals(300, coins());

		// Running balance: 300, then 1,300, 3,300, 11,800 and 41,800 after the s, m, l and xl
		// packages.
		int[] added = {1000, 2000, 8500, 30000};
		String[] sizes = {"s", "m", "l", "xl"};
		int total = 300;
		for (int i = 0; i < 4; i++) {
			// Marks the product id built from the size, so that only this next purchase is treated
			// as paid.
			IabHelper.markNextPurchasePaid("normerio_coins_" + sizes[i] + "_package");
			touch(in(shop, i + 1), MotionEvent.ACTION_UP, 1);
			total += added[i];
			assertEquals(total, coins());
		}
		assertEquals("You have 41800 coins", ((TextView) in(shop, R.id.textView_number_coins)).getText().toString());
		// The shop label and the profile's coin label both show the new balance.
		assertEquals("coins: 41800", text(activity, R.id.textView_Coins));
		// the mark held for one purchase only
		touch(in(shop, 4), MotionEvent.ACTION_UP, 1);
		assertEquals(41800, coins());
	}
}
