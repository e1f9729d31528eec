/*
 * Dialog for the search radius: a seek bar sets the distance in km and a checkbox turns the radius
 * on or off. setUpLayout restores both from the stored search_radius and applyradius values,
 * onStopTrackingTouch copies the bar into the static radius, and the OK button saves radius and
 * the checkbox state before closing. Because the fields are static, the latest dialog's views and
 * radius are the ones in use.
 */
package solvelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import normerio.app.dating.R;

import zalritec.NormerioApplicationClass;

public class SearchingRadiusFragment extends DialogFragment implements View.OnClickListener, 
		SeekBar.OnSeekBarChangeListener {


	static SeekBar bar;
	static TextView tview;
	static CheckBox checkbox;
	static Button button;
	
	/**
	 * The radius OK saves; loaded from search_radius in onActivityCreated and updated from the bar
	 * only when a drag ends.
	 */
	static int radius;
	
	public static String username;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void onCeate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_radius_searching, null);

		// get View objects from the widget
		tview = (TextView) view.findViewById(R.id.textView_Radius);
		bar = (SeekBar) view.findViewById(R.id.seekBar_Radius);
		checkbox = (CheckBox) view.findViewById(R.id.checkBox_Radius);
		button = (Button) view.findViewById(R.id.buttonLeaveFragmentRadius);

		// The listener is set before setUpLayout calls setProgress, so the restored value also
		// reaches the km label through onProgressChanged.
		bar.setOnSeekBarChangeListener(this);
		checkbox.setOnClickListener(this);
		button.setOnClickListener(this);

		setUpLayout();

		return view;
	}
	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = this.getArguments();

		if (bundle != null)
		{
			username = bundle.getString("username", null);
		}
		// If reading search_radius throws, the exception is ignored and radius keeps its earlier
		// static value.
		try
		{
			radius= NormerioApplicationClass.getNumber("search_radius");
		}
		catch(Exception e)
		{ }
	}

	private void setUpLayout() {

		// Back and outside taps do not close the dialog; it is left through the OK button.
		setCancelable(false);

		// Default Value is true
		if (NormerioApplicationClass.getData("applyradius") != null)
		{
			// A value of "false" hides the label and bar but still restores the radius; text other
			// than "true" or "false" leaves the checkbox as the layout sets it and the bar
			// unmoved.
			if (NormerioApplicationClass.getData("applyradius")
					.equals("false")) {

				checkbox.setChecked(false);
				tview.setVisibility(View.GONE);
				bar.setVisibility(View.GONE);
                bar.setProgress(NormerioApplicationClass.getNumber("search_radius"));
			}

			if (NormerioApplicationClass.getData("applyradius").equals("true"))
			{
				checkbox.setChecked(true);
                bar.setProgress(NormerioApplicationClass.getNumber("search_radius"));
			}
		} else {

			checkbox.setChecked(true);
		}
	}

	public String getData(String key) {

		// Preferences are kept per user: the file name ends with username, which is set from the
		// arguments in onActivityCreated.
		String help = "com.example.test2.PREFERENCE_FILE_KEY_"+ username;
		String data = getActivity().getSharedPreferences(help, Context.MODE_PRIVATE).getString(key, null);
		return data;
	}

	public int getBarValue() {

		// Can differ from radius, which only follows the bar when a drag ends.
		return bar.getProgress();
	}

	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
			case R.id.buttonLeaveFragmentRadius:

				// The radius is saved whether or not the checkbox is ticked, so turning the radius
				// off keeps the last distance.
				NormerioApplicationClass.saveNumberChange("search_radius", radius);

				if (checkbox.isChecked()) {

					NormerioApplicationClass.saveDataChange("applyradius", "true");
				} else {
					NormerioApplicationClass.saveDataChange("applyradius", "false");
				}

				dismiss();

				break;

			case R.id.checkBox_Radius:

				// Only the visibility changes here; applyradius is written when OK is pressed.
				if (checkbox.isChecked()) {
					tview.setVisibility(View.VISIBLE);
					bar.setVisibility(View.VISIBLE);
					Toast.makeText(getActivity(),
							"Search Radius enabled",Toast.LENGTH_LONG).show();
				}

				if (!checkbox.isChecked()) {
					tview.setVisibility(View.GONE);
					bar.setVisibility(View.GONE);
					Toast.makeText(getActivity(),
							"Search Radius disabled",Toast.LENGTH_LONG).show();
				}
				break;
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Example: progress 25 shows "25km".
		tview.setText(""+progress+"km");
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		// The secondary progress marks the last value taken into radius. Example: dragging from 30
		// to 50 and releasing sets radius to 50, and OK then saves 50.
		bar.setSecondaryProgress(bar.getProgress());
		radius=bar.getProgress();
		
	}
}
