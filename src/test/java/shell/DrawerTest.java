/*
 * Checks the slide menu of LogInUserActivity and the log-out flow. Shell.tap selects drawer rows
 * by position. The title rows sit at odd positions, 1 to 11, between rows without a title, so Home
 * is 1, My profile 3, Chats 5, Info 7, Invite friends 9 and Log out 11. The no-connection dialog
 * is checked by removing the active network through the ConnectivityManager shadow. Log-out is
 * checked through the saved login, the broadcasts that reach the app and the activity MainActivity
 * starts afterwards.
 */
package shell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static shell.Shell.*;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParsePush;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evnenex.LogInUserActivity;
import evnenex.MainActivity;
import normerio.app.dating.R;
import solvelix.*;
import zalritec.NormerioApplicationClass;

/** The slide menu, back and the no-connection dialog; info; log out. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	/**
	 * Goes back and requires the main fragment to be on screen again before the next drawer tap.
	 */
	private static void back(LogInUserActivity activity) {
		activity.onBackPressed();
		idle();
		assertTrue(screen(activity) instanceof LogInUserMainFragment);
	}

	@Test
	public void drawerOpensEachScreenAndBackGoesHome() {
		LogInUserActivity activity = logIn("alice");
		ListView list = (ListView) activity.findViewById(R.id.list_slidermenu);
		// A row without a title view adds only "|", so the separators and the titles together
		// spell out the whole menu order.
		String titles = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title);
			titles += title == null ? "|" : title.getText();
		}
		assertEquals("|Home|My profile|Chats|Info|Invite friends|Log out|", titles);
		assertTrue(screen(activity) instanceof LogInUserMainFragment);

		tap(activity, 3);
		assertTrue(screen(activity) instanceof LogInUserOwnProfileFragment);
		back(activity);
		tap(activity, 5);
		assertTrue(screen(activity) instanceof LogInUserAllChatsFragment);
		back(activity);
		tap(activity, 7);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.info),
				((TextView) activity.findViewById(R.id.textViewAboutNormerio)).getText().toString());
		back(activity);
		tap(activity, 9);
		assertTrue(dialog(activity, "InviteFriendsFragment") instanceof InviteFriendFragment);

		// offline: the no-connection dialog instead of the profile
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app treats itself as offline, so tapping My profile shows the
		// dialog and the main fragment stays.
		shadowOf(cm).setActiveNetworkInfo(null);
		tap(activity, 3);
		assertTrue(dialog(activity, "NoInternetConnectionFragment") instanceof NoInternetConnectionFragment);
		assertTrue(screen(activity) instanceof LogInUserMainFragment);

		// back on the main screen leaves
		activity.onBackPressed();
		// Back on the main fragment finishes the activity instead of changing fragments.
		assertTrue(activity.isFinishing());
	}

	/**
	 * Sends one push to the "alice" channel and counts every APP_INFORMATION broadcast the
	 * application has recorded so far. The count is cumulative, so a second call that still
	 * returns 1 means the later push was not delivered.
	 */
	private static int pushesToAlice() throws Exception {
		ParsePush push = new ParsePush();
		push.setChannel("alice");
		push.setData(new JSONObject().put("action", "com.example.APP_INFORMATION").put("info_header", "Hi").put("info_text", "news"));
		push.sendInBackground();
		idle();
		int n = 0;
		for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			n += "com.example.APP_INFORMATION".equals(broadcast.getAction()) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void logOutAsksThenLeavesChannelAndSavedLogin() throws Exception {
		// the app starts with a saved login: MainActivity subscribes the channel and goes on
		user("alice");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		LogInUserActivity activity = Robolectric.buildActivity(LogInUserActivity.class, next).setup().get();
		idle();
		assertEquals(1, pushesToAlice());

		tap(activity, 11);
		// Declining closes the dialog and leaves the saved login in place.
		in(dialog(activity, "LogOutFragment"), R.id.NoButton).performClick();
		idle();
		assertNull(dialog(activity, "LogOutFragment"));
		assertEquals("alice", NormerioApplicationClass.getLoggedInUser("loggedIn"));

		tap(activity, 11);
		in(dialog(activity, "LogOutFragment"), R.id.LogOutButton).performClick();
		idle();
		// Confirming replaces the saved login with an empty string.
		assertEquals("", NormerioApplicationClass.getLoggedInUser("loggedIn"));
		// Still one broadcast in total: after log-out the channel no longer receives pushes.
		assertEquals(1, pushesToAlice());
		// back to the log-in screen, which now stays
		Intent up = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		MainActivity again = Robolectric.buildActivity(MainActivity.class, up).setup().get();
		// Without a saved login, the new MainActivity starts nothing and remains open.
		assertNull(shadowOf(again).getNextStartedActivity());
		assertFalse(again.isFinishing());
	}
}
