package shell;

import static org.junit.Assert.*;
import static shell.Shell.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evnenex.LogInUserActivity;
import normerio.app.dating.R;
import solvelix.InviteFriendFragment;
import solvelix.LogInUserAllChatsFragment;
import solvelix.LogInUserInfoFragment;
import solvelix.LogInUserMainFragment;
import solvelix.LogInUserOwnProfileFragment;
import solvelix.LogOutFragment;
import solvelix.NoInternetConnectionFragment;

/** J8: the slide menu of the logged-in screen, back, and the no-connection dialog. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	@Test
	public void drawerOpensEachScreenAndBackGoesHome() {
		LogInUserActivity activity = logIn("alice");
		ListView list = (ListView) activity.findViewById(R.id.list_slidermenu);
		String[] titles = {"", "Home", "", "My profile", "", "Chats", "", "Info", "", "Invite friends", "", "Log out", ""};
		assertEquals(titles.length, list.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			android.widget.TextView title = (android.widget.TextView) row.findViewById(R.id.title);
			assertEquals("row " + i, titles[i], title == null ? "" : title.getText().toString());
		}
		assertTrue(screen(activity) instanceof LogInUserMainFragment);

		tap(activity, 3);
		assertTrue(screen(activity) instanceof LogInUserOwnProfileFragment);
		activity.onBackPressed();
		idle();
		assertTrue(screen(activity) instanceof LogInUserMainFragment);

		tap(activity, 7);
		assertTrue(screen(activity) instanceof LogInUserInfoFragment);
		activity.onBackPressed();
		idle();
		assertTrue(screen(activity) instanceof LogInUserMainFragment);

		tap(activity, 5);
		assertTrue(screen(activity) instanceof LogInUserAllChatsFragment);
		activity.onBackPressed();
		idle();
		assertTrue(screen(activity) instanceof LogInUserMainFragment);

		tap(activity, 9);
		assertTrue(activity.getFragmentManager().findFragmentByTag("InviteFriendsFragment") instanceof InviteFriendFragment);

		tap(activity, 11);
		assertTrue(activity.getFragmentManager().findFragmentByTag("LogOutFragment") instanceof LogOutFragment);
	}

	@Test
	public void offlineOwnProfileShowsNoConnectionDialog() {
		LogInUserActivity activity = logIn("alice");
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		tap(activity, 3);
		assertTrue(activity.getFragmentManager().findFragmentByTag("NoInternetConnectionFragment") instanceof NoInternetConnectionFragment);
		assertTrue(screen(activity) instanceof LogInUserMainFragment);

		// back on the main screen leaves the activity
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
