/*
 * Edits the life goal stored under "life_goal" in NormerioApplicationClass, capped at 50
 * characters. A TextWatcher shows the characters left and cuts anything longer. setUpLayout fills
 * in the stored text. onActivityCreated fetches the input method manager that onClick uses to hide
 * the keyboard. onClick saves only changed, non-empty text that lacks the "<divider>" marker.
 * Fields marked static are shared by all instances.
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

/**
 * Dialog for editing the life goal, with a 50-character counter. The text is saved through
 * NormerioApplicationClass when the button is pressed.
 */
public class LifeGoalFragment extends DialogFragment implements View.OnClickListener
{
	Button button;
	EditText editLifeGoal;
	static String newLifeGoal;
	static InputMethodManager imm;
	TextView charactersTextView;
	static int characters;
	
	static String username; 
	
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}
	

	public void onCeate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Bundle bundle = this.getArguments();
		if (bundle != null)
		{
			username = bundle.getString("username", null);
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
	    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    dialog.getWindow().setBackgroundDrawableResource(
	            android.R.color.transparent);
	    return dialog;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lifegoal, null);
		editLifeGoal = (EditText) view.findViewById(R.id.editText);
		// The watcher is attached before setUpLayout fills the text, so that first setText also
		// updates the counter.
		editLifeGoal.addTextChangedListener(mTextEditorWatcher);
		button = (Button)view.findViewById(R.id.buttonLeaveFragment);
		
		 charactersTextView = (TextView) view.findViewById(R.id.textView_Characters);
		
		button.setOnClickListener(this);
		setUpLayout();
		return view;
	}
	
	@SuppressLint("NewApi")
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	 private void setUpLayout()
	    {
	        if(NormerioApplicationClass.getData("life_goal") != null)
	        {
	            editLifeGoal.setText(String.valueOf(NormerioApplicationClass.getData("life_goal")));
	            // A stored "Travel" gives 6 characters and a counter of 44.
	            characters = String.valueOf(NormerioApplicationClass.getData("life_goal")).length();
	            charactersTextView.setText(String.valueOf(50-characters));
	        }
	        // The dialog ignores back and outside touches, so the button is the only exit.
	        setCancelable(false); 
	    }
	 @Override
	    public void onClick(View v)
	    {
	        switch (v.getId())
	        {
	            case R.id.buttonLeaveFragment:
	            	
	            	// imm comes from onActivityCreated, which runs after the view exists and
	            	// before the button can be pressed.
	            	imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	            	newLifeGoal = String.valueOf(editLifeGoal.getText()).trim();
	            	// Text containing "<divider>" brings up a message and leaves the dialog open,
	            	// so the user can edit it.
	            	if (newLifeGoal.contains("<divider>") == false) {
	            		// Close fragment if nothing was entered
	    	            if (newLifeGoal.equals("") || newLifeGoal.equals(String.valueOf(NormerioApplicationClass.getData("life_goal"))))
	    	            {
	    	                // Empty or unchanged text closes without saving, so clearing the field
	    	                // cannot erase the stored goal. Stored "Travel" and entered "  Travel
	    	                // " trim to equal text, so nothing is written.
	    	                dismiss();
	    	            }
	    	            // Save Lifegoal and close fragment
	    	            else 
	    	            {
	    	            	// Saves the trimmed text.
	    	            	NormerioApplicationClass.saveDataChange("life_goal", newLifeGoal);
	    	            	
	    	            	dismiss();
	    	            }
	    	            break;
	            	}
	            	else {
	            		InfoMessage.message(LogInUserActivity.context, "<divider> is reserved for special purposes");
	            		}
	           
	        }
	    }
	 private final TextWatcher mTextEditorWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// At 51 characters the counter briefly reads -1, until the truncation below
				// re-enters the watcher and sets it to 0.
				charactersTextView.setText(String.valueOf(50-s.length()));
				characters = s.length();
				if (characters > 50) {
					 // Over 50 characters the text becomes its first 50. setText re-enters this
					 // watcher with the shorter text.
					 editLifeGoal.setText(s.subSequence(0, 50));
		               // By now the re-entered call has set characters to 50, so the cursor lands
		               // at the end of the kept text.
		               editLifeGoal.setSelection(characters);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	 
	 
}
