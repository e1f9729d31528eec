/*
 * Lets the user edit their own profile description in a dialog that cannot be cancelled. The text
 * starts from the "own_description" value in NormerioApplicationClass and is limited to 50
 * characters by a text watcher, which also updates a counter of characters left. Pressing the
 * button hides the keyboard and trims the text. It then saves the text through saveDataChange only
 * when it is non-empty, changed and free of the "<divider>" marker.
 */
package solvelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import normerio.app.dating.R;

import zalritec.NormerioApplicationClass;

import melnotra.InfoMessage;

import evnenex.LogInUserActivity;

public class DescriptionFragment extends DialogFragment implements View.OnClickListener {
	
	public DescriptionFragment(){}
	
	EditText editDescription;
	/**
	 * These fields are static, so their values are shared by every instance and outlive the
	 * dialog.
	 */
	static String username;
	static String newDescription;
	static int characters;
	Button button;
	TextView  charactersTextView;
	static InputMethodManager imm;
	
	@Override
    public void onAttach(Activity activity) {
		
		super.onAttach(activity);
	}
	
	public void onCeate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		
		Bundle bundle = this.getArguments();
		
		if(bundle!=null){
			username = bundle.getString("username",null);
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
	    
	    
	    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	  
	   
	    //avoid gray color inside fragment
	    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

	      
	    return dialog;
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		View view = inflater.inflate(R.layout.fragment_own_description, null);
		editDescription = (EditText) view.findViewById(R.id.editDescription);
		editDescription.addTextChangedListener(mTextEditorWatcher);
		button = (Button) view.findViewById(R.id.buttonLeaveFragmentDescription);
		button.setOnClickListener(this);
		charactersTextView = (TextView) view.findViewById(R.id.textView_Characters);
		
		setUpLayout();
		
	    return view;
    }
	
	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		
		// The keyboard service is fetched once the activity exists; onClick relies on this having
		// already run.
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	private void setUpLayout(){
		
		if(NormerioApplicationClass.getData("own_description")!=null){
			editDescription.setText(String.valueOf(NormerioApplicationClass.getData("own_description")));
			// The counter shows how much of 50 is left; a stored 12-character description shows
			// 38.
			characters = String.valueOf(NormerioApplicationClass.getData("own_description")).length();
			charactersTextView.setText(String.valueOf(50-characters));
		}
		
		this.setCancelable(false);
		
	}
	
	@Override
	public void onClick(View view) {
		
		switch(view.getId()) {
		
		case R.id.buttonLeaveFragmentDescription:
			
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
			newDescription = String.valueOf(editDescription.getText()).trim();
			
			// Text holding "<divider>" is refused and the dialog stays open. Empty or unchanged
			// text closes the dialog without saving, so a description cannot be cleared here.
			if(!newDescription.contains("<divider>")) {
				if(newDescription.equals("")||newDescription.equals(String.valueOf(NormerioApplicationClass.getData("own_description")))) {
					this.dismiss();
				}
				else {
					NormerioApplicationClass.saveDataChange("own_description", newDescription);
					dismiss();
				}
			}
			else {
				InfoMessage.message(LogInUserActivity.context, "<divider> is reserved for special purposes");
			}
			
	    	break;
		}
	}
	
	private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start,
                int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                int before, int count) {
        	
        	// Runs on every edit, including the setText calls in setUpLayout and below.
        	charactersTextView.setText(String.valueOf(50-s.length()));
        	characters = s.length();
        	
        	// Past 50 characters the text is cut to its first 50. That setText runs this watcher
        	// again with the shorter text, which updates the counter.
        	if(characters>50){
        		editDescription.setText(s.subSequence(0, 50));
        		// The nested watcher call from setText has already set characters to 50, so the
        		// cursor lands at the end of the cut text. Pasting up to 55 characters briefly
        		// shows -5, then 0.
        		editDescription.setSelection(characters);
        	}
        }

        public void afterTextChanged(Editable s) {
        }
	};
}
