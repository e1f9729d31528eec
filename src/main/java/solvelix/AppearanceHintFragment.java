/*
 * Shows a dialog where the user sets seven appearance attributes, each through a spinner filled
 * from a string-array resource. onCreateView binds the spinners and their adapters, attaches one
 * listener to all of them, and then calls setUpLayout, which preselects each spinner from the text
 * stored in the preferences under that attribute's key. Each later selection is written back by
 * onItemSelected under the same key, so the stored value is always an entry's text and not its
 * index. The spinners and adapters are static fields, so they point at the views of the most
 * recently created dialog.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import normerio.app.dating.R;

import zalritec.NormerioApplicationClass;

/**
 * One instance handles both the close button and all seven spinners, and tells them apart by view
 * id.
 */
public class AppearanceHintFragment extends DialogFragment implements View.OnClickListener,AdapterView.OnItemSelectedListener {
	
	Button button;
	
	// spinners
	static Spinner eyecolorSpinner, haircolorSpinner, hairlengthSpinner,dressing_styleSpinner, figureSpinner, heightSpinner, bodyartSpinner;
	
	// adapters
	static ArrayAdapter<CharSequence> adapterEyeColor, adapterHairColor,adapterHairLength,adapterDressingStyle,adapterFigure, adapterHeight, adapterBodyart ;
	
	/**
	 * Static, so each new dialog overwrites it. It keeps the previous value when a dialog is
	 * created without arguments.
	 */
	static String username;
	
	static boolean appearanceChanged = false;
	
	static InputMethodManager imm;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	/* gets the username of the user */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments the username is not reset and stays as set by an earlier instance.
		if (bundle != null) {  
			// get username of user
			username = bundle.getString("username", null);
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// remove window title:
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// A window feature must be requested before the dialog's content is set, which happens
		// after this method returns.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
		// The transparent window background lets the inflated layout's own background define the
		// dialog's look.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) { 
		
		// inflate layout for this fragment
		final View view = inflater.inflate(R.layout.fragment_hint_appearance, null);
		
		
		// associate the spinner elements to the code variables
		eyecolorSpinner = (Spinner) view.findViewById(R.id.eyecolor_spinner);
		// The ids must match the ones tested in onItemSelected, or selections on that spinner are
		// never saved.
		haircolorSpinner = (Spinner) view.findViewById(R.id.haircolor_spinner);
		hairlengthSpinner = (Spinner) view.findViewById(R.id.hairlength_spinner);
		heightSpinner = (Spinner) view.findViewById(R.id.height_spinner);
		figureSpinner = (Spinner) view.findViewById(R.id.figure_spinner);
		dressing_styleSpinner= (Spinner) view.findViewById(R.id.dressing_style_spinner);
		bodyartSpinner = (Spinner) view.findViewById(R.id.bodyart_spinner);
		
		
		//code variables to adapters with the array values from the string ressources
		adapterEyeColor = ArrayAdapter.createFromResource(getActivity(), R.array.eye_color_array, android.R.layout.simple_spinner_item);
		// The closed spinner shows its selection with simple_spinner_item, while the open list
		// uses the dropdown row layout.
		adapterEyeColor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		eyecolorSpinner.setAdapter(adapterEyeColor);
		
		adapterHairColor = ArrayAdapter.createFromResource(getActivity(), R.array.hair_color_array, android.R.layout.simple_spinner_item);
		adapterHairColor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		haircolorSpinner.setAdapter(adapterHairColor);
		
		
		adapterHairLength = ArrayAdapter.createFromResource(getActivity(), R.array.hair_length_array, android.R.layout.simple_spinner_item);
		adapterHairLength.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		hairlengthSpinner.setAdapter(adapterHairLength);
		
		
		adapterHeight = ArrayAdapter.createFromResource(getActivity(), R.array.height_array, android.R.layout.simple_spinner_item);
		adapterHeight.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		heightSpinner.setAdapter(adapterHeight);
		
		adapterBodyart = ArrayAdapter.createFromResource(getActivity(), R.array.bodyart_array, android.R.layout.simple_spinner_item);
		adapterBodyart.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bodyartSpinner.setAdapter(adapterBodyart);
		
		adapterFigure = ArrayAdapter.createFromResource(getActivity(), R.array.figure_array, android.R.layout.simple_spinner_item);
		adapterFigure.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		figureSpinner.setAdapter(adapterFigure);
		
		adapterDressingStyle= ArrayAdapter.createFromResource(getActivity(), R.array.dressing_style_array, android.R.layout.simple_spinner_item);
		adapterDressingStyle.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dressing_styleSpinner.setAdapter(adapterDressingStyle);
		
		// define the close button
		button=(Button) view.findViewById(R.id.buttonLeaveFragment); 
		// The close button is the only way out of the dialog, because setUpLayout makes it
		// non-cancelable.
		button.setOnClickListener(this);
		
		// associate all spinners with a listener
		eyecolorSpinner.setOnItemSelectedListener(this);
		// The listeners are attached before setUpLayout preselects the items. When each spinner
		// first lays out, it reports its selection to onItemSelected. If the stored text matches,
		// positions are equal and nothing is written. If nothing matching is stored, the first
		// entry is saved at once.
		haircolorSpinner.setOnItemSelectedListener(this);
		hairlengthSpinner.setOnItemSelectedListener(this);
		dressing_styleSpinner.setOnItemSelectedListener(this);
		figureSpinner.setOnItemSelectedListener(this);
		heightSpinner.setOnItemSelectedListener(this);
		bodyartSpinner.setOnItemSelectedListener(this);
		
		// This must run after every adapter is set, since the preselection looks up positions in
		// those adapters.
		setUpLayout(); // called to set up the layout elements
		
		// The view is inflated without a parent, and DialogFragment places it as the dialog's
		// content.
		return view;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// to hide keyboard
		imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
	}
	
