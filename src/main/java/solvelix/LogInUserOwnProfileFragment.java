/*
 * Builds the user's own profile screen from locally saved values: the name, age and coins headers,
 * the checked gender and intention radio buttons, the radius unlock labels and the profile
 * picture. onCreateView fills all of it and reassigns the static view references each time it
 * runs, so those fields point at the latest inflated views. onResume clears profileChanged, and
 * onPause sends the profile through updateUserGeneral only if the flag was set in between. The
 * coins button opens GetCoinsFragment as a dialog on the back stack.
 */
package solvelix;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import normerio.app.dating.R;

import zalritec.NormerioApplicationClass;

import com.facebook.widget.ProfilePictureView;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * The user's own profile: picture, name, age, coins and the buttons that open the edit dialogs
 * (android:onClick handlers of LogInUserActivity). The views other classes update are kept in
 * static fields. A profile changed while it is shown is sent to the server when the user leaves.
 */
public class LogInUserOwnProfileFragment extends Fragment implements View.OnClickListener {
	/**
	 * Cleared on resume and read on pause; it must be set while the screen is shown for the
	 * profile to be sent.
	 */
	public static boolean profileChanged = false;
	/**
	 * These views are reassigned on every onCreateView and stay referenced from static fields
	 * after the view is gone.
	 */
	public static EditText realnameEditText;
	public static TextView textViewNameHeader;
	public static TextView textViewAgeHeader;
	public static TextView textViewCoins;
	public static Button buttonUnlockAgeRadius;
	public static Button buttonUnlockDistanceRadius;
	/**
	 * Recomputed from the saved unlock time on every onCreateView.
	 */
	public static boolean ageRadiusUnlocked = false;
	public static boolean distanceRadiusUnlocked = false;
	public static boolean clickTimeAgeRadiusBuy = false;
	public static boolean clickTimeDistanceRadiusBuy = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_log_in_user_own_profile, container, false);

		realnameEditText = (EditText) rootView.findViewById(R.id.editText_Realname);
		textViewNameHeader = (TextView) rootView.findViewById(R.id.textView_nameHeader);
		textViewAgeHeader = (TextView) rootView.findViewById(R.id.textView_ageHeader);
		textViewCoins = (TextView) rootView.findViewById(R.id.textView_Coins);
		buttonUnlockAgeRadius = (Button) rootView.findViewById(R.id.buttonEditLookingAge);
		buttonUnlockDistanceRadius = (Button) rootView.findViewById(R.id.buttonEditRadius);
		// Only the coins button gets a listener here; no other button of the layout is given one
		// in this class.
		rootView.findViewById(R.id.buttonGetCoins).setOnClickListener(this);

		String private_name = NormerioApplicationClass.getData("private_name");
		if (private_name != null) {
			textViewNameHeader.setText(private_name);
			realnameEditText.setHint(private_name);
		}
		// An age of 0 counts as unknown, so the header keeps its layout text.
		if (NormerioApplicationClass.getNumber("user_age") != 0) {
			textViewAgeHeader.setText(String.valueOf(NormerioApplicationClass.getNumber("user_age")));
		}
		// Shows the coins string, a colon and the saved number; for example, 12 coins give the
		// label followed by ": 12".
		textViewCoins.setText(getString(R.string.coins) + ": " + String.valueOf(NormerioApplicationClass.getNumber("coins")));

		// Each group of radio buttons shares a key, and a button is checked only when the saved
		// value equals its value. A missing or different value therefore leaves the whole group
		// unchecked.
		checkRadio(rootView, R.id.RadioButtonMale, "gender", "male");
		checkRadio(rootView, R.id.RadioButtonFemale, "gender", "female");
		checkRadio(rootView, R.id.RadioButtonLookingMale, "lookinggender", "male");
		checkRadio(rootView, R.id.RadioButtonLookingFemale, "lookinggender", "female");
		checkRadio(rootView, R.id.RadioButtonLookingDate, "intentions", "date");
		checkRadio(rootView, R.id.RadioButtonLookingFriends, "intentions", "friends");
		checkRadio(rootView, R.id.RadioButtonLookingFriendsDate, "intentions", "both");

		// an unlock bought less than a day ago still holds (as LogInUserMainFragment.checkPreferences counts)
		ageRadiusUnlocked = boughtWithinADay("use_age_radius_until");
		distanceRadiusUnlocked = boughtWithinADay("use_distance_radius_until");
		if (ageRadiusUnlocked) {
			// The "24h" label marks an unlock that still holds.
			buttonUnlockAgeRadius.setText("24h");
		}
		if (distanceRadiusUnlocked) {
			buttonUnlockDistanceRadius.setText("24h");
		}

		setPicture(rootView);
		return rootView;
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		NormerioApplicationClass.saveActiveFragment(NormerioApplicationClass.OWN_PROFILE_FRAGMENT);
	}

	@Override
	public void onResume() {
		super.onResume();
		// only what the user changes here counts
		profileChanged = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// leaving the profile: send the changed profile to the server
		if (profileChanged) {
			NormerioApplicationClass.updateUserGeneral();
			profileChanged = false;
		}
	}

	@Override
	public void onClick(View view) {
		// show commits the transaction itself, adding the dialog with fade animations and a back
		// stack entry, so that back closes it.
		if (view.getId() == R.id.buttonGetCoins) {
			GetCoinsFragment fragment = new GetCoinsFragment();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
			transaction.addToBackStack(null);
			fragment.show(transaction, "GetCoinsFragment");
		}
	}

	private void checkRadio(View rootView, int id, String key, String value) {
		if (value.equals(NormerioApplicationClass.getData(key))) {
			((RadioButton) rootView.findViewById(id)).setChecked(true);
		}
	}

	/**
	 * The saved value is a time in milliseconds, stored as a string. Days.daysBetween counts the
	 * whole days up to now, so a purchase 23 hours ago gives 0 and true, and one 25 hours ago
	 * gives 1 and false. A missing key gives false, and a non-numeric value makes Long.parseLong
	 * throw.
	 */
	private boolean boughtWithinADay(String key) {
		String until = NormerioApplicationClass.getData(key);
		if (until == null) {
			return false;
		}
		Date past = new Date(Long.parseLong(until));
		return Days.daysBetween(new DateTime(past), new DateTime(new Date())).getDays() < 1;
	}

	/**
	 * The own uploaded picture (picturepath) when the user chose it or has no Facebook id, else
	 * the Facebook picture.
	 */
	private void setPicture(View rootView) {
		ProfilePictureView pictureFacebook = (ProfilePictureView) rootView.findViewById(R.id.profilePicOwnFaceBook);
		ImageView pictureOwn = (ImageView) rootView.findViewById(R.id.profilePicOwn);
		String facebook_id = NormerioApplicationClass.getData("facebook_id");

		if (NormerioApplicationClass.getNumber("use_own_picture") == 1 || facebook_id == null) {
			pictureFacebook.setVisibility(View.GONE);
			pictureOwn.setVisibility(View.VISIBLE);
			// Without a saved path the image view keeps what the layout gives it.
			if (NormerioApplicationClass.getData("picturepath") != null) {
				Bitmap bitmap = BitmapFactory.decodeFile(NormerioApplicationClass.getData("picturepath"));
				pictureOwn.setImageBitmap(bitmap);
			}
		}
		else {
			// The Facebook view loads the picture for this id itself.
			pictureFacebook.setProfileId(facebook_id);
		}
	}
}
