/*
 * Shows the no-connection layout in a dialog without a title bar or window background and
 * dismisses it when its OK button is clicked. The text is the one the layout holds, since nothing
 * here sets it.
 */
package solvelix;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import normerio.app.dating.R;

/**
 * Dialog telling the user that there is no internet connection, closed by its button.
 */
public class NoInternetConnectionFragment extends DialogFragment implements View.OnClickListener {

	private Button button_ok;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// requestFeature must come before the dialog gets its content, so it runs in
		// onCreateDialog.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_no_connection, null);

		button_ok = (Button) view.findViewById(R.id.button_ok);
		button_ok.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		// Clicks from any other view are ignored.
		if (view.getId() == R.id.button_ok) {
			dismiss();
		}
	}
}
