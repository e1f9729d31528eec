/*
 * Shared helpers for the account tests that act as the user and as another phone. They type,
 * click, drain the main looper, read the latest toast, follow started activities, find dialogs by
 * tag, seed a login, call cloud functions and switch the connection off and on. Every helper that
 * starts background work calls idle() before returning, so callers can check results at once.
 * offlineAfter and online share the static network field, so they must be called as a pair and in
 * that order.
 */
package accounts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import zalritec.NormerioApplicationClass;

/** What the account tests do as a user: type, press, let the server stand-in answer. */
final class Ui {

	static void idle() {
		// Runs the tasks due on the main looper, which is where the Parse callbacks and UI posts
		// of these tests are delivered.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Presses the button and returns the latest message once the server answered. */
	static String press(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The activity the given one started last, built and shown. */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		// Consumes the record of the last started activity. If nothing was started, intent is null
		// and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	static DialogFragment dialog(Activity activity, String tag) {
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
	}

	/** A login as registering saves it: the password as a salted hash. */
	static void saveLogin(String username, String emailadress, String password) {
		ParseObject login = new ParseObject("userLogin");
		login.put("username", username);
		login.put("emailadress", emailadress);
		// The same salt string is stored and used for hashing, so a check that rehashes with the
		// stored salt matches.
		login.put("salt", "c2JsnDOngXMyZKg1d5YikY==");
		login.put("password", NormerioApplicationClass.hashPassword(password, "c2JsnDOngXMyZKg1d5YikY=="));
		login.saveInBackground();
		idle();
	}

	/**
	 * Cuts the phone's connection once the server calls queued now have been answered, and the
	 * calls that their answers make in turn, `answers` calls deep (0: at once). Back with online().
	 */
	static void offlineAfter(final Activity activity, final int answers) {
		// Each level posts itself again, so it runs only after the tasks already queued. With
		// answers 2, the first post runs after the current queue, the second after whatever that
		// queue added, and only then is the connection cut.
		if (answers > 0) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					offlineAfter(activity, answers - 1);
				}
			});
			return;
		}
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that online() can restore it. Calling this twice without online() in between
		// would store null.
		network = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	/**
	 * Written only by offlineAfter at depth 0, and read by online().
	 */
	private static NetworkInfo network;

	static void online(Activity activity) {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
	}

	/** Calls a cloud function as another phone would, and returns its answer. */
	static Object cloud(String function, Object... keysAndValues) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Arguments come in key-value pairs with String keys. An odd count makes the last i + 1
		// run past the array.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		final Object[] answer = new Object[1];
		ParseCloud.callFunctionInBackground(function, params, new FunctionCallback<Object>() {
			public void done(Object result, ParseException e) {
				// The error is ignored, so a failed call returns null.
				answer[0] = result;
			}
		});
		idle();
		return answer[0];
	}
}
