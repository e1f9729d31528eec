/*
 * Tests the registration screen, reached from the main screen, under Robolectric: each refusal and
 * its message, the login stored on success, and the invitation-code dialog that follows. Before
 * each test a login for "bea" is saved, so the name and e-mail clash cases have something to
 * collide with. Refusals from the server finish the screen and start a new one, so a test must
 * call restarted() to go on with the live instance. Local refusals leave the same screen open. The
 * helpers type, click and drain the main looper before they read the latest toast or query result.
 */
package accounts;

import static accounts.Ui.cloud;
import static accounts.Ui.dialog;
import static accounts.Ui.idle;
import static accounts.Ui.next;
import static accounts.Ui.press;
import static accounts.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import evnenex.MainActivity;
import evnenex.RegisterUserActivity;
import evnenex.TutorialActivity;
import normerio.app.dating.R;
import zalritec.NormerioApplicationClass;

/** Register, and the invitation code that follows it. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * The screen under test. restarted() replaces it whenever a refusal restarts the activity, so
	 * submit() always works on the live instance.
	 */
	private RegisterUserActivity register;

	@Before
	public void openRegisterScreen() {
		// A static flag outlives a single test, so it is cleared before each one starts.
		RegisterUserActivity.registerSent = false;
		// saveLogin drains the looper, so this account exists on the server before the register
		// screen opens.
		Ui.saveLogin("bea", "bea@example.org", "secret");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button_register).performClick();
		// next() fails unless the click started RegisterUserActivity, and then builds that
		// activity from the recorded intent.
		register = next(main, RegisterUserActivity.class);
	}

	/**
	 * Fills all four fields, sets the gender spinner by position and presses register, returning
	 * the latest toast. Position 1 reaches the dialog as "female" and position 0 as "male", as the
	 * later asserts show.
	 */
	private String submit(String username, String emailadress, String password, String password2, int gender) {
		type(register, R.id.chose_username, username);
		type(register, R.id.chose_emailadress, emailadress);
		type(register, R.id.chose_password, password);
		type(register, R.id.chose_password2, password2);
		((Spinner) register.findViewById(R.id.gender_spinner)).setSelection(gender);
		return press(register, R.id.button_register);
	}

	/** A refusal from the server restarts the screen, as removeProgressBar does. */
	private void restarted() {
		// Fails if a refusal left the old screen open. The check comes before next() consumes the
		// started-activity record.
		assertTrue(register.isFinishing());
		register = next(register, RegisterUserActivity.class);
	}

	@Test
	public void refusalsEachWithItsMessageThenTheLoginIsStoredAndAWomanMaySkipTheCode() {
		String badName = register.getString(R.string.username_cant_contain_empty_space_or_special_characters);
		// A space ("anna b") and a '!' ("anna!") get the same message. No restart follows either
		// of them, so both are refused on the phone.
		assertEquals(badName, submit("anna b", "anna@example.org", "pw", "pw", 1));
		assertEquals(badName, submit("anna!", "anna@example.org", "pw", "pw", 1));
		assertEquals(register.getString(R.string.password_does_not_match),
				submit("anna", "anna@example.org", "pw", "pw2", 1));
		assertEquals(register.getString(R.string.username_in_use), submit("Bea", "anna@example.org", "pw", "pw", 1));
		restarted();
		assertEquals(register.getString(R.string.emailadress_in_use), submit("anna", "BEA@example.org", "pw", "pw", 1));
		restarted();

		// Registered as "Anna" but found as "anna", and logged in as "anna" further on, so the
		// name is stored in lower case.
		submit("Anna", "anna@example.org", "pw", "pw", 1);
		List<ParseObject> logins = find("userLogin", "anna");
		assertEquals(1, logins.size());
		assertEquals("anna@example.org", logins.get(0).getString("emailadress"));
		// the password is kept as a salted hash only
		String salt = logins.get(0).getString("salt");
		// Rehashing "pw" with the salt read back must reproduce the stored value.
		assertEquals(NormerioApplicationClass.hashPassword("pw", salt), logins.get(0).getString("password"));

		// Looked up by its fragment tag. dialog() gives null when no such fragment was added.
		DialogFragment codeDialog = dialog(register, "CheckInvitationCodeFragment");
		assertEquals("female", codeDialog.getArguments().getString("gender"));
		assertEquals(register.getString(R.string.put_in_invitation_code_or_skip),
				((TextView) codeDialog.getDialog().findViewById(R.id.textView_InfoMessage)).getText().toString());

		// a woman may close the dialog and go on to the tutorial
		codeDialog.getDialog().findViewById(R.id.imageButton_close).performClick();
		// The close click only posts its work, so the looper is drained before next() looks for
		// the tutorial.
		idle();
		next(register, TutorialActivity.class);
		// Both values are read back from the phone's local store after the dialog was closed.
		assertEquals("anna", NormerioApplicationClass.getLoggedInUser("loggedIn"));
		assertEquals("female", NormerioApplicationClass.getData("gender"));
	}

	@Test
	public void aRegistrationTheServerCannotTakeIsToldAndNothingIsSaved() {
		// the connection is lost before the name is checked, then before the e-mail, then before the save
		for (int answers = 0; answers < 3; answers++) {
			// The gender spinner is left at its default here, and only the looper timing differs
			// between rounds.
			type(register, R.id.chose_username, "anna");
			type(register, R.id.chose_emailadress, "anna@example.org");
			type(register, R.id.chose_password, "pw");
			type(register, R.id.chose_password2, "pw");
			// Clicked directly rather than through press(), so that offlineAfter can be queued
			// before any server call is answered.
			register.findViewById(R.id.button_register).performClick();
			// With answers at 0, 1 and 2, the connection goes before the first, second and third
			// answer respectively. Each round must end with the same toast and no dialog.
			Ui.offlineAfter(register, answers);
			idle();
			assertEquals(register.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
			assertNull(dialog(register, "CheckInvitationCodeFragment"));
			// The connection has to come back before the next round types into the restarted
			// screen.
			Ui.online(register);
			restarted();
		}
		// After three failed attempts, no login named "anna" may exist on the server.
		assertTrue(find("userLogin", "anna").isEmpty());
	}

	@Test
	public void aManNeedsAValidCodeOfAFriendOnAnotherPhone() {
		// Position 0 makes him "male", so the dialog insists on a code.
		submit("carl", "carl@example.org", "pw", "pw", 0);
		DialogFragment codeDialog = dialog(register, "CheckInvitationCodeFragment");
		assertEquals("male", codeDialog.getArguments().getString("gender"));

		String needCode = register.getString(R.string.put_in_invitation_code);
		// An empty code and "ABC123" both fall back to the prompt asking for a code.
		assertEquals(needCode, enter(codeDialog, ""));
		assertEquals(needCode, enter(codeDialog, "ABC123"));
		// A code ending in this phone's own getTimeOpenedApp value counts as the user's own code.
		assertEquals(register.getString(R.string.you_cant_invite_yourself),
				enter(codeDialog, "ABCDEFG" + NormerioApplicationClass.getTimeOpenedApp()));
		// Well formed but known to no one.
		assertEquals(register.getString(R.string.invalid_code), enter(codeDialog, "ZZZZZZZ12345"));

		// Bea (another phone) has brought in as many men as a code may
		String beasCode = (String) cloud("addInvitationCode", "username", "bea", "keystore_time_opened_app", "111");
		// Five male invitees spend Bea's code in this setup, so Carl's sixth use is refused.
		for (int i = 0; i < 5; i++) {
			assertEquals("success", cloud("checkInvitationCode", "gender_invited", "male", "invitation_code", beasCode));
		}
		assertEquals(register.getString(R.string.your_friend_cant_invite_more_men), enter(codeDialog, beasCode));
		// The refused dialog stays open for another try.
		assertTrue(codeDialog.isAdded());

		String dorasCode = (String) cloud("addInvitationCode", "username", "dora", "keystore_time_opened_app", "222");
		// A fresh code from another user is accepted: the dialog closes and the tutorial starts.
		enter(codeDialog, dorasCode);
		next(register, TutorialActivity.class);
		assertTrue(!codeDialog.isAdded());
		assertEquals("carl", NormerioApplicationClass.getLoggedInUser("loggedIn"));
	}

	@Test
	public void aCodeCheckThatFailsIsToldAndOneAnsweredAfterClosingChangesNothing() {
		submit("carl", "carl@example.org", "pw", "pw", 0);
		DialogFragment codeDialog = dialog(register, "CheckInvitationCodeFragment");
		String dorasCode = (String) cloud("addInvitationCode", "username", "dora", "keystore_time_opened_app", "222");
		TextView field = (TextView) codeDialog.getDialog().findViewById(R.id.editText_invitation_code);
		field.setText(dorasCode);
		// Submitted without draining the looper, so the next line cuts the connection before the
		// check is answered.
		codeDialog.getDialog().findViewById(R.id.button_submit).performClick();
		Ui.offlineAfter(register, 0);
		idle();
		assertEquals(register.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
		// The code field stays visible, so the user can try again once back online.
		assertEquals(View.VISIBLE, field.getVisibility());
		Ui.online(register);

		// closed before the server answers: he stays logged out and no tutorial opens
		field.setText(dorasCode);
		codeDialog.getDialog().findViewById(R.id.button_submit).performClick();
		// Closed before the looper runs. executePendingTransactions removes the dialog before the
		// server's answer is processed.
		codeDialog.getDialog().findViewById(R.id.imageButton_close).performClick();
		register.getFragmentManager().executePendingTransactions();
		idle();
		assertFalse(codeDialog.isAdded());
		assertNull(NormerioApplicationClass.getLoggedInUser("loggedIn"));
		// The next started activity is the register screen again, not the tutorial.
		next(register, RegisterUserActivity.class);
	}

	/**
	 * Shared with other tests in the package. It returns the latest toast, which can be an older
	 * one if the submit shows none; the accepted-code call at 144 ignores the result.
	 */
	static String enter(DialogFragment codeDialog, String code) {
		((TextView) codeDialog.getDialog().findViewById(R.id.editText_invitation_code)).setText(code);
		codeDialog.getDialog().findViewById(R.id.button_submit).performClick();
		idle();
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Runs the query and drains the looper so the callback has filled the holder. The error is not
	 * checked, and get(0) throws if no callback ran.
	 */
	private static List<ParseObject> find(String className, String username) {
		// A final list serves as a holder that the anonymous callback can write into.
		final List<List<ParseObject>> found = new java.util.ArrayList<List<ParseObject>>();
		ParseQuery.getQuery(className).whereEqualTo("username", username).findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> results, ParseException e) {
				found.add(results);
			}
		});
		idle();
		return found.get(0);
	}
}
