/*
 * Shows a dialog that cannot be cancelled, where a user types an invitation code. The code is
 * checked by the Parse cloud function "checkInvitationCode", together with the gender passed in
 * the arguments. A code of 7 or more characters is first checked against codes made on this same
 * phone, and a spinner then shows until the server answers. On "success", or when a female user
 * closes the dialog, logOutOnStop is cleared and the tutorial of the active MainActivity or
 * RegisterUserActivity starts. Any stop of the dialog while logOutOnStop is still true logs the
 * Parse user out.
 */
package solvelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import normerio.app.dating.R;

import zalritec.NormerioApplicationClass;

import melnotra.InfoMessage;

import evnenex.MainActivity;
import evnenex.RegisterUserActivity;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.Map;

public class CheckInvitationCodeFragment extends DialogFragment implements	View.OnClickListener {

	private EditText editText_invitation_code;
	private Button button_submit;
	private ImageButton image_button_close;
	private TextView textView_info;
	private ProgressBar loading;

	private String invitation_code;

	private String gender;
	/**
	 * Stays true until a code check succeeds or a female user skips. While it is true, stopping
	 * the dialog logs the user out, so leaving without a valid code ends the session.
	 */
	private boolean logOutOnStop = true;

	public CheckInvitationCodeFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (logOutOnStop) {
			ParseUser.logOut();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = super.onCreateDialog(savedInstanceState);

		Bundle bundle = getArguments();

		if (bundle != null) {
			// Gender comes only from the "gender" argument. Without arguments it stays null until
			// setUpLayout replaces it.
			gender = bundle.getString("gender", null);
		}

		// This is called before DialogFragment puts the inflated view into the dialog, because a
		// window feature must be requested before the content is set.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.fragment_put_in_invitationcode, null);

		editText_invitation_code = (EditText) view
				.findViewById(R.id.editText_invitation_code);

		button_submit = (Button) view.findViewById(R.id.button_submit);
		button_submit.setOnClickListener(this);

		image_button_close = (ImageButton) view
				.findViewById(R.id.imageButton_close);
		image_button_close.setOnClickListener(this);

		loading = (ProgressBar) view
				.findViewById(R.id.progressbar_checkingInvitationCode);
		loading.setVisibility(View.GONE);

		textView_info = (TextView) view
				.findViewById(R.id.textView_InfoMessage);

		setUpLayout();
		return view;
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void setUpLayout() {
		
		// The back key and touches outside cannot close the dialog, so it ends only through a
		// successful check or the close button.
		this.setCancelable(false);
		
		// A null gender throws on equals and falls into the catch, which sets gender to "male", so
		// onClick never sees null afterwards. Any gender other than "male" gets the text that
		// offers skipping.
		try {
			//If female user let him skip
			if (!gender.equals("male")) {
				textView_info.setText(R.string.put_in_invitation_code_or_skip);
			}
		} 
		catch (NullPointerException e) {
			System.out.println("User has not logged in from this phone before. "
					+ "No user General was found on the server \n Put gender male");
			e.printStackTrace();
			gender = "male";
		}
	}

	/**
	 * Swaps the input field for the spinner, so the field cannot be edited while a check is
	 * running.
	 */
	private void setProgressBar(boolean enable) {
		if (enable) {
			loading.setVisibility(View.VISIBLE);
			editText_invitation_code.setVisibility(View.GONE);
		} else {
			loading.setVisibility(View.GONE);
			editText_invitation_code.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Compares everything from index 7 onward with the value NormerioApplicationClass keeps for
	 * this install; for "ABCDEFG12345" that part is "12345". onClick passes only codes of at least
	 * 7 characters, so substring cannot throw here.
	 */
	private boolean checkForSamePhone(String invitation_code) {
		
		String inviter_phone_first_time_opened_app = invitation_code.substring(7);
		return inviter_phone_first_time_opened_app.equals(NormerioApplicationClass.getTimeOpenedApp());
	}

	private void checkInvitationCode(String invitation_code) {

		// A matching suffix means the code came from this phone, so no server call is made and the
		// user is told they can't invite themselves.
		if (!checkForSamePhone(invitation_code)) {
			setProgressBar(true);
			System.out.println("CheckInvitationCodeFragment checkInvitationCode()");
			
			//Define and initialize parameters for method "checkInvitationCode" to be called
			Map<String, Object> params = new HashMap<String, Object>();
			
			try {
				params.put("gender_invited", gender);
				params.put("invitation_code", invitation_code);
			}
			catch(NullPointerException e) {
				setProgressBar(false);
			}
			
			try {
				// The function answers with "success", "failed" (the inviter can invite no more
				// men) or "invalid_code". The callback runs later, by which time the dialog may
				// already be gone.
				ParseCloud.callFunctionInBackground("checkInvitationCode", params,
						new FunctionCallback<String>() {
							
							@Override
							public void done(String result, ParseException e) {
								// A dialog closed before the answer came has nothing left to do.
								if (!isAdded()) {
									return;
								}
								// A failed call gives the input field back, with a message.
								if (result == null) {
									setProgressBar(false);
									InfoMessage.message(getActivity(), getActivity().getString(R.string.something_went_wrong));
								} else {
									System.out.println("InviteFriendsFragment: getInvitationCode result: "+ result);
									if (result.equals("failed")) {
										setProgressBar(false);
										InfoMessage.message(
												getActivity(),
												getActivity()
														.getString(
																R.string.your_friend_cant_invite_more_men));
									} 
									else if (result.equals("success")) {
										setProgressBar(false);
										// Cleared before dismiss, so the onStop that dismiss
										// triggers keeps the user logged in.
										logOutOnStop = false;
										dismiss();
										//Put in invitation code for female users works differently - show a user tutorials here, too
										if (NormerioApplicationClass
												.getActiveActivity().equals(
														"MainActivity")) {
											MainActivity.startTutorialActivity();
										}
										if (NormerioApplicationClass
												.getActiveActivity()
												.equals("RegisterUserActivity")) {
											RegisterUserActivity
											.startTutorialActivity();
										}
										
									} 
									else if (result.equals("invalid_code")) {
										setProgressBar(false);
										InfoMessage
										.message(getActivity(),
												getActivity()
														.getString(
																R.string.invalid_code));
									}
								}
							}
						});
			}
			catch(NullPointerException e) {
				setProgressBar(false);
				e.printStackTrace();
			}		
		}
		else {
			InfoMessage
			.message(getActivity(),
					getActivity()
							.getString(
									R.string.you_cant_invite_yourself));
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.button_submit:

			// Codes shorter than 7 characters, including empty ones, never reach the server. The
			// hint shown depends on gender, and a gender that is neither "male" nor "female" gets
			// no hint.
			invitation_code = String.valueOf(editText_invitation_code.getText());

			if (invitation_code.equals("") || invitation_code.length() < 7) {
				
				if (gender.equals("male")) {
					InfoMessage
							.message(getActivity(),
									getActivity()
											.getString(
													R.string.put_in_invitation_code));
				}
				if (gender.equals("female")) {
					InfoMessage
							.message(getActivity(),
									getActivity()
											.getString(
													R.string.put_in_invitation_code_or_skip));
				}
			} 
			
			else {
				invitation_code = String.valueOf(editText_invitation_code.getText());
				checkInvitationCode(String.valueOf(editText_invitation_code.getText()));
			}
			//Clear edit text for next try
			editText_invitation_code.setText("");
			break;

		case R.id.imageButton_close:
			
			// A female user may skip: the session is kept and she goes on to the active activity's
			// tutorial, the same path a successful code takes.
			if (gender.equals("female")) {
				logOutOnStop = false;
				dismiss();
				//Put in invitation code for female users works differently - show a user tutorials here, too
				if (NormerioApplicationClass.getActiveActivity().equals("MainActivity")) {
					MainActivity.startTutorialActivity();
				}
				if (NormerioApplicationClass.getActiveActivity().equals("RegisterUserActivity")) {
					RegisterUserActivity.startTutorialActivity();
				}
			} 
			else {
				// Any other user is logged out at once, and the active activity only removes its
				// progress bar. onStop then calls logOut again, because logOutOnStop is still
				// true.
				ParseUser.logOut();
				dismiss();
				if (NormerioApplicationClass.getActiveActivity().equals("MainActivity")) {
					MainActivity.removeProgressBar();
				}
				if (NormerioApplicationClass.getActiveActivity().equals("RegisterUserActivity")) {
					RegisterUserActivity.removeProgressBar();
				}
			}
			break;
		}
	}
}