	/*  sets layout elements after they are inflated */
	private void setUpLayout() {
		// initialize spinners:
		// set values from preferences
		// fall back to the first entry in case that variables 
		// are not available in the preferences
		
		
		// Eyecolor
		try {
			// The stored text must match an entry of the string array exactly; otherwise
			// getPosition finds nothing (-1) and the first entry is selected. The preference keys
			// here must be the same as the keys in onItemSelected.
			eyecolorSpinner.setSelection(Math.max(0, adapterEyeColor.getPosition((NormerioApplicationClass.getData("eyecolor")))));
		}
		catch (NullPointerException npe) {
			// This is the same first-entry fallback as in the Math.max(0, ...) case, used when the
			// lookup throws.
			eyecolorSpinner.setSelection(0);
		}
		
		// Haircolor
		try {
			haircolorSpinner.setSelection(Math.max(0, adapterHairColor.getPosition((NormerioApplicationClass.getData("haircolor")))));
		}
		catch (NullPointerException npe) {
			haircolorSpinner.setSelection(0);
		}
		
		// Hairlength
		try {
			hairlengthSpinner.setSelection(Math.max(0, adapterHairLength.getPosition((NormerioApplicationClass.getData("hairlength")))));
		}
		catch (NullPointerException npe) {
			hairlengthSpinner.setSelection(0);
		}
		
		// Height
		try {
			heightSpinner.setSelection(Math.max(0, adapterHeight.getPosition((NormerioApplicationClass.getData("height")))));
		}
		catch (NullPointerException npe) {
			heightSpinner.setSelection(0);
		}
		
		// Dressing Style
		try {
			dressing_styleSpinner.setSelection(Math.max(0, adapterDressingStyle.getPosition((NormerioApplicationClass.getData("dressing_style")))));
		}
		catch (NullPointerException npe) {
			dressing_styleSpinner.setSelection(0);
		}
		
		// bodyart
		try {
			bodyartSpinner.setSelection(Math.max(0, adapterBodyart.getPosition((NormerioApplicationClass.getData("bodyart")))));
		}
		catch (NullPointerException npe) {
			bodyartSpinner.setSelection(0);
		}
		
		
		//Figure
		try {
			figureSpinner.setSelection(Math.max(0, adapterFigure.getPosition((NormerioApplicationClass.getData("figure")))));
		}
		catch (NullPointerException npe) {
			figureSpinner.setSelection(0);
		}
			
		// The back key and touches outside the dialog do not close it.
		setCancelable(false); // the fragment won't be cancelled until the close button is pushed
			
	}
	
