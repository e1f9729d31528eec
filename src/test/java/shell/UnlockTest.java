package shell;

import static org.junit.Assert.*;
import static shell.Shell.*;

import android.app.Application;
import android.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import evnenex.LogInUserActivity;
import normerio.app.dating.R;
import normerio_view.RangeSeekBar;
import solvelix.LogInUserOwnProfileFragment;
import zalritec.NormerioApplicationClass;

/** J11: the age range and the search radius, unlocked for 24 hours with coins. */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static void drag(View bar, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	@Test
	public void secondTapWithinFiveSecondsBuysTheAgeRange() {
		LogInUserOwnProfileFragment.clickTimeAgeRadiusBuy = false;
		user("alice");
		NormerioApplicationClass.saveNumberChange("coins", 700);
		LogInUserActivity activity = start("alice");
		tap(activity, 3);

		click(activity, R.id.buttonEditLookingAge);
		assertEquals(app.getString(R.string.press_again_to_unlock_age_radius), ShadowToast.getTextOfLatestToast());
		assertEquals(700, NormerioApplicationClass.getNumber("coins"));
		assertNull(dialog(activity, "LookingAgeFragment"));

		click(activity, R.id.buttonEditLookingAge);
		assertEquals(200, NormerioApplicationClass.getNumber("coins"));
		assertEquals("24h", ((Button) activity.findViewById(R.id.buttonEditLookingAge)).getText().toString());
		assertNotNull(NormerioApplicationClass.getData("use_age_radius_until"));

		// the range bar (18 to 55): drag the lower thumb to the middle, the upper one to three quarters
		Fragment lookingAge = dialog(activity, "LookingAgeFragment");
		View bar = ((ViewGroup) in(lookingAge, R.id.rangeSeekbarContainer)).getChildAt(0);
		assertTrue(bar instanceof RangeSeekBar);
		bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		bar.layout(0, 0, 400, bar.getMeasuredHeight());
		drag(bar, 0, 200);
		drag(bar, 400, 300);
		String min = ((TextView) in(lookingAge, R.id.textView_minAge)).getText().toString();
		String max = ((TextView) in(lookingAge, R.id.textView_maxAge)).getText().toString();
		assertTrue(min, Integer.parseInt(min) > 30 && Integer.parseInt(min) < 43);
		assertTrue(max, Integer.parseInt(max) > 43 && Integer.parseInt(max) < 50);
		in(lookingAge, R.id.buttonLeaveFragmentLookingAge).performClick();
		assertEquals(Integer.parseInt(min), NormerioApplicationClass.getNumber("min_age"));
		assertEquals(Integer.parseInt(max), NormerioApplicationClass.getNumber("max_age"));

		// unlocked: the next tap opens the range again without charge
		idle();
		click(activity, R.id.buttonEditLookingAge);
		assertEquals(200, NormerioApplicationClass.getNumber("coins"));
		assertNotNull(dialog(activity, "LookingAgeFragment"));
	}

	@Test
	public void radiusNeedsFiveHundredCoinsAndTwoTapsWithinFiveSeconds() throws Exception {
		LogInUserOwnProfileFragment.clickTimeDistanceRadiusBuy = false;
		user("alice");
		NormerioApplicationClass.saveNumberChange("coins", 499);
		LogInUserActivity activity = start("alice");
		tap(activity, 3);

		click(activity, R.id.buttonEditRadius);
		click(activity, R.id.buttonEditRadius);
		assertTrue(ShadowToast.showedToast(app.getString(R.string.not_enough_coins)));
		assertEquals("You have 499 coins", ShadowToast.getTextOfLatestToast());
		assertEquals(499, NormerioApplicationClass.getNumber("coins"));
		assertNull(dialog(activity, "SearchingRadiusFragment"));

		// a second tap after more than 5 seconds only asks again
		NormerioApplicationClass.saveNumberChange("coins", 500);
		click(activity, R.id.buttonEditRadius);
		Thread.sleep(6500);
		ShadowToast.reset();
		click(activity, R.id.buttonEditRadius);
		assertEquals(app.getString(R.string.press_again_to_unlock_distance_radius), ShadowToast.getTextOfLatestToast());
		assertEquals(500, NormerioApplicationClass.getNumber("coins"));
		click(activity, R.id.buttonEditRadius);
		assertEquals(0, NormerioApplicationClass.getNumber("coins"));
		assertEquals("24h", ((Button) activity.findViewById(R.id.buttonEditRadius)).getText().toString());
		assertNotNull(dialog(activity, "SearchingRadiusFragment"));
	}
}
