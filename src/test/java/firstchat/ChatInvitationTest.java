/*
 * Tests the private-chat invitation from both sides: this phone inviting, and this phone being
 * invited. Setup clears the static flag that holds back new invitations, logs the local user in
 * and prepares the partner, using FirstChatTest helpers. The first test sends an invitation from
 * the chat menu and has the partner accept through a cloud call. The second follows the
 * notification's tap into the dialog screen, then tries decline, accepting offline, accepting with
 * no home screen, a repeated accept and the timeouts. Those timeouts are waited out in real time.
 */
package firstchat;

import static firstchat.FirstChatTest.benOnServer;
import static firstchat.FirstChatTest.cloud;
import static firstchat.FirstChatTest.idle;
import static firstchat.FirstChatTest.logInAnna;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import evnenex.FirstChattingActivity;
import evnenex.LogInUserActivity;
import melnotra.ContextForChatinvitationFragment;
import melnotra.DatabaseAdapter;
import normerio.app.dating.R;
import zalritec.NormerioApplicationClass;

/**
 * The invitation to a private (first) chat, from both sides. Anna is this phone; Ben's side
 * is the server stand-in (his cloud calls) and the pushes it sends to Anna's channel.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatInvitationTest {

	/**
	 * Robolectric's application, used for resources, system services and the activities started
	 * from it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// A static flag survives between tests, and it would drop every invitation if left set.
		NormerioApplicationClass.setShowing_invitation_actively(false);
		logInAnna(app);
		benOnServer();
	}

	@Test
	public void invitationFromTheSavedChatOpensTheFirstChatWhenBenAccepts() {
		// Stores "ben" in the local database so the chat fragment can be shown for him.
		new DatabaseAdapter(app).saveUser("ben", "Ben", "null", "30", "anna", "jazz", "rain", "no Response",
				"no Response", "no Response", "no Response", "male", null, null, null, null, null, null, null, null,
				null, null, null, null, null, null, null, null, null, null, null, null, null, null);
		LogInUserActivity home = Robolectric.buildActivity(LogInUserActivity.class).setup().get();
		// Static call that shows the chat fragment for "ben" on the home screen just built.
		LogInUserActivity.displayChattingFragment("ben");
		idle();

		shadowOf(home).clickMenuItem(R.id.action_invite_to_private_chat);
		idle();
		assertEquals(app.getString(R.string.invitation_sent), ShadowToast.getTextOfLatestToast());

		// Ben accepts: the server tells Anna, whose phone opens the first chat with him
		cloud("acceptChatInvitation", "remote_id_partner", "ben", "private_name", "Ben", "age", "30",
				"remote_id_searcher", "anna");
		// cloud() has drained the looper, so the push from the accept has already made the home
		// screen start the chat.
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals(FirstChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("ben", chat.getStringExtra("remote_id_partner"));
		assertEquals("Ben", chat.getStringExtra("private_name"));
		assertEquals("30", chat.getStringExtra("age"));
		assertEquals("anna", chat.getStringExtra("username"));

		// Ben is chatting now: a new invitation is too late
		shadowOf(home).clickMenuItem(R.id.action_invite_to_private_chat);
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.too_late)));
		// The late refusal must not open a chat.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void invitedAnnaGetsTheNotificationAndTheFourSecondDialog() throws Exception {
		LogInUserActivity home = Robolectric.buildActivity(LogInUserActivity.class).setup().get();
		// Taken before the push, so the 11-second wait later is measured from the moment it was
		// posted.
		long posted = System.currentTimeMillis();
		cloud("sendChatInvitation", "username", "ben", "age", 30, "private_name", "Ben", "remote_id_partner", "anna");
		// a second invitation while the first shows is dropped
		cloud("sendChatInvitation", "username", "carl", "age", 31, "private_name", "Carl", "remote_id_partner", "anna");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		// The second invitation added no notification.
		assertEquals(1, shown.size());
		assertEquals(app.getString(R.string.chat_inventation_header), shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Ben (30) " + app.getString(R.string.chat_inventation_push_msg_info),
				shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// a tap opens the first chat's screen, which hands the invitation over to the dialog
		Intent[] stack = shadowOf(shown.get(0).contentIntent).getSavedIntents();
		// The notification's pending intent holds a stack of intents, and the last one starts
		// FirstChattingActivity.
		Intent tapped = stack[stack.length - 1];
		FirstChattingActivity opened = Robolectric.buildActivity(FirstChattingActivity.class, tapped).setup().get();
		// The first chat screen finishes at once and passes the invitation on to
		// ContextForChatinvitationFragment.
		assertTrue(opened.isFinishing());
		Intent invitation = shadowOf(opened).getNextStartedActivity();
		assertEquals(ContextForChatinvitationFragment.class.getName(), invitation.getComponent().getClassName());

		// declined: nothing opens
		DialogFragment dialog = showInvitation(invitation);
		assertEquals(app.getString(R.string.chat_inventation) + " Ben (30)",
				((TextView) dialog.getDialog().findViewById(R.id.textView1)).getText().toString());
		assertEquals(400, ((ProgressBar) dialog.getDialog().findViewById(R.id.progressBarChatInventationFragment)).getMax());
		dialog.getDialog().findViewById(R.id.DeclineButton).performClick();
		idle();
		assertNull(shadowOf(home).getNextStartedActivity());

		// accepted while the connection is lost: told, nothing opens
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// The accept click comes before the cut and the idle after it, so its request runs with no
		// connection.
		showInvitation(invitation).getDialog().findViewById(R.id.AcceptButton).performClick();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		idle();
		assertEquals(app.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		shadowOf(connectivity).setActiveNetworkInfo(network);

		// accepted with no logged-in screen in this process (the invitation started the app): the
		// server is told and the first chat with Ben opens
		LogInUserActivity.context = null;
		showInvitation(invitation).getDialog().findViewById(R.id.AcceptButton).performClick();
		idle();
		// Restored, so the later steps read their results from the home screen again.
		LogInUserActivity.context = home;
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(FirstChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("ben", chat.getStringExtra("remote_id_partner"));
		assertEquals("Ben", chat.getStringExtra("private_name"));

		// Ben is in that chat now: accepting again is too late
		showInvitation(invitation).getDialog().findViewById(R.id.AcceptButton).performClick();
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.too_late)));
		assertNull(shadowOf(home).getNextStartedActivity());

		// no answer while the screen is away: the bar runs out after 4 seconds and the dialog
		// closes, opening nothing
		long asked = System.currentTimeMillis();
		ActivityController<ContextForChatinvitationFragment> away = Robolectric
				.buildActivity(ContextForChatinvitationFragment.class, invitation).setup();
		idle();
		DialogFragment unanswered = (DialogFragment) away.get().getFragmentManager().findFragmentByTag("ChatInvitationFragment");
		// Sends the screen to the background while the dialog's progress bar keeps counting down.
		away.pause().saveInstanceState(new Bundle()).stop();
		ProgressBar bar = (ProgressBar) unanswered.getDialog().findViewById(R.id.progressBarChatInventationFragment);
		// Waits in real time, at most 30 seconds, draining the looper every 100 ms until the bar
		// reaches zero.
		while (bar.getProgress() > 0 && System.currentTimeMillis() < asked + 30000) {
			Thread.sleep(100);
			idle();
		}
		assertTrue(System.currentTimeMillis() - asked >= 4000);
		// One more tick, so the work that follows the bar reaching zero gets to run.
		Thread.sleep(100);
		idle();
		// Brought back to the foreground before the check that the dialog is gone.
		away.start().resume();
		idle();
		assertFalse(unanswered.isAdded());
		assertNull(shadowOf(home).getNextStartedActivity());

		// the notification goes after about 11 seconds; then invitations show again
		while (NormerioApplicationClass.isShowing_invitation_actively() && System.currentTimeMillis() < posted + 30000) {
			Thread.sleep(100);
		}
		assertTrue(System.currentTimeMillis() - posted >= 11000);
		// Drained so the notification's removal shows in the manager's shadow.
		idle();
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
		assertFalse(NormerioApplicationClass.isShowing_invitation_actively());
	}

	/**
	 * Builds a fresh dialog screen from the same intent each time, so every step gets its own
	 * dialog. Returns null if no fragment with that tag was added.
	 */
	private DialogFragment showInvitation(Intent invitation) {
		ContextForChatinvitationFragment screen = Robolectric.buildActivity(ContextForChatinvitationFragment.class, invitation)
				.setup().get();
		idle();
		return (DialogFragment) screen.getFragmentManager().findFragmentByTag("ChatInvitationFragment");
	}
}