	/* called when button is pushed */
	@Override
	public void onClick(View view) {
		
		// check which button was pushed:
		switch (view.getId()) {
			// Nothing is saved here, because each spinner change was already stored when it was
			// selected.
			case R.id.buttonLeaveFragment:
				// close fragment dialog entirely:
				dismiss();
				break;
		
	}

	}
	/**
	 * Maps each spinner id to its preference key and writes the chosen entry's text under that
	 * key. It writes only when the new position differs from the position of the currently stored
	 * text, so reselecting the stored value causes no write.
	 */
	@Override
	 public void onItemSelected(AdapterView<?> parent, View view, int pos, long id_item) {
		
	    // an item was selected: find out which spinner it belongs to
		int id = parent.getId();
		
		// if spinner-value has been changed
		// if value has been changed: save changes
		if (id == R.id.eyecolor_spinner) {
			// Suppose the stored eye color is the entry at index 2. Picking index 2 gives 2 == 2,
			// so there is no write. Picking index 4 saves entry 4's text. If the stored text is in
			// no entry, getPosition returns -1, which never equals pos, so even index 0 gets
			// saved.
			if(adapterEyeColor.getPosition((NormerioApplicationClass.getData("eyecolor"))) != pos ) {
				NormerioApplicationClass.saveDataChange("eyecolor", String.valueOf(adapterEyeColor.getItem(pos)));
			}
		}
	    else if (id == R.id.haircolor_spinner) {
	    	if(adapterHairColor.getPosition((NormerioApplicationClass.getData("haircolor"))) != pos ) {
				NormerioApplicationClass.saveDataChange("haircolor", String.valueOf(adapterHairColor.getItem(pos)));
			}
	    } 
	    else if (id == R.id.hairlength_spinner) {
	    	if(adapterHairLength.getPosition((NormerioApplicationClass.getData("hairlength"))) != pos ) {
				NormerioApplicationClass.saveDataChange("hairlength", String.valueOf(adapterHairLength.getItem(pos)));
			}
	    }
		else if (id == R.id.bodyart_spinner) {
			if(adapterBodyart.getPosition((NormerioApplicationClass.getData("bodyart"))) != pos ) {
				NormerioApplicationClass.saveDataChange("bodyart", String.valueOf(adapterBodyart.getItem(pos)));
			}
		}
		else if (id == R.id.height_spinner) {
			if(adapterHeight.getPosition((NormerioApplicationClass.getData("height"))) != pos ) {
				NormerioApplicationClass.saveDataChange("height", String.valueOf(adapterHeight.getItem(pos)));
			}
		}
		else if (id == R.id.figure_spinner) {
			if(adapterFigure.getPosition((NormerioApplicationClass.getData("figure"))) != pos ) {
				NormerioApplicationClass.saveDataChange("figure", String.valueOf(adapterFigure.getItem(pos)));
			}
		}
		else if (id == R.id.dressing_style_spinner) {
			if(adapterDressingStyle.getPosition((NormerioApplicationClass.getData("dressing_style"))) != pos ) {
				NormerioApplicationClass.saveDataChange("dressing_style", String.valueOf(adapterDressingStyle.getItem(pos)));
			}
		}
	    
	}
	
	/**
	 * This is required by the listener interface. Clearing the selection leaves the stored value
	 * as it is.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	
}
