/*
 * Checks the own-profile screen and its edit dialogs. The profile shows the saved user: name, age,
 * coins, picture and gender. Edits made directly on the screen save at once. The text dialogs
 * refuse "<divider>" and keep at most 50 characters. Leaving the profile sends it to the server,
 * where a query on userGeneral reads it back. Dialogs are opened by button and found by fragment
 * tag through the Shell helpers.
 */
package shell;

import static org.junit.Assert.*;
import static shell.Shell.*;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import evnenex.LogInUserActivity;
import normerio.app.dating.R;
import solvelix.LanguagesFragment;
import zalritec.NormerioApplicationClass;

/** The own profile and its edit dialogs. */
@RunWith(RobolectricTestRunner.class)
public class OwnProfileTest {

	/**
	 * Clicks the button, fails with the tag as message if no fragment with that tag appeared, and
	 * returns the fragment.
	 */
	private static Fragment open(LogInUserActivity activity, int button, String tag) {
		click(activity, button);
		assertNotNull(tag, dialog(activity, tag));
		return dialog(activity, tag);
	}

	/**
	 * Types into the dialog's field, then presses its leave button, which is where the dialogs
	 * check and save the text.
	 */
	private static void type(Fragment dialog, int edit, String text, int leave) {
		((EditText) in(dialog, edit)).setText(text);
		in(dialog, leave).performClick();
		idle();
	}

	private static String data(String key) {
		return NormerioApplicationClass.getData(key);
	}

	@Test
	public void profileShowsUserAndEditsReachServerWhenLeaving() throws Exception {
		user("alice");
		NormerioApplicationClass.saveDataChange("private_name", "Alice");
		NormerioApplicationClass.saveDataChange("lookinggender", "male");
		NormerioApplicationClass.saveDataChange("intentions", "date");
		NormerioApplicationClass.saveNumberChange("user_age", 25);
		File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "alice.png");
		// A real 20×20 PNG on disk, so that the profile can load a drawable from picturepath.
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
		NormerioApplicationClass.saveDataChange("picturepath", picture.getPath());
		NormerioApplicationClass.saveNumberChange("use_own_picture", 1);
		LogInUserActivity activity = ownProfile(300);
		assertEquals("Alice", text(activity, R.id.textView_nameHeader));
		assertEquals("25", text(activity, R.id.textView_ageHeader));
		assertEquals("coins: 300", text(activity, R.id.textView_Coins));
		assertNotNull(((ImageView) activity.findViewById(R.id.profilePicOwn)).getDrawable());
		// The gender "female" comes from Shell.user.
		assertTrue(((RadioButton) activity.findViewById(R.id.RadioButtonFemale)).isChecked());

		((EditText) activity.findViewById(R.id.editText_Realname)).setText(" Alicia ");
		click(activity, R.id.buttonRealname);
		assertEquals("Alicia", text(activity, R.id.textView_nameHeader));
		click(activity, R.id.RadioButtonMale);
		click(activity, R.id.RadioButtonLookingFemale);
		click(activity, R.id.RadioButtonLookingFriendsDate);
		assertEquals("female", data("lookinggender"));
		assertEquals("both", data("intentions"));

		// Each row holds the button, the dialog tag, the text field, the leave button and the
		// saved key.
		Object[][] dialogs = {
			{R.id.buttonEditOwnDescription, "DescriptionFragment", R.id.editDescription, R.id.buttonLeaveFragmentDescription, "own_description"},
			{R.id.buttonEditWhatDoYouLike, "LikeFragment", R.id.editText, R.id.buttonLeaveFragment, "own_likes"},
			{R.id.buttonEditWhatDoYouHate, "HateFragment", R.id.editText, R.id.buttonLeaveFragment, "own_hates"},
			{R.id.buttonEditWhatsYourLifeGoal, "LifeGoalFragment", R.id.editText, R.id.buttonLeaveFragment, "life_goal"},
			{R.id.buttonEditWhatMakesYouLaugh, "LaughFragment", R.id.editText, R.id.buttonLeaveFragment, "makes_you_laugh"}};
		for (Object[] d : dialogs) {
			Fragment dialog = open(activity, (Integer) d[0], (String) d[1]);
			type(dialog, (Integer) d[2], "a<divider>b", (Integer) d[3]);
			// Text containing "<divider>" is not saved, so the key stays unset.
			assertNull("refused " + d[4], data((String) d[4]));
			// of a 51st character typed, 50 are kept
			String answer = "my " + d[4] + "!".repeat(50);
			type(dialog, (Integer) d[2], answer, (Integer) d[3]);
			assertEquals(answer.substring(0, 50), data((String) d[4]));
		}

