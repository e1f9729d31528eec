/*
 * A tutorial page that collects real name, gender, age, looking-for gender and intentions. Each
 * value has a static ready flag that a setXReady method sets; the same method turns the row icon
 * into a green check and calls checkBasicReady, which swaps the waiting text for the ready button
 * once all five flags are true. onCreateView wires the views, shows crosses, hides the ready and
 * skip buttons, and marks name and age ready when they are already stored. setUpSpinner then fills
 * the spinners and reselects stored values, and onItemSelected saves each choice but allows gender
 * to change only once. The setters are public and static, but they work only after onCreateView
 * has assigned the image views.
 */
package solvelix;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import normerio.app.dating.R;

import zalritec.NormerioApplicationClass;

import melnotra.InfoMessage;

import evnenex.TutorialActivity;

/**Fragment where basic info about user will be gathered*/

public class TutorialFragmentBasic extends Fragment implements OnClickListener, OnItemSelectedListener {

	/**
	 * These are public and static, so other classes can reach them, but they hold only the views
	 * of the most recently created page.
	 */
	public static Spinner genderSpinner;
	public static Spinner lookingGenderSpinner;
	public static Spinner intentionsSpinner;

	private EditText editTextRealName;
	private static Button buttonRealName;
	private static Button buttonBasicReady;
	private static TextView textViewBasicReady;

	private static ImageView imageViewRealNameReady;
	private static ImageView imageViewAgeReady;
	private static ImageView imageViewLookingGenderReady;
	private static ImageView imageViewIntentionsReady;
	private static ImageView imageViewGenderReady;

	static ArrayAdapter<CharSequence> adapterGender;
	static ArrayAdapter<CharSequence> adapterLookingGender;
	static ArrayAdapter<CharSequence> adapterIntentions;

	/**
	 * Only code in this file sets these flags, and it only ever sets them to true. Because they
	 * are static, they stay true when the page is created again.
	 */
	private static boolean realNameReady = false;
	private static boolean genderReady = false;
	private static boolean ageReady = false;
	private static boolean lookingGenderReady = false;
	private static boolean intentionsReady = false;
	@SuppressWarnings("unused")
	private static boolean basicReady = false;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false, so the container attaches the view itself and the view is not
		// added twice.
		View myView = inflater.inflate(R.layout.fragment_tutorial_basic, container, false);

		genderSpinner = (Spinner) myView.findViewById(R.id.gender_spinner);
		lookingGenderSpinner = (Spinner) myView.findViewById(R.id.lookingGender_spinner);
		intentionsSpinner = (Spinner) myView.findViewById(R.id.intentions_spinner);

		editTextRealName = (EditText) myView.findViewById(R.id.editText_Realname);

		buttonRealName = (Button) myView.findViewById(R.id.buttonRealname);
		buttonRealName.setOnClickListener(this);

		buttonBasicReady = (Button) myView.findViewById(R.id.buttonBasicReady);
		textViewBasicReady = (TextView) myView.findViewById(R.id.textViewBasicReady);


		//SetUp ImageViews - set cross to all of them first
		imageViewRealNameReady = (ImageView) myView.findViewById(R.id.realName_Ready);
		imageViewAgeReady = (ImageView) myView.findViewById(R.id.age_Ready);
		imageViewLookingGenderReady = (ImageView) myView.findViewById(R.id.lookingGender_Ready);
		imageViewIntentionsReady = (ImageView) myView.findViewById(R.id.intentions_Ready);
		imageViewGenderReady = (ImageView) myView.findViewById(R.id.gender_Ready);

		imageViewRealNameReady.setBackgroundResource(R.drawable.ic_action_cancel_pink);
		imageViewAgeReady.setBackgroundResource(R.drawable.ic_action_cancel_pink);
		imageViewLookingGenderReady.setBackgroundResource(R.drawable.ic_action_cancel_pink);
		imageViewGenderReady.setBackgroundResource(R.drawable.ic_action_cancel_pink);
		imageViewIntentionsReady.setBackgroundResource(R.drawable.ic_action_cancel_pink);

