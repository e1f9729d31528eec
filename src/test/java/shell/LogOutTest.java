package shell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static shell.Shell.*;

import android.app.Application;
import android.content.Intent;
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
import zalritec.NormerioApplicationClass;

/** J19 log out and J20 the info screen. */
@RunWith(RobolectricTestRunner.class)
public class LogOutTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private int pushesToAlice() throws Exception {
		ParsePush push = new ParsePush();
		push.setChannel("alice");
		push.setData(new JSONObject().put("action", "com.example.APP_INFORMATION").put("info_header", "Hi").put("info_text", "news"));
		push.sendInBackground();
		idle();
		int n = 0;
		for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
			if ("com.example.APP_INFORMATION".equals(broadcast.getAction())) {
				n++;
			}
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

		// J20: the info screen
		tap(activity, 7);
		assertEquals(app.getString(R.string.info), ((TextView) activity.findViewById(R.id.textViewAboutNormerio)).getText().toString());

		tap(activity, 11);
		in(dialog(activity, "LogOutFragment"), R.id.NoButton).performClick();
		idle();
		assertNull(dialog(activity, "LogOutFragment"));
		assertEquals("alice", NormerioApplicationClass.getLoggedInUser("loggedIn"));

		tap(activity, 11);
		in(dialog(activity, "LogOutFragment"), R.id.LogOutButton).performClick();
		idle();
		assertEquals("", NormerioApplicationClass.getLoggedInUser("loggedIn"));
		assertEquals(1, pushesToAlice());
		// up goes to the log-in screen (Robolectric has no task to navigate; the intent is the one
		// NavUtils.navigateUpFromSameTask uses), and it stays there now
		Intent up = activity.getParentActivityIntent();
		assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
		MainActivity again = Robolectric.buildActivity(MainActivity.class, up).setup().get();
		assertNull(shadowOf(again).getNextStartedActivity());
		assertFalse(again.isFinishing());
	}
}
