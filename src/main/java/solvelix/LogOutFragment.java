/*
 * Asks for a logout confirmation in a dialog without a title bar or window background. The logout
 * button dismisses the dialog and then calls logoutUser on the hosting LogInUserActivity; the
 * other button only dismisses it.
 */
package solvelix;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import normerio.app.dating.R;

import evnenex.LogInUserActivity;

/**
 * Asks whether the user really wants to log out; confirming calls LogInUserActivity.logoutUser.
 */
public class LogOutFragment extends DialogFragment implements View.OnClickListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, since the dialog supplies the window.
		View view = inflater.inflate(R.layout.fragment_log_out, null);
		view.findViewById(R.id.LogOutButton).setOnClickListener(this);
		view.findViewById(R.id.NoButton).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.LogOutButton:
			// The host is cast before dismiss, so a host of another type throws
			// ClassCastException. The logout call afterwards uses this saved reference.
			LogInUserActivity activity = (LogInUserActivity) getActivity();
			dismiss();
			activity.logoutUser();
			break;
		case R.id.NoButton:
			dismiss();
			break;
		}
	}
}
