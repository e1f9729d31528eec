/*
 * Lets the user choose whether they get chat invitations, in a dialog that only its leave button
 * closes. onCreateView checks the radio button matching the saved LOOKING_FOR_INVITATION number.
 * Every click on a radio button saves the new value at once through saveNumberChange, so leaving
 * needs no extra save step.
 */
package solvelix;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;

import normerio.app.dating.R;

import zalritec.NormerioApplicationClass;

/**
 * Lets the user choose whether others may send chat invitations: "looking_for_invitation" is
 * saved as 1 (get invitations) or 0 as soon as a radio button is clicked.
 */
public class LookingForInvitationFragment extends DialogFragment implements View.OnClickListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_looking_for_invitation, null);
		RadioButton radioButtonGet = (RadioButton) view.findViewById(R.id.RadioButtonGetInvitations);
		RadioButton radioButtonDontGet = (RadioButton) view.findViewById(R.id.RadioButtonDontGetInvitations);
		radioButtonGet.setOnClickListener(this);
		radioButtonDontGet.setOnClickListener(this);
		view.findViewById(R.id.buttonLeaveFragment).setOnClickListener(this);

		// Only a saved 1 checks the get button; any other number, 0 included, checks the other
		// one.
		if (NormerioApplicationClass.getNumber(NormerioApplicationClass.LOOKING_FOR_INVITATION) == 1) {
			radioButtonGet.setChecked(true);
		}
		else {
			radioButtonDontGet.setChecked(true);
		}
		// Not cancelable: back and touches outside the dialog do not close it, only
		// buttonLeaveFragment does.
		setCancelable(false);
		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.RadioButtonGetInvitations:
			// Clicking the button that is already checked saves the same value again.
			NormerioApplicationClass.saveNumberChange(NormerioApplicationClass.LOOKING_FOR_INVITATION, 1);
			break;
		case R.id.RadioButtonDontGetInvitations:
			NormerioApplicationClass.saveNumberChange(NormerioApplicationClass.LOOKING_FOR_INVITATION, 0);
			break;
		case R.id.buttonLeaveFragment:
			dismiss();
			break;
		}
	}
}
