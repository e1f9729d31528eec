/*
 * Walks the tutorial pager the way a newly registered user reaches it. It checks page moves, the
 * got-it dialogs, the basic-information marks, the age dialog, the coin reward, the picture upload
 * and the profile that ends up on the server. The state the tutorial reads at start is written
 * first through NormerioApplicationClass. The test then drives the screen with swipes, menu clicks
 * and presses, and drains the main looper before each check. The helpers below each wrap one
 * repeated step, and swipeLeft builds a real touch gesture.
 */
package accounts;

import static accounts.Ui.cloud;
import static accounts.Ui.dialog;
import static accounts.Ui.idle;
import static accounts.Ui.press;
import static accounts.Ui.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import evnenex.LogInUserActivity;
import evnenex.TutorialActivity;
import normerio.app.dating.R;
import normerio_view.CustomViewPager;
import zalritec.NormerioApplicationClass;

/** The tutorial, as a woman who has just registered reaches it. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	/**
	 * Built fresh in each test; the helpers read it.
	 */
	private TutorialActivity tutorial;
	/**
	 * The tutorial's pager, looked up once the activity is set up.
	 */
	private CustomViewPager pager;

	@Test
	public void pagesBasicInformationPictureCoinsAndTheEndUploadTheProfile() throws Exception {
		NormerioApplicationClass.setUsername("anna");
		NormerioApplicationClass.saveLoggedInUser("anna");
		NormerioApplicationClass.saveDataChange("gender", "female");
		// A change count of 1, as registration leaves it, is what makes the gender spinner refuse
		// a change later.
		NormerioApplicationClass.saveNumberChange("number_gender_changes", 1);
		// chosen when she was here before
		NormerioApplicationClass.saveDataChange("lookinggender", "female");
		NormerioApplicationClass.saveDataChange("intentions", "friends");
		// Drained after setup so the first got-it dialog, posted while starting, is already
		// showing.
		tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		idle();
		pager = (CustomViewPager) tutorial.findViewById(R.id.pager);
		// Six pages. The test moves through pages 0, 1, 3, 4 and 5.
		assertEquals(6, pager.getAdapter().getCount());
		closeGotIt(R.string.swipe_left_to_continue);

		swipeLeft();
		assertEquals(1, pager.getCurrentItem());
		// Skip jumps from page 1 to page 3 and then hides itself.
		shadowOf(tutorial).clickMenuItem(R.id.action_skip);
		idle();
		assertEquals(3, pager.getCurrentItem());
		assertFalse(shadowOf(tutorial).getOptionsMenu().findItem(R.id.action_skip).isVisible());
		closeGotIt(R.string.start_filling_out_basic_information);
		// The swipe is ignored: the pager stays on page 3 until the basic information is complete.
		swipeLeft();
		assertEquals(3, pager.getCurrentItem());

		// basic information: the spinners are ready at once, name and age when given
		for (int ready : new int[] {R.id.gender_Ready, R.id.lookingGender_Ready, R.id.intentions_Ready}) {
			// Each mark is compared by the drawable resource its background came from: green
			// accept or pink cancel.
			assertEquals(R.drawable.ic_action_accept_green, mark(ready));
		}
		assertEquals(R.drawable.ic_action_cancel_pink, mark(R.id.realName_Ready));
		assertEquals(R.drawable.ic_action_cancel_pink, mark(R.id.age_Ready));
		assertEquals(View.GONE, tutorial.findViewById(R.id.buttonBasicReady).getVisibility());
		// " Anna " is stored as "Anna", so the name is trimmed.
		type(tutorial, R.id.editText_Realname, " Anna ");
		press(tutorial, R.id.buttonRealname);
		assertEquals("Anna", NormerioApplicationClass.getData("private_name"));
		assertEquals(R.drawable.ic_action_accept_green, mark(R.id.realName_Ready));

		// her gender was chosen when registering: no change left
		((Spinner) tutorial.findViewById(R.id.gender_spinner)).setSelection(0);
		idle();
		assertEquals(tutorial.getString(R.string.you_can_not_change_gender_anymore), ShadowToast.getTextOfLatestToast());
		assertEquals("female", NormerioApplicationClass.getData("gender"));

		press(tutorial, R.id.buttonEditAge);
		DialogFragment age = dialog(tutorial, "AgeFragment");
		// 15 and 100 are both refused with a toast. 25 is accepted, stored as the number user_age,
		// and closes the dialog.
		assertEquals("You cannot be younger than 16!", enterAge(age, "15"));
		assertEquals("You cannot be older than 100!", enterAge(age, "100"));
		enterAge(age, "25");
		assertFalse(age.isAdded());
		assertEquals(25, NormerioApplicationClass.getNumber("user_age"));
		assertEquals(R.drawable.ic_action_accept_green, mark(R.id.age_Ready));

		// the picture page; the one after it gives the coins
		assertEquals(tutorial.getString(R.string.you_got_coins), press(tutorial, R.id.buttonBasicReady));
		assertEquals(4, pager.getCurrentItem());
		assertEquals(250, NormerioApplicationClass.getNumber("coins"));
		closeGotIt(R.string.upload_your_picture);
		// The picture-ready button stays hidden until a picture is chosen.
		assertEquals(View.GONE, tutorial.findViewById(R.id.buttonPictureReady).getVisibility());

		press(tutorial, R.id.button_Picture_Source);
		// The source button starts a pick activity for a result; the shadow returns the recorded
		// request.
		Intent picker = shadowOf(tutorial).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		File picture = new File(tutorial.getFilesDir(), "me.png");
		// Writes a real 4x4 PNG, so the returned uri points to bytes that can be read and
		// uploaded.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", picture);
		// Hands the picker's result back as if the user had chosen that file.
		shadowOf(tutorial).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		idle();
		assertEquals(picture.getPath(), NormerioApplicationClass.getData("picturepath"));
		assertEquals(1, NormerioApplicationClass.getNumber("use_own_picture"));
		// The server copy must match the file byte for byte.
		assertArrayEquals(Files.readAllBytes(picture.toPath()), uploadedPicture("anna"));

		press(tutorial, R.id.buttonPictureReady);
		assertEquals(5, pager.getCurrentItem());
		// Ending the tutorial shows the saved toast and starts LogInUserActivity.
		assertEquals(tutorial.getString(R.string.profile_saved), press(tutorial, R.id.buttonEndTutorial));
		assertEquals(LogInUserActivity.class.getName(),
				shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
		// Reads the profile back through a cloud function, the way another phone would see it.
		ParseObject profile = (ParseObject) cloud("getUserGeneralObject", "remote_id", "anna");
		assertEquals("Anna", profile.getString("private_name"));
		assertEquals("female", profile.getString("gender"));
		assertEquals("female", profile.getString("lookinggender"));
		assertEquals("friends", profile.getString("intentions"));
		assertEquals(25, profile.get("age"));
		assertEquals(250, profile.get("coins"));
		// facebook_id is stored as the text "null", not left out.
		assertEquals("null", profile.getString("facebook_id"));
	}

	@Test
	public void aUserWithNoGenderStoredStillChoosesIt() {
		NormerioApplicationClass.setUsername("kim");
		// No gender and no change count are stored for this user.
		NormerioApplicationClass.saveLoggedInUser("kim");
		tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		idle();
		shadowOf(tutorial).clickMenuItem(R.id.action_skip);
		idle();
		((Spinner) tutorial.findViewById(R.id.gender_spinner)).setSelection(1);
		idle();
		assertEquals("female", NormerioApplicationClass.getData("gender"));
	}

	/**
	 * Fails with a NullPointerException when no GotItFragment is showing. Otherwise it checks the
	 * text, presses OK and requires the dialog to be gone.
	 */
	private void closeGotIt(int text) {
		DialogFragment gotIt = dialog(tutorial, "GotItFragment");
		assertEquals(tutorial.getString(text),
				((TextView) gotIt.getDialog().findViewById(R.id.textView_info)).getText().toString());
		gotIt.getDialog().findViewById(R.id.button_ok).performClick();
		idle();
		assertFalse(gotIt.isAdded());
	}

	private int mark(int id) {
		// The shadow records the resource id that the background drawable was created from.
		return shadowOf(tutorial.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * Returns the latest toast. A valid age shows none of its own, so the result is stale there
	 * and goes unused.
	 */
	private String enterAge(DialogFragment age, String years) {
		((TextView) age.getDialog().findViewById(R.id.editAge)).setText(years);
		age.getDialog().findViewById(R.id.buttonLeaveFragmentAge).performClick();
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** A finger drawn from right to left across the pager. */
	private void swipeLeft() {
		// One gesture over 100 ms: down at 90% of the width, eight moves of 10% each at 10 ms
		// steps, so x runs 0.8w, 0.7w and so on down to 0.1w, then up at 0.1w.
		long down = SystemClock.uptimeMillis();
		int width = pager.getWidth();
		int y = pager.getHeight() / 2;
		// All events share the same down time, as one gesture must.
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width * 0.9f, y, 0));
		for (int step = 1; step <= 8; step++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
					width * (0.9f - step * 0.1f), y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, width * 0.1f, y, 0));
		// Page changes settle on the looper, so it is drained before the caller reads
		// getCurrentItem.
		idle();
	}

	/**
	 * The cloud answer's "picture" field is a ParseFile. Its bytes arrive in a callback, which the
	 * idle lets run; the result is null if it never did.
	 */
	private static byte[] uploadedPicture(String username) {
		final byte[][] data = new byte[1][];
		((ParseFile) ((ParseObject) cloud("getProfilePicture", "remote_id_partner", username)).get("picture"))
				.getDataInBackground(new GetDataCallback() {
					public void done(byte[] bytes, ParseException e) {
						data[0] = bytes;
					}
				});
		idle();
		return data[0];
	}
}
