/*
 * Drives registration, log-in and push delivery end to end through the app's own activities and
 * NormerioApplicationClass, checking what the server keeps between those steps. A name is
 * registered, and the same name in lower case from a second phone is refused. A profile is then
 * written with updateUserGeneral and wiped locally, so the log-in through MainActivity must
 * restore it from the server. Pushes sent on the user's channel must appear as notifications, but
 * not those on another channel or after PushService.unsubscribe. Every asynchronous step is
 * followed by idle(), so that callbacks posted to the main thread have run before anything is
 * asserted.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.parse.ParsePush;
import com.parse.PushService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import evnenex.LogInUserActivity;
import evnenex.MainActivity;
import evnenex.RegisterUserActivity;
import melnotra.PushHandler;
import normerio.app.dating.R;
import zalritec.NormerioApplicationClass;

/** The server stand-in reached through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class ServerStandInTest {

	/**
	 * The Robolectric application, used for string resources, the per-user preference file and the
	 * notification manager.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs everything queued on the main looper. Without it, server callbacks posted back to the
	 * main thread would not yet have changed any state when the next assertion reads it.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Register, then log in, through the server: a registered name is refused a second time; the
	 * profile saved with updateUserGeneral comes back on another phone's log-in; pushes then reach
	 * that user.
	 */
	@Test
	public void registeredUserLogsInWithProfileFromServerAndGetsPushes() throws Exception {
		// registerSent is static, so it outlives the activity instance; the test clears it before
		// each registration it performs.
		RegisterUserActivity.registerSent = false;
		RegisterUserActivity first = register("Anna", "anna@example.org");
		// A registration that succeeded is recognised by the invitation-code fragment being
		// attached to that activity.
		assertNotNull(first.getFragmentManager().findFragmentByTag("CheckInvitationCodeFragment"));
		RegisterUserActivity.registerSent = false; // another phone
		// Same letters in lower case with a different email: the server compares names without
		// regard to case and answers with the username_in_use toast.
		register("anna", "other@example.org");
		assertEquals(app.getString(R.string.username_in_use), ShadowToast.getTextOfLatestToast());

		// The profile is stored under the lower-case name, which is also the form the later log-in
		// passes on in its "username" extra.
		NormerioApplicationClass.setUsername("anna");
		NormerioApplicationClass.saveDataChange("private_name", "Anna");
		NormerioApplicationClass.saveDataChange("gender", "female");
		NormerioApplicationClass.saveDataChange("lookinggender", "male");
		NormerioApplicationClass.saveDataChange("intentions", "date");
		NormerioApplicationClass.saveDataChange("own_likes", "cats");
		NormerioApplicationClass.saveNumberChange("user_age", 27);
		NormerioApplicationClass.saveNumberChange("coins", 250);
		NormerioApplicationClass.saveNumberChange("looking_for_invitation", 1);
		// Sends the locally saved fields to the server. idle() lets that save finish before the
		// local copy is wiped below.
		NormerioApplicationClass.updateUserGeneral();
		idle();

		// another phone: nothing of Anna's profile is kept locally
		app.getSharedPreferences("com.example.test2.PREFERENCE_FILE_KEY_anna", Context.MODE_PRIVATE).edit().clear().commit();
		// With the per-user preference file cleared and no current username, any profile value
		// read after log-in can only have come from the server.
		NormerioApplicationClass.setUsername(null);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) view(main, "edit_username1")).setText("Anna");
		((EditText) view(main, "edit_password1")).setText("secret");
		view(main, "button_log_in").performClick();
		idle();

		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(LogInUserActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("anna", started.getStringExtra("username"));
		// These values were removed locally, so matching them shows that the log-in fetched the
		// profile and saved it again on this phone.
		assertEquals("Anna", NormerioApplicationClass.getData("private_name"));
		assertEquals("cats", NormerioApplicationClass.getData("own_likes"));
		assertEquals(27, NormerioApplicationClass.getNumber("user_age"));
		assertEquals(250, NormerioApplicationClass.getNumber("coins"));
		assertEquals(1, NormerioApplicationClass.getNumber("looking_for_invitation"));

		// the log-in subscribed Anna's channel: the operator's information reaches its receiver
		sendAppInformation("anna", "News");
		idle();
		assertEquals("News", latestNotificationTitle());

		// not on a channel this phone does not listen to, nor after leaving it
		sendAppInformation("bob", "For Bob");
		// "bob" was never subscribed and "anna" is left here, so neither of these two pushes may
		// post a notification; the latest title must stay "News".
		PushService.unsubscribe(app, "anna");
		sendAppInformation("anna", "Too late");
		idle();
		assertEquals("News", latestNotificationTitle());
	}

	/**
	 * Fills every field of a fresh RegisterUserActivity, selects the second gender entry, submits
	 * and idles. It returns the activity so the caller can look for the fragment that follows.
	 */
	private static RegisterUserActivity register(String name, String email) {
		RegisterUserActivity activity = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();
		((EditText) view(activity, "chose_username")).setText(name);
		((EditText) view(activity, "chose_emailadress")).setText(email);
		((EditText) view(activity, "chose_password")).setText("secret");
		((EditText) view(activity, "chose_password2")).setText("secret");
		RegisterUserActivity.genderSpinner.setSelection(1);
		view(activity, "button_register").performClick();
		idle();
		return activity;
	}

	/**
	 * Resolves the view by its resource name at run time. An unknown name gives id 0 and so a null
	 * view, which fails on the caller's cast or click.
	 */
	private static View view(Activity activity, String id) {
		return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	/**
	 * The payload's "action" selects the app-information receiver, which uses info_header as the
	 * notification title. Delivery happens only after the caller idles.
	 */
	private static void sendAppInformation(String channel, String header) throws Exception {
		ParsePush push = new ParsePush();
		push.setChannel(channel);
		push.setData(new JSONObject().put("action", "com.example.APP_INFORMATION")
				.put("info_header", header).put("info_text", "Hello"));
		push.sendInBackground();
	}

	/**
	 * Returns the title of the most recently posted notification, or null if none has been posted.
	 */
	private String latestNotificationTitle() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		java.util.List<Notification> all = shadowOf(manager).getAllNotifications();
		return all.isEmpty() ? null : all.get(all.size() - 1).extras.getString(Notification.EXTRA_TITLE);
	}
}