		//Hide the ready and skip buttons until all values are given
		buttonBasicReady.setVisibility(Button.GONE);
		// The skip button lives in the hosting TutorialActivity and is hidden through its static
		// method, so this page must be completed.
		TutorialActivity.hideSkipButton();


		//Set hint to real name if already exists
		try {
			// A stored name becomes the hint, not the text, so the field stays empty while the row
			// still counts as done.
			if (NormerioApplicationClass.getData("private_name") != null) {
				editTextRealName.setHint(NormerioApplicationClass.getData("private_name"));
				setRealNameReady();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		//Set age if already available
		if (NormerioApplicationClass.getNumber("user_age") != 0) {
			setAgeReady();
		}

		setUpSpinner();

		return myView;
	}

	/**Sets up the spinners for the layout.*/
	private void setUpSpinner() {

		// createFromResource needs getActivity(), so this runs only while the fragment is
		// attached; setUpSpinner is called from onCreateView, which satisfies that.
		adapterGender = ArrayAdapter.createFromResource(getActivity(), R.array.gender_array, android.R.layout.simple_spinner_item);
		adapterGender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		genderSpinner.setAdapter(adapterGender);

		adapterLookingGender = ArrayAdapter.createFromResource(getActivity(), R.array.lookingGender_array, android.R.layout.simple_spinner_item);
		adapterLookingGender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		lookingGenderSpinner.setAdapter(adapterLookingGender);

		adapterIntentions = ArrayAdapter.createFromResource(getActivity(), R.array.intentions_array,	android.R.layout.simple_spinner_item);
		adapterIntentions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		intentionsSpinner.setAdapter(adapterIntentions);

		// The listeners are attached before the stored choices are selected. Android spinners
		// report their first selection through onItemSelected, so each spinner saves and marks its
		// row once the layout is done.
		genderSpinner.setOnItemSelectedListener(this);
		lookingGenderSpinner.setOnItemSelectedListener(this);
		intentionsSpinner.setOnItemSelectedListener(this);

		//To make sure even if user changed than came back to this fragment
		//The right choice is marked
		try {
			// If reading the stored gender throws a NullPointerException, the first entry is
			// selected instead.
			genderSpinner.setSelection(adapterGender.getPosition
					(NormerioApplicationClass.getData("gender")));
		} catch (NullPointerException e) {
			genderSpinner.setSelection(0);
		}
		// The looking-for gender and intentions chosen before are selected again, so the first
		// selection does not save the first entries over them.
		if (NormerioApplicationClass.getData("lookinggender") != null)
			lookingGenderSpinner.setSelection(adapterLookingGender.getPosition(NormerioApplicationClass.getData("lookinggender")));
		if (NormerioApplicationClass.getData("intentions") != null)
			intentionsSpinner.setSelection(adapterIntentions.getPosition(NormerioApplicationClass.getData("intentions")));
	}

	@Override
	public void onClick(View v) {
		// Only the real name button is registered with this listener, so clicks are filtered by
		// its ID.
		if (v.getId() == R.id.buttonRealname) {

			InputMethodManager imm = (InputMethodManager)
					getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

			try {
				// getCurrentFocus() can return null when no view has focus; the exception is
				// caught so the name is still processed.
				imm.hideSoftInputFromWindow(getActivity()
						.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			String real_name = String.valueOf(editTextRealName.getText()).trim();

			// A name that is empty after trimming is rejected, and the row stays unmarked.
			if (real_name.equals("")) {
				InfoMessage.message(getActivity(), getActivity().getString(
						R.string.you_have_to_put_in_a_name));
			} else {
				// The accepted name moves from the text into the hint, the same display
				// onCreateView uses for a stored name.
				editTextRealName.setText("");
				editTextRealName.setHint(real_name);
				NormerioApplicationClass.saveDataChange("private_name", real_name);
				setRealNameReady();
			}
		}
	}

	/**
	 * Each setter marks only its own row. Rows never go back to a cross here, so readiness can
	 * only grow.
	 */
	public static void setRealNameReady() {
		imageViewRealNameReady.setBackgroundResource(R.drawable.ic_action_accept_green);
		realNameReady = true;
		checkBasicReady();
	}

	public static void setAgeReady(){
		imageViewAgeReady.setBackgroundResource(R.drawable.ic_action_accept_green);
		ageReady = true;
		checkBasicReady();
	}

	public static void setLookingGenderReady(){
		imageViewLookingGenderReady.setBackgroundResource(R.drawable.ic_action_accept_green);
		lookingGenderReady = true;
		checkBasicReady();
	}

	public static void setIntentionsReady(){
		imageViewIntentionsReady.setBackgroundResource(R.drawable.ic_action_accept_green);
		intentionsReady = true;
		checkBasicReady();
	}

	public static void setGenderReady() {
		imageViewGenderReady.setBackgroundResource(R.drawable.ic_action_accept_green);
		genderReady = true;
		checkBasicReady();
	}

	/**Checks if every value has been given*/
	private static void checkBasicReady() {
		// This only ever shows the ready button; nothing in this file hides it again once all five
		// flags are true.
		if (genderReady && ageReady && lookingGenderReady &&
				intentionsReady && realNameReady) {
			textViewBasicReady.setVisibility(TextView.GONE);
			buttonBasicReady.setVisibility(Button.VISIBLE);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int pos, long id) {

		// One listener serves all three spinners, so the spinner's view ID picks the field to
		// update.
		int viewID = parent.getId();

		if (viewID == R.id.gender_spinner) {

			// When nothing is stored, getPosition finds no match and returns -1, so any position
			// counts as a change and the first branch saves it. When the stored gender sits at
			// position 1 and position 1 is selected, nothing is saved and the row is only marked
			// ready.
			if (adapterGender.getPosition(
					NormerioApplicationClass.getData("gender")) != pos) {

				// With no gender stored yet, the selection is the first choice, not a change.
				if (NormerioApplicationClass.getData("gender") == null) {
					NormerioApplicationClass.saveDataChange("gender", String.valueOf(adapterGender.getItem(pos)));
				}
				//User will be able to change her/his mind only once
				else if (NormerioApplicationClass.getNumber("number_gender_changes") < 1) {

					NormerioApplicationClass.saveDataChange("gender", String.
							valueOf(adapterGender.getItem(pos)));

					// The counter rises from 0 to 1 on the first accepted change, so the test
					// above blocks every later change.
					NormerioApplicationClass.saveNumberChange("number_gender_changes", 
							NormerioApplicationClass.getNumber("number_gender_changes") + 1);
				} else {
					// The spinner goes back to the stored choice. If a new callback follows, its
					// position matches the stored one, so it only marks the row ready.
					genderSpinner.setSelection(adapterGender.getPosition
							(NormerioApplicationClass.getData("gender")));
					InfoMessage.message(getActivity(), 
							getString(R.string.you_can_not_change_gender_anymore));
				}
			}
			// This runs even after a rejected change, because a gender is still stored.
			setGenderReady();
		} else if (viewID == R.id.lookingGender_spinner) {
			// Looking-for gender and intentions have no change limit and are saved on every
			// selection, including the first automatic one.
			NormerioApplicationClass.saveDataChange("lookinggender", String.
					valueOf(adapterLookingGender.getItem(pos)));	
			setLookingGenderReady();
		} else if (viewID == R.id.intentions_spinner) {
			NormerioApplicationClass.saveDataChange("intentions", String.
					valueOf(adapterIntentions.getItem(pos)));	
			setIntentionsReady();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
