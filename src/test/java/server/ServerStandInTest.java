package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.PushService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evnenex.LogInUserActivity;
import evnenex.MainActivity;
import melnotra.PushHandler;
import normerio.app.dating.R;
import zalritec.NormerioApplicationClass;

/** The server stand-in reached through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class ServerStandInTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A profile saved with updateUserGeneral comes back on another phone's log-in; pushes then reach it. */
	@Test
	public void profileSavedOnServerIsDownloadedAtLogInAndPushesReachTheLoggedInUser() throws Exception {
		ParseObject login = new ParseObject("userLogin");
		login.put("username", "anna");
		login.put("emailadress", "anna@example.org");
		login.put("password", "secret");
		login.saveInBackground();

		NormerioApplicationClass.setUsername("anna");
		NormerioApplicationClass.saveDataChange("private_name", "Anna");
		NormerioApplicationClass.saveDataChange("gender", "female");
		NormerioApplicationClass.saveDataChange("lookinggender", "male");
		NormerioApplicationClass.saveDataChange("intentions", "date");
		NormerioApplicationClass.saveDataChange("own_likes", "cats");
		NormerioApplicationClass.saveNumberChange("user_age", 27);
		NormerioApplicationClass.saveNumberChange("coins", 250);
		NormerioApplicationClass.saveNumberChange("looking_for_invitation", 1);
		NormerioApplicationClass.updateUserGeneral();
		idle();

		// another phone: nothing of Anna's profile is kept locally
		app.getSharedPreferences("com.example.test2.PREFERENCE_FILE_KEY_anna", Context.MODE_PRIVATE).edit().clear().commit();
		NormerioApplicationClass.setUsername(null);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.edit_username1)).setText("Anna");
		((EditText) main.findViewById(R.id.edit_password1)).setText("secret");
		main.findViewById(main.getResources().getIdentifier("button_log_in", "id", main.getPackageName())).performClick();
		idle();

		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(LogInUserActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("anna", started.getStringExtra("username"));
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
		PushService.unsubscribe(app, "anna");
		sendAppInformation("anna", "Too late");
		idle();
		assertEquals("News", latestNotificationTitle());
	}

	private static void sendAppInformation(String channel, String header) throws Exception {
		ParsePush push = new ParsePush();
		push.setChannel(channel);
		push.setData(new JSONObject().put("action", "com.example.APP_INFORMATION")
				.put("info_header", header).put("info_text", "Hello"));
		push.sendInBackground();
	}

	private String latestNotificationTitle() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		java.util.List<Notification> all = shadowOf(manager).getAllNotifications();
		return all.isEmpty() ? null : all.get(all.size() - 1).extras.getString(Notification.EXTRA_TITLE);
	}
}
