package solvelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;

import normerio.app.dating.R;

import zalritec.NormerioApplicationClass;

/*
 * Allows the user to set if the chat likes are shown or hidden.
 * */
public class ChatLikesFragment  extends DialogFragment
implements View.OnClickListener,View.OnTouchListener {

	Button button; // button to jump out of that fragment
	RadioButton radioButtonShow, radioButtonHide;
	
	static String username;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
		
	/* gets the username of the user */
	public void onCeate(Bundle savedInstanceState) {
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
			
		final View view = inflater.inflate(R.layout.fragment_chat_likes, null);
		
		button = (Button) view.findViewById(R.id.buttonLeaveFragment); 
		// allows the activity to react on the click on the button
		button.setOnClickListener(this);
		
		radioButtonShow = (RadioButton) view.findViewById(R.id.RadioButtonLikesVisible); 
		radioButtonShow.setOnClickListener(this);
		
		radioButtonHide =  (RadioButton) view.findViewById(R.id.RadioButtonLikesInvisible); 
		radioButtonHide.setOnClickListener(this);
				
		setUpLayout(); // called to set up the layout elements
		
		return view;
	}
	
	
	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/*  sets layout elements after they are inflated */
	private void setUpLayout() {
						
		// try to get values from preferences, if show_likes is saved - check show, otherwise check hide
		try {
			// Only the exact value "show_likes" checks Show; any other stored value checks Hide.
			// When nothing is stored, the exception is caught and neither button is checked.
			if (NormerioApplicationClass.getData("show_likes").equals("show_likes")) {
				radioButtonShow.setChecked(true);
			}
			else {
				radioButtonHide.setChecked(true);
			}
	
		
		} catch(NullPointerException npe) {
			npe.printStackTrace();
		}
		
		setCancelable(false); // the fragment won't be cancelled until the close button is pushed
			
	}
	
	/* called when button is pushed */
	@Override
	public void onClick(View v) {
		// check which button was pushed:
		switch (v.getId()) {
			// Choices are saved as soon as a radio button is clicked, so this button only closes
			// the dialog.
			case R.id.buttonLeaveFragment:
				// dismiss fragment
				dismiss(); // dismiss the dialog	
				break;
			case R.id.RadioButtonLikesVisible:
				// The stored value matches the string that setUpLayout compares against; changing
				// one means changing the other.
				NormerioApplicationClass.saveDataChange("show_likes", "show_likes"); // put information to be visible in preferences
				break;
			case R.id.RadioButtonLikesInvisible:
				NormerioApplicationClass.saveDataChange("show_likes", "hide_likes");  // put information to be hidden in preferences
				break;
			
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch event unconsumed, so the view still handles it
		// normally.
		return false;
	}

}
