package shell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static shell.Shell.*;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import evnenex.LogInUserActivity;
import evnenex.WordsCountChattingActivity;
import melnotra.User;
import normerio.app.dating.R;
import solvelix.LogInUserMainFragment;
import solvelix.TopicsFragment;
import zalritec.NormerioApplicationClass;

/** J9: the main screen after log-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static void completeProfile(String name, String gender, String lookingGender) {
		NormerioApplicationClass.saveDataChange("private_name", name);
		NormerioApplicationClass.saveDataChange("gender", gender);
		NormerioApplicationClass.saveDataChange("lookinggender", lookingGender);
		NormerioApplicationClass.saveDataChange("intentions", "both");
		NormerioApplicationClass.saveNumberChange("user_age", 30);
	}

	@Test
	public void startButtonSearchesOnlyWithCompleteProfile() {
		user("alice");
		NormerioApplicationClass.saveNumberChange("topics_ready", 0);
		NormerioApplicationClass.saveNumberChange("likes", 7);
		NormerioApplicationClass.saveNumberChange("coins", 250);
		LogInUserActivity activity = start("alice");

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
		completeProfile("Alice", "female", "male");
		NormerioApplicationClass.saveDataChange("picturepath", "/sdcard/alice.png");
		ShadowToast.reset();
		click(activity, R.id.ImageButtonStartChat);
		assertTrue(ShadowToast.showedToast(app.getString(R.string.scanning_server)));
		assertEquals(app.getString(R.string.we_did_not_find_anybody_for_you), ShadowToast.getTextOfLatestToast());
		assertFalse(LogInUserMainFragment.searchingActively);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Bob searches now and is paired with Alice, who waits in the pool
		final String[] found = new String[1];
		HashMap<String, Object> bob = new HashMap<String, Object>();
		bob.put("username", "bob");
		bob.put("age", 33);
		bob.put("gender", "male");
		bob.put("lookinggender", "female");
		bob.put("intentions", "date");
		bob.put("min_age", 18);
		bob.put("max_age", 100);
		ParseCloud.callFunctionInBackground("getUserLookingForLongChat", bob, new FunctionCallback<ParseObject>() {
			public void done(ParseObject partner, ParseException e) {
				found[0] = partner.getString("username");
			}
		});
		idle();
		assertEquals("alice", found[0]);
	}

	@Test
	public void matchOpensWordsCountChat() {
		user("bob");
		completeProfile("Bob", "male", "female");
		NormerioApplicationClass.saveDataChange("facebook_id", "4711");
		// Alice is already looking
		HashMap<String, Object> alice = new HashMap<String, Object>();
		alice.put("username", "alice");
		alice.put("private_name", "Alice");
		alice.put("age", 28);
		alice.put("gender", "female");
		alice.put("lookinggender", "male");
		alice.put("intentions", "friends");
		ParseCloud.callFunctionInBackground("getUserLookingForLongChat", alice, null);
		idle();

		LogInUserActivity activity = start("bob");
		click(activity, R.id.ImageButtonStartChat);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		LogInUserMainFragment.searchingActively = false;
		assertEquals(WordsCountChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("bob", chat.getStringExtra("username"));
		User partner = (User) chat.getSerializableExtra("partner");
		assertEquals("alice", partner.getRemote_id());
	}

	@Test
	public void searchPreferencesOlderThanADayFallBack() {
		user("alice");
		long now = System.currentTimeMillis();
		NormerioApplicationClass.saveNumberChange("min_age", 30);
		NormerioApplicationClass.saveNumberChange("max_age", 40);
		NormerioApplicationClass.saveDataChange("use_age_radius_until", String.valueOf(now - 25 * 3600 * 1000L));
		NormerioApplicationClass.saveDataChange("applyradius", "true");
		NormerioApplicationClass.saveDataChange("use_distance_radius_until", String.valueOf(now - 3600 * 1000L));
		start("alice");

		assertEquals(18, NormerioApplicationClass.getNumber("min_age"));
		assertEquals(100, NormerioApplicationClass.getNumber("max_age"));
		assertNull(NormerioApplicationClass.getData("use_age_radius_until"));
		// bought an hour ago: still applies
		assertEquals("true", NormerioApplicationClass.getData("applyradius"));
		assertNotNull(NormerioApplicationClass.getData("use_distance_radius_until"));
	}
}
