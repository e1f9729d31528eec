/*
 * Shows a title-less, transparent dialog that prepares an invitation text and lets the user share
 * it through any app that accepts plain text. For female users onCreateView asks the Parse cloud
 * function "addInvitationCode" for a code, and its callback builds the share text around that
 * code. Every other user gets the plain invitation text and is marked ready at once. setImageView
 * swaps a check or cancel icon into the progress container and reveals the invite button only on
 * success. onClick shares the text, closes the dialog and reselects a drawer item chosen by the
 * name of the active fragment.
 */
package solvelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import normerio.app.dating.R;

import zalritec.NormerioApplicationClass;

import melnotra.InfoMessage;

import evnenex.LogInUserActivity;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;

public class InviteFriendFragment extends DialogFragment implements
		View.OnClickListener {
	private static LayoutInflater inflater;
	/**
	 * Static view references, so they always point at the views of the instance whose onCreateView
	 * ran most recently.
	 */
	private static Button button_invite_friends;
	private static LinearLayout container_imageViewProgress;
	private static TextView textView_wait;
	private String invitation_code;
	/**
	 * Text placed in the share intent; it stays null until the gender branch in onCreateView or
	 * the cloud callback fills it.
	 */
	private String invitation_text_complete;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Window.requestFeature only takes effect before the dialog content is set, which is why
		// it is called here and not later.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		return dialog;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_invite_friends, null);
		button_invite_friends = (Button) view
				.findViewById(R.id.button_invite_friends);
		button_invite_friends.setOnClickListener(this);
		// The button stays hidden until setImageView(true), so a user cannot share before the text
		// exists.
		button_invite_friends.setVisibility(View.GONE);
		textView_wait = (TextView) view
				.findViewById(R.id.textView_invitation_loading);

		container_imageViewProgress = (LinearLayout) view
				.findViewById(R.id.container_check_and_progress);
		// Only the value "female" triggers the cloud fetch; every other value takes the code-less
		// text and the success state right away.
		if (NormerioApplicationClass.getData("gender").equals("female")) {
			getInvitationCode();
		} else {
			invitation_text_complete = getActivity().getString(
					R.string.invitation_text);
			setImageView(true);
		}
		setUpLayout();
		return view;

	}

	@SuppressLint("NewApi")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	private void setUpLayout() {
	}

	private void setImageView(boolean success) {
		// Create imageView
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View addView = inflater.inflate(R.layout.image_view_ready, null);
		final ImageView checked = (ImageView) addView
				.findViewById(R.id.imageView_ready);
		// Clearing the container first replaces the progress indicator from the layout, so
		// repeated calls show one icon rather than a stack of them.
		container_imageViewProgress.removeAllViews();
		container_imageViewProgress.addView(addView);

		if (success) {
			textView_wait.setVisibility(View.GONE);
			button_invite_friends.setVisibility(View.VISIBLE);
			checked.setBackgroundResource(R.drawable.ic_action_accept_green);
		} else {
			// On failure the wait text stays visible and the button stays hidden, so nothing can
			// be shared.
			checked.setBackgroundResource(R.drawable.ic_action_cancel_pink);
		}
	}

	private void getInvitationCode() {
		// Use background job to avoid ANR-Error
		System.out.println("InviteFriendsFragment getInvitationCode()");
		HashMap<String, Object> params = new HashMap<String, Object>();

		// If a lookup throws, the failure icon is shown, but the cloud call below still runs with
		// whatever entries were already put.
		try {
			params.put("username", NormerioApplicationClass.getLoggedInUser("loggedIn"));
			params.put("keystore_time_opened_app", NormerioApplicationClass.getTimeOpenedApp());

		} catch (NullPointerException e) {
			setImageView(false);
		}
		// The call returns immediately; its answer arrives later in done, which may run after the
		// dialog is gone.
		try {

			// Call cloud code
			ParseCloud.callFunctionInBackground("addInvitationCode", params,
					new FunctionCallback<String>() {
						public void done(String result, ParseException e) {
							// A dialog closed before the answer came has no views to show it in.
							if (isAdded()) {
								System.out
										.println("InviteFriendsFragment: getInvitationCode result: "
												+ result);
								// The literal "failed" is the function's error signal, and a failed
								// call (null) is shown the same way; any other string is taken as
								// the code.
								if (result == null || result.equals("failed")) {
									// Show error that the invitation code
									// could not be fetched
									InfoMessage.message(
											getActivity(),
											getActivity()
													.getString(
															R.string.could_not_get_invitation_code));
									setImageView(false);
								} else {
									invitation_code = result;
									// The resulting layout is the invitation text, a blank line,
									// the first code text, a blank line, the code, a line break
									// and the second code text.
									invitation_text_complete = getActivity()
											.getString(R.string.invitation_text)
											+ " \n\n"
											+ getActivity()
													.getString(
															R.string.invitation_code_text1)
											+ " \n\n"
											+ result
											+ " \n"
											+ getActivity()
													.getString(
															R.string.invitation_code_text2);
									setImageView(true);
								}
							}

						}
					});
		} catch (NullPointerException e) {
			setImageView(false);
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_invite_friends) {
			Intent intentshare = new Intent();
			intentshare.setAction(Intent.ACTION_SEND);
			intentshare.setType("text/plain");
			intentshare.putExtra(Intent.EXTRA_TEXT, invitation_text_complete);
			// The chooser lets the user pick the target app; its title is a fixed English string,
			// not a resource.
			startActivity(Intent.createChooser(intentshare, "Share via"));
			// The dialog closes right after the chooser starts, so returning from the share lands
			// on the screen underneath.
			dismiss();
			// Go back to the current fragment
			
			
			switch (NormerioApplicationClass.getActiveFragment()) {
			// Drawer positions used: main 1, own profile 3, info 7, and 5 for partner profile, all
			// chats and any other name.
			case "main_fragment":
				LogInUserActivity.selectItemAndCloseDrawer(1);
				break;
			case "own_profile_fragment":
				LogInUserActivity.selectItemAndCloseDrawer(3);
				break;
			
			case "partner_profile_fragment":
				LogInUserActivity.selectItemAndCloseDrawer(5);
				break;
			case "all_chats_fragment":
				LogInUserActivity.selectItemAndCloseDrawer(5);
				break;
			case "info_fragment":
				LogInUserActivity.selectItemAndCloseDrawer(7);
				break;

			default:
				LogInUserActivity.selectItemAndCloseDrawer(5);
				break;
			}
		}

	}

}
