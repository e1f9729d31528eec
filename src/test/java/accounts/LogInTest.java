/*
 * Robolectric tests of the start screen: the launcher with and without a saved login, the offline
 * dialog, password log-in with its error messages and profile download, and Facebook log-in. logIn
 * types the name and password and presses the log-in button, whose id is looked up by name at
 * runtime. Each test builds MainActivity fresh and checks the started activities, dialogs and
 * toasts and the values saved in NormerioApplicationClass.
 */
package accounts;

import static accounts.Ui.dialog;
import static accounts.Ui.idle;
import static accounts.Ui.next;
import static accounts.Ui.press;
import static accounts.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import evnenex.LogInUserActivity;
import evnenex.MainActivity;
import normerio.app.dating.R;
import zalritec.NormerioApplicationClass;

/** Start, log in, Facebook log in. */
@RunWith(RobolectricTestRunner.class)
public class LogInTest {

	@Test
	public void theLauncherShowsTheLogInScreenOrGoesOnWithASavedLogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Starting the launcher saves the first-open time even without a login.
		assertNotNull(NormerioApplicationClass.getTimeOpenedApp());
		assertFalse(main.isFinishing());
		// With no saved login nothing is started and the log-in button is on screen.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(main.findViewById(logInButton(main)).isShown());

		NormerioApplicationClass.saveLoggedInUser("anna");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With a saved login the launcher finishes and passes the username on in the started
		// intent.
		assertTrue(main.isFinishing());
		assertEquals("anna", shadowOf(main).getNextStartedActivity().getStringExtra("username"));
	}

	@Test
	public void offlineTheLogInScreenShowsTheNoConnectionDialogUntilItsButtonIsPressed() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A null active network counts as offline for the register button.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main.findViewById(R.id.button_register).performClick();
		idle();
		assertNull(shadowOf(main).getNextStartedActivity());
		DialogFragment noConnection = dialog(main, "NoInternetConnectionFragment");
		noConnection.getDialog().findViewById(R.id.button_ok).performClick();
		idle();
		assertFalse(noConnection.isAdded());
	}

	private static String logIn(MainActivity main, String username, String password) {
		type(main, R.id.edit_username1, username);
		type(main, R.id.edit_password1, password);
		return press(main, logInButton(main));
	}

	/** The log-in button has an id only in the layout (R.java names none). */
	private static int logInButton(MainActivity main) {
		// getIdentifier returns 0 when no id of that name exists, so a renamed id shows up as a
		// failed view lookup in these tests.
		return main.getResources().getIdentifier("button_log_in", "id", main.getPackageName());
	}

	@Test
	public void logInTellsUnknownNameFromWrongPasswordAndAsksForTheCodeWithoutProfile() {
		Ui.saveLogin("bea", "bea@example.org", "secret");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// An unknown name gives one message, and a known name with a password differing only in
		// case gives another, so the password check is case sensitive.
		assertEquals(main.getString(R.string.username_doesnt_exist), logIn(main, "nobody", "secret"));
		main = next(main, MainActivity.class);
		assertEquals(main.getString(R.string.wrong_password), logIn(main, "bea", "Secret"));
		main = next(main, MainActivity.class);

		// The name with spaces and a capital letter still reaches the code dialog, and the saved
		// username is "bea", so the name is trimmed and lowercased first.
		logIn(main, " Bea ", "secret");
		DialogFragment codeDialog = dialog(main, "CheckInvitationCodeFragment");
		// The dialog gets no gender argument because none is saved on this phone.
		assertNull(codeDialog.getArguments().getString("gender"));
		// no gender known on this phone: asked as a man
		assertEquals(main.getString(R.string.put_in_invitation_code),
				((TextView) codeDialog.getDialog().findViewById(R.id.textView_InfoMessage)).getText().toString());
		assertEquals("bea", NormerioApplicationClass.getUsername());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void anExistingProfileIsDownloadedAndALostConnectionBringsTheScreenBack() {
		Ui.saveLogin("bea", "bea@example.org", "secret");
		// her profile on the server, without the numbers that a profile may lack
		ParseObject profile = new ParseObject("userGeneral");
		profile.put("username", "bea");
		profile.put("private_name", "Bea");
		profile.put("age", 31);
		profile.saveInBackground();
		idle();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the connection is lost before the login is checked, then before the profile is looked up
		for (int answers = 0; answers < 2; answers++) {
			type(main, R.id.edit_username1, "bea");
			type(main, R.id.edit_password1, "secret");
			main.findViewById(logInButton(main)).performClick();
			// answers runs 0 then 1, and both rounds must end with the something_went_wrong toast.
			Ui.offlineAfter(main, answers);
			idle();
			assertEquals(main.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
			Ui.online(main);
			main = next(main, MainActivity.class);
		}
		logIn(main, "bea", "secret");
		// The third attempt, online again, starts LogInUserActivity and stores the server's age of
		// 31 under user_age.
		assertEquals(LogInUserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Bea", NormerioApplicationClass.getData("private_name"));
		assertEquals(31, NormerioApplicationClass.getNumber("user_age"));
	}

	@Test
	public void facebookLogInIsCancelledWithoutAccountAndTakesTheAccountsDataWithOne() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Without a Facebook account set for the test, the log-in is cancelled and no code dialog
		// appears.
		press(main, R.id.button_facebook_login);
		assertNull(dialog(main, "CheckInvitationCodeFragment"));
		main = next(main, MainActivity.class);

		// born tomorrow 30 years ago: 29 until tomorrow
		Calendar birthday = Calendar.getInstance();
		birthday.add(Calendar.YEAR, -30);
		birthday.add(Calendar.DAY_OF_MONTH, 1);
		// The account gives a name, a Facebook id, a gender and a birthday; the date is formatted
		// as MM/dd/yyyy with the US locale.
		ParseFacebookUtils.setAccountForTest("Carl", "fb-carl", "male",
				new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(birthday.getTime()));
		press(main, R.id.button_facebook_login);
		DialogFragment codeDialog = dialog(main, "CheckInvitationCodeFragment");
		assertEquals("male", codeDialog.getArguments().getString("gender"));
		// The saved username follows the current Parse user, and the Facebook data is stored under
		// the same keys the profile screen reads.
		assertEquals(ParseUser.getCurrentUser().getUsername(), NormerioApplicationClass.getUsername());
		assertEquals("Carl", NormerioApplicationClass.getData("private_name"));
		assertEquals("fb-carl", NormerioApplicationClass.getData("facebook_id"));
		assertEquals("male", NormerioApplicationClass.getData("gender"));
		assertEquals(29, NormerioApplicationClass.getNumber("user_age"));

		// a man who closes the code dialog is logged out and back on the log-in screen
		codeDialog.getDialog().findViewById(R.id.imageButton_close).performClick();
		idle();
		// Closing the code dialog clears both the Parse user and the saved login.
		assertNull(ParseUser.getCurrentUser());
		assertNull(NormerioApplicationClass.getLoggedInUser("loggedIn"));
		next(main, MainActivity.class);
	}
}
