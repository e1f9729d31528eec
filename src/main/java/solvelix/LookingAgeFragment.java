/*
 * Dialog for choosing the age range the user is looking for. onCreateView builds an 18 to 55 range
 * bar in code, and setUpLayout preloads it with the stored min_age and max_age; the bar's listener
 * copies each change into the static lowestAge and highestAge and into the two labels. The OK
 * button writes those two values back under the same keys and closes the dialog, which cannot be
 * closed any other way.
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
import android.widget.TextView;

import normerio.app.dating.R;

import zalritec.NormerioApplicationClass;

import normerio_view.RangeSeekBar;

import java.util.ArrayList;

public class LookingAgeFragment extends DialogFragment implements View.OnClickListener,
		RangeSeekBar.OnRangeSeekBarChangeListener<Integer>{

	RangeSeekBar<Integer> seekBar;
	static TextView viewMinAge;
	static TextView viewMaxAge;
	static TextView viewTo;

	static ArrayList<Integer> dateValues;

	/**
	 * Hold the range that OK saves; static, so they are shared by all instances of this dialog.
	 */
	static int highestAge;
	static int lowestAge;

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

		// The feature request has to come before the dialog's content is set; the transparent
		// background leaves only the inflated layout visible.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View view = inflater.inflate(R.layout.fragment_age_looking, null);

		Button button = (Button) view.findViewById(R.id.buttonLeaveFragmentLookingAge);
		viewTo = (TextView) view.findViewById(R.id.textView_to);
		viewMaxAge = (TextView) view.findViewById(R.id.textView_maxAge);
		viewMinAge = (TextView) view.findViewById(R.id.textView_minAge);

		button.setOnClickListener(this);

		// setup the RangeSeekBar
		seekBar = new RangeSeekBar<>(18, 55, getActivity());

		// This anonymous listener is the one registered, so it both updates the labels and records
		// the values OK will save.
		seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {

				viewMinAge.setText(String.valueOf(minValue));
				viewMaxAge.setText(String.valueOf(maxValue));

				lowestAge = minValue;
				highestAge = maxValue;
			}
		});

		ViewGroup layout = (ViewGroup) view.findViewById(R.id.rangeSeekbarContainer);
		layout.addView(seekBar);

		// Called after the listener is set and the bar is added, so setUpLayout can read and move
		// the bar.
		setUpLayout();

		return view;
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = this.getArguments();

		// Runs after onCreateView, so username is not yet set while the layout is being prepared.
		if (bundle != null)
		{
			username = bundle.getString("username", null);
		}
	}

	private void setUpLayout() {

		// Back and outside taps do not close the dialog; only OK does, and it always saves.
		setCancelable(false);

		// The saved ages start as the bar shows them, so OK without moving it saves that range.
		lowestAge = seekBar.getSelectedMinValue();
		highestAge = seekBar.getSelectedMaxValue();

		//min and max age setups
		if (NormerioApplicationClass.getNumber("min_age") != 0 && NormerioApplicationClass.getNumber("max_age") != 0)
		{
			// The stored range is applied only when both ends are nonzero. Otherwise the bar shows
			// its full range.
			this.seekBar.setSelectedMinValue(NormerioApplicationClass.getNumber("min_age"));
			this.seekBar.setSelectedMaxValue(NormerioApplicationClass.getNumber("max_age"));
			viewMinAge.setText(String.valueOf(NormerioApplicationClass.getNumber("min_age")));
			viewMaxAge.setText(String.valueOf(NormerioApplicationClass.getNumber("max_age")));
			lowestAge=NormerioApplicationClass.getNumber("min_age");
			highestAge=NormerioApplicationClass.getNumber("max_age");
		}
	}

	public void onClick(View v)
	{
		int id = v.getId();

		switch (id)
		{
			case R.id.buttonLeaveFragmentLookingAge:

				// Example: with the bar moved to 25 and 40, min_age becomes 25 and max_age 40; if
				// the bar is untouched, the range loaded in setUpLayout is saved again.
				NormerioApplicationClass.saveNumberChange("min_age",lowestAge);
				NormerioApplicationClass.saveNumberChange("max_age", highestAge);

				dismiss(); break;
		}
	}

	/**
	 * Shows the selected minimum and maximum age.
	 */
	public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,Integer minValue, Integer maxValue)
	{
		viewMinAge.setText(String.valueOf(minValue));
		viewMaxAge.setText(String.valueOf(maxValue));
	}
}
