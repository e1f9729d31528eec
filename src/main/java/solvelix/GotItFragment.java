/*
 * Shows a dialog without a title bar or window background, with the "info_text" argument as its
 * text; only its OK button closes it. onCreateDialog prepares the window first. onCreateView then
 * inflates the layout, fills in the text and makes the fragment the button's listener, so that
 * onClick can dismiss the dialog.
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
import android.widget.TextView;

import normerio.app.dating.R;

/**
 * Dialog showing the text given as argument "info_text", closed by its button.
 */
public class GotItFragment extends DialogFragment implements View.OnClickListener {

	private Button button_ok;
	private TextView textView_info;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// requestFeature has to run before the dialog gets its content, which is why it sits here
		// and not in onCreateView.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// the no-connection dialog's layout: a text and a button
		View view = inflater.inflate(R.layout.fragment_no_connection, null);

		textView_info = (TextView) view.findViewById(R.id.textView_info);
		Bundle bundle = getArguments();
		// Without arguments the text shown is whatever the layout holds.
		if (bundle != null) {
			textView_info.setText(bundle.getString("info_text"));
		}

		button_ok = (Button) view.findViewById(R.id.button_ok);
		button_ok.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.button_ok) {
			dismiss();
		}
	}
}
