/*
 * Checks the main screen that LogInUserActivity shows after log-in. Starting it counts the app
 * start, shows likes and coins, and opens the topics dialog while topics_ready is 0. The start
 * button searches only with a complete profile and a picture; otherwise it explains what is
 * missing with toasts. Search preferences bought with coins expire 24 hours after purchase and are
 * reset when the activity starts.
 */
package shell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static shell.Shell.*;

import android.app.Application;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import evnenex.LogInUserActivity;
import normerio.app.dating.R;
import solvelix.LogInUserMainFragment;
import solvelix.TopicsFragment;
import zalritec.NormerioApplicationClass;

/** The main screen after log-in (a match is the words-count chat's test). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Used to compare toast texts with string resources.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void startButtonSearchesOnlyWithCompleteProfile() {
		user("amy");
		// Overrides Shell.user's value of 1, so the topics dialog opens on this start.
		NormerioApplicationClass.saveNumberChange("topics_ready", 0);
		NormerioApplicationClass.saveNumberChange("likes", 7);
		NormerioApplicationClass.saveNumberChange("coins", 250);
		NormerioApplicationClass.saveNumberChange("times_app_opened", 4);
		LogInUserActivity activity = start("amy");
		// The start counted one more app opening: 4 becomes 5.
		assertEquals(5, NormerioApplicationClass.getNumber("times_app_opened"));

		// likes and coins shown; first visit: the topics dialog
		assertEquals("7", ((TextView) activity.findViewById(R.id.textView_Likes)).getText().toString());
		assertEquals("250", ((TextView) activity.findViewById(R.id.textView_Coins)).getText().toString());
		assertTrue(dialog(activity, "TopicsFragment") instanceof TopicsFragment);

		// incomplete profile, no picture: told so, nobody searched
		ShadowToast.reset();
		click(activity, R.id.ImageButtonStartChat);
		assertTrue(ShadowToast.showedToast(app.getString(R.string.please_fill_out_profile)));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.you_have_to_upload_picture)));
		assertFalse(ShadowToast.showedToast(app.getString(R.string.scanning_server)));

		// complete profile with a picture: the server finds nobody
		NormerioApplicationClass.saveDataChange("private_name", "Alice");
		NormerioApplicationClass.saveDataChange("lookinggender", "male");
		NormerioApplicationClass.saveDataChange("intentions", "both");
		NormerioApplicationClass.saveNumberChange("user_age", 30);
		NormerioApplicationClass.saveDataChange("picturepath", "/sdcard/alice.png");
		ShadowToast.reset();
		click(activity, R.id.ImageButtonStartChat);
		assertTrue(ShadowToast.showedToast(app.getString(R.string.scanning_server)));
		// The last toast reports an empty result; the search flag is cleared and no chat activity
		// is started.
		assertEquals(app.getString(R.string.we_did_not_find_anybody_for_you), ShadowToast.getTextOfLatestToast());
		assertFalse(LogInUserMainFragment.searchingActively);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void searchPreferencesOlderThanADayFallBack() {
		user("alice");
		long now = System.currentTimeMillis();
		NormerioApplicationClass.saveNumberChange("min_age", 30);
		NormerioApplicationClass.saveNumberChange("max_age", 40);
		// The age range was bought 25 hours ago, past the 24-hour limit; the radius was bought one
		// hour ago.
		NormerioApplicationClass.saveDataChange("use_age_radius_until", String.valueOf(now - 25 * 3600 * 1000L));
		NormerioApplicationClass.saveDataChange("applyradius", "true");
		NormerioApplicationClass.saveDataChange("use_distance_radius_until", String.valueOf(now - 3600 * 1000L));
		start("alice");

		// The expired age range falls back to 18 to 100 and its expiry key is removed.
		assertEquals(18, NormerioApplicationClass.getNumber("min_age"));
		assertEquals(100, NormerioApplicationClass.getNumber("max_age"));
		assertNull(NormerioApplicationClass.getData("use_age_radius_until"));
		// bought an hour ago: still applies
		assertEquals("true", NormerioApplicationClass.getData("applyradius"));
	}
}
