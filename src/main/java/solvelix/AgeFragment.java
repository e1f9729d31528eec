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
import android.widget.Button;
import android.widget.EditText;

import normerio.app.dating.R;

import zalritec.NormerioApplicationClass;

import melnotra.InfoMessage;

/**
 * Fragment from where the user can edit the age of the profile
 * 
 * */ 
public class AgeFragment extends DialogFragment implements View.OnClickListener {
	
	/**
	 * Closing goes only through this button, because setUpLayout makes the dialog non-cancelable.
	 */
	Button button; // button to jump out of that fragment
	EditText editage; // age the user puts in
	
	static String username; // username of this users 
	static String age; // age which the user has enetered
	/**
	 * Fetched in onActivityCreated and used in onClick to hide the keyboard before the dialog
	 * closes.
	 */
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
		if (bundle != null) {  
			// get username of user
			username = bundle.getString("username", null);
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) { 
		
		// inflate layout for this fragment
		final View view = inflater.inflate(R.layout.fragment_age, null);
		
		editage = (EditText) view.findViewById(R.id.editAge); 
	
		button=(Button) view.findViewById(R.id.buttonLeaveFragmentAge); 
		// allows the activity to react on the click on the button
		button.setOnClickListener(this); 
		
		// Must run after editage is found, since it puts the stored age into the field as a hint.
		setUpLayout(); // called to set up the layout elements
		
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
		
		// setting age 
		if (NormerioApplicationClass.getNumber("user_age") != 0)  
			editage.setHint(String.valueOf(NormerioApplicationClass.getNumber("user_age")));  
		
		setCancelable(false); // the fragment won't be cancelled until the close button is pushed
			
	}
	
	/* called when button is pushed */
	@Override
	public void onClick(View view) {
		// check which button was pushed:
		switch (view.getId()) {
			case R.id.buttonLeaveFragmentAge:
				// close keyboard
				imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
				age = String.valueOf(editage.getText());
				
				// dismiss fragment if age-edittext is empty:
				if (age.equals("")) {
					dismiss(); 
					break;
				}; 
				
				// Only ages 16 to 99 are stored. For example, 15 and 100 each show a message, and
				// the dialog stays open because break skips dismiss.
				int valueage=Integer.parseInt(age);
				
				if (valueage < 100)	{
					if (valueage < 16) {
						InfoMessage.message(getActivity(), "You cannot be younger than 16!"); 
						break;
					}
					else {
						// set age ready
						try{
							// Each update of another screen has its own try block, so an exception
							// there does not stop the save and dismiss below.
							TutorialFragmentBasic.setAgeReady();
						} catch(Exception e) {
							e.printStackTrace();
						}
						// change age-textview
						try {
							LogInUserOwnProfileFragment.textViewAgeHeader.setText(age);
						} catch(Exception e) {
							e.printStackTrace();
						}
						
						// if age-text view has been filled before and 
						// previous age vs new age is different:
						if (NormerioApplicationClass.getNumber("user_age") != 0)  {
							// A stored age of 0 means none was set yet. Entering the same age
							// saves nothing and just closes; a higher or lower age is saved with
							// its own message.
							if (valueage > NormerioApplicationClass.getNumber("user_age")) {
								NormerioApplicationClass.saveNumberChange("user_age", valueage);
								InfoMessage.message(getActivity(), "You are "+age+" years old. Happy Birthday");
							}
							
							if (valueage < NormerioApplicationClass.getNumber("user_age")) {
								NormerioApplicationClass.saveNumberChange("user_age", valueage);
								InfoMessage.message(getActivity(), "Look who invented the Timemachine");
							}
							
							
							dismiss();    				
							break;
						}
						else {
							// This is the first age ever set, so it is saved without a message.
							NormerioApplicationClass.saveNumberChange("user_age", valueage);
							dismiss();
							break;
						}
					}
					
				}
				else {
					InfoMessage.message(getActivity(), "You cannot be older than 100!");
					break;
				}
						
						}
	}

	
}
