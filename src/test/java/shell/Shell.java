/*
 * Shared steps for the shell tests. user() writes a saved login and a minimal profile into
 * NormerioApplicationClass. start() launches LogInUserActivity with the same intent MainActivity
 * gives it, and logIn() does both. The other helpers tap drawer rows, click views and find
 * fragments, and each idles afterwards so that work queued on the main thread has run before the
 * test goes on.
 */
package shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import evnenex.LogInUserActivity;
import normerio.app.dating.R;
import zalritec.NormerioApplicationClass;

/** Test steps shared by the shell tests: a logged-in user, as MainActivity leaves one, and the drawer. */
final class Shell {
	private Shell() {
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A saved login and the basic profile; topics already chosen. */
	static void user(String username) {
		// Sets both the saved login and the current username. topics_ready 1 keeps the topics
		// dialog from opening; gender "female" is the one profile field given here.
		NormerioApplicationClass.saveLoggedInUser(username);
		NormerioApplicationClass.setUsername(username);
		NormerioApplicationClass.saveNumberChange("topics_ready", 1);
		NormerioApplicationClass.saveDataChange("gender", "female");
	}

	/** LogInUserActivity started as MainActivity starts it. */
	static LogInUserActivity start(String username) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogInUserActivity.class);
		intent.putExtra("username", username);
		// setup() runs the activity through its start-up; idle then runs what that start-up posted
		// to the main thread.
		LogInUserActivity activity = Robolectric.buildActivity(LogInUserActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	static LogInUserActivity logIn(String username) {
		user(username);
		return start(username);
	}

	static void tap(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.list_slidermenu);
		// Each item view is built fresh from the adapter, and the position also serves as the row
		// id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/**
	 * The fragment that fills the screen's frame, as opposed to dialogs, which are found by tag.
	 */
	static Fragment screen(Activity activity) {
		return activity.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	static Fragment dialog(Activity activity, String tag) {
		// Null when no fragment with that tag is attached.
		return activity.getFragmentManager().findFragmentByTag(tag);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	static int coins() {
		return NormerioApplicationClass.getNumber("coins");
	}

	/** The own profile, opened from the drawer, of a user with these coins. */
	static LogInUserActivity ownProfile(int coins) {
		user("alice");
		NormerioApplicationClass.saveNumberChange("coins", coins);
		LogInUserActivity activity = start("alice");
		tap(activity, 3);
		return activity;
	}

	/**
	 * Searches only the fragment's own view; a fragment without a view fails here.
	 */
	static View in(Fragment fragment, int id) {
		return fragment.getView().findViewById(id);
	}
}