		// leaving the profile sends it
		activity.onBackPressed();
		idle();
		final ParseObject[] server = new ParseObject[1];
		ParseQuery.getQuery("userGeneral").whereEqualTo("username", "alice").findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> users, ParseException e) {
				server[0] = users.get(0);
			}
		});
		idle();
		assertEquals("Alicia", server[0].getString("private_name"));
		assertEquals("male", server[0].getString("gender"));
		// Only the 50-character value reached the server.
		assertEquals(("my makes_you_laugh" + "!".repeat(50)).substring(0, 50), server[0].getString("makes_you_laugh"));
	}

	@Test
	public void otherDialogsSaveTheirFields() {
		LogInUserActivity activity = ownProfile(0);
		type(open(activity, R.id.buttonEditAge, "AgeFragment"), R.id.editAge, "31", R.id.buttonLeaveFragmentAge);
		assertEquals(31, NormerioApplicationClass.getNumber("user_age"));
		assertEquals("31", text(activity, R.id.textView_ageHeader));

		// opened the first time after a start, the saved choice shows
		NormerioApplicationClass.saveDataChange("english", "true");
		// With the static username cleared, the next opening counts as the first after a start and
		// loads the saved choices into the checkboxes.
		LanguagesFragment.username = null;
		Fragment languages = open(activity, R.id.buttonEditLanguages, "LanguagesFragment");
		assertTrue(((CheckBox) in(languages, R.id.checkBoxEnglish)).isChecked());
		// Checkboxes save as soon as they are clicked, with no leave button.
		in(languages, R.id.checkBoxGerman).performClick();
		assertEquals("true", data("german"));

		((Spinner) in(open(activity, R.id.buttonEditHintYourAppearance, "HintAppearance"), R.id.eyecolor_spinner)).setSelection(2);
		idle();
		assertEquals("brown", data("eyecolor"));

		Fragment questions = open(activity, R.id.buttonEditMoreQuestions, "MoreQuestions");
		((EditText) in(questions, R.id.editText_MoreQuestions3)).setText("Jazz");
		// Leaving saves the valid field 3, refuses field 4 because of "<divider>", and says why in
		// a toast.
		type(questions, R.id.editText_MoreQuestions4, "x<divider>y", R.id.buttonLeaveFragment);
		assertEquals("Jazz", data("extra_question3"));
		assertNull(data("extra_question4"));
		assertEquals("<divider> is reserved for special purposes", ShadowToast.getTextOfLatestToast());

		Fragment topics = open(activity, R.id.buttonEditTopics, "TopicsFragment");
		((EditText) in(topics, R.id.editText_topics)).setText("#cats #dogs #jazz");
		assertEquals(View.VISIBLE, in(topics, R.id.button_ok).getVisibility());
		in(topics, R.id.button_ok).performClick();
		// The tags are saved in reverse order, each followed by a space.
		assertEquals("#jazz #dogs #cats ", data("topics"));

		// The visible choice saves the value "show_likes".
		in(open(activity, R.id.buttonEditLikes, "EditLikesFragment"), R.id.RadioButtonLikesVisible).performClick();
		assertEquals("show_likes", data("show_likes"));

		Fragment invitations = open(activity, R.id.buttonEditInvitations, "LookingForInvitationFragment");
		// With looking_for_invitation unset, the dialog starts on "don't get".
		assertTrue(((RadioButton) in(invitations, R.id.RadioButtonDontGetInvitations)).isChecked());
		in(invitations, R.id.RadioButtonGetInvitations).performClick();
		in(invitations, R.id.buttonLeaveFragment).performClick();
		idle();
		// Leaving saves 1 and dismisses the dialog.
		assertEquals(1, NormerioApplicationClass.getNumber("looking_for_invitation"));
		assertNull(dialog(activity, "LookingForInvitationFragment"));
	}
}
