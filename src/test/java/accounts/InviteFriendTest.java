/*
 * Robolectric test of the invite flow. openInvite saves a logged-in user with a gender, builds
 * LogInUserActivity and clicks drawer item 9. share presses the invite button and returns the text
 * of the ACTION_SEND intent wrapped in the started chooser. The test compares the texts a woman
 * and a man get, and checks that a woman's activity keeps running when she closes the dialog
 * early.
 */
package accounts;

import static accounts.Ui.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import evnenex.LogInUserActivity;
import normerio.app.dating.R;
import zalritec.NormerioApplicationClass;

/** Invite a friend, from the drawer of the logged-in screen. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendTest {

	/** The invite dialog chosen in the drawer, not shown yet. */
	private static LogInUserActivity openInvite(String username, String gender) {
		NormerioApplicationClass.saveLoggedInUser(username);
		NormerioApplicationClass.setUsername(username);
		// These values are saved before the activity is built, so it starts as a logged-in user
		// with this gender.
		NormerioApplicationClass.saveNumberChange("topics_ready", 1);
		NormerioApplicationClass.saveDataChange("gender", gender);
		LogInUserActivity activity = Robolectric.buildActivity(LogInUserActivity.class).setup().get();
		idle();
		ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
		// The click passes 9 as both position and id, together with the drawer adapter's view for
		// that row.
		drawer.performItemClick(drawer.getAdapter().getView(9, null, drawer), 9, 9);
		return activity;
	}

	private static String share(String username, String gender) {
		LogInUserActivity activity = openInvite(username, gender);
		idle();

		DialogFragment invite = Ui.dialog(activity, "InviteFriendsFragment");
		View button = invite.getDialog().findViewById(R.id.button_invite_friends);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void aWomanSharesHerCodeFromTheServerAManThePlainInvitation() {
		String text = share("alice", "female");
		String plain = NormerioApplicationClass.getInstance().getString(R.string.invitation_text);
		// Both shares begin with the plain invitation string; a woman's text goes on after a space
		// and two line breaks.
		assertTrue(text.startsWith(plain + " \n\n"));
		// the code the server keeps for her, ending in this phone's first-open time
		String personal = (String) Ui.cloud("addInvitationCode", "username", "alice",
				"keystore_time_opened_app", NormerioApplicationClass.getTimeOpenedApp());
		assertTrue(text, text.contains(" \n\n" + personal + " \n"));

		// A man's text is exactly the plain invitation, with nothing appended.
		assertEquals(plain, share("bob", "male"));

		// a woman who closes the dialog before her code comes stays on her screen
		LogInUserActivity activity = openInvite("carol", "female");
		// Pending transactions are run so that the dialog is added before it is looked up and
		// dismissed.
		activity.getFragmentManager().executePendingTransactions();
		Ui.dialog(activity, "InviteFriendsFragment").dismiss();
		activity.getFragmentManager().executePendingTransactions();
		idle();
		assertNull(Ui.dialog(activity, "InviteFriendsFragment"));
		assertFalse(activity.isFinishing());
	}
}
