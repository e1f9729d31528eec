/*
 * Edits the user's "own_hates" text in a non-cancelable dialog that caps it at 50 characters and
 * shows how many remain. onCreate copies an optional "username" argument into a static field.
 * onCreateView wires the editor, watcher and leave button and preloads the saved text.
 * onActivityCreated gets the input method manager that onClick uses to hide the keyboard. On
 * leaving, the trimmed text is saved through NormerioApplicationClass unless it is empty,
 * unchanged or contains "<divider>".
 */
package solvelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class HateFragment extends DialogFragment implements OnClickListener{
	
	EditText editHate;
	/**
	 * The static fields are shared by every instance of this dialog.
	 */
	static InputMethodManager imm;
	static String newHate;
	static String username;
	Button button;
	static int characters = 0;
	TextView charactersTextView;
	
	public HateFragment(){
		super();
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		final Bundle bundle = getArguments();
		if(bundle != null){
			username = bundle.getString("username", null);
		}
	}
  
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		Dialog dialog = super.onCreateDialog(savedInstanceState);
	    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    // A transparent window background lets the layout draw its own frame.
	    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	    return dialog;
	}
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	  
		 //MODEL
	    View view = inflater.inflate(R.layout.fragment_hate, null);
	      
	    editHate = (EditText) view.findViewById(R.id.editText);
	    editHate.addTextChangedListener(mTextEditorWatcher);
	    
	    button = (Button) view.findViewById(R.id.buttonLeaveFragment);
	    button.setOnClickListener(HateFragment.this);
	    
	    charactersTextView = (TextView) view.findViewById(R.id.textView_Characters);
	    
	    //SETUP
	    setUpLayout();
	    return view;
	 }
	 
	 @Override
	 @SuppressLint("NewApi")
	 public void onActivityCreated(Bundle savedInstanceState){
	    super.onActivityCreated(savedInstanceState);
	    // Set here, after the view exists; onClick depends on it being set.
	    imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
	 }
	    
	  private void setUpLayout(){
		  if(NormerioApplicationClass.getData("own_hates") != null){
			  editHate.setText(String.valueOf(NormerioApplicationClass.getData("own_hates")));
			  // The remaining count is 50 minus the saved length, e.g. 12 saved characters show
			  // 38.
			  characters = String.valueOf(NormerioApplicationClass.getData("own_hates")).length();
			  charactersTextView.setText(String.valueOf(50-characters));
		  }
		  
		  setCancelable(false);
	  }
	  
	  @Override
	  public void onClick(View view){
		if(view.getId() == R.id.buttonLeaveFragment){
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0); //hide the keyboard before closing
			newHate = String.valueOf(editHate.getText()).trim();
			// Text containing "<divider>" is rejected with a message, and the dialog stays open.
			if(newHate.contains("<divider>")){
				InfoMessage.message(LogInUserActivity.context, "<divider> is reserved for special purposes");
			}else{
				// Empty or unchanged text closes the dialog without saving, so this dialog cannot
				// clear the saved value.
				if(newHate.equals("") || newHate.equals(String.valueOf(NormerioApplicationClass.getData("own_hates")))){
					dismiss();
				}
				else{
					NormerioApplicationClass.saveDataChange("own_hates", newHate);
					dismiss();
				}
			}
		}
	  }
	  
	  
	  
	
	private final TextWatcher mTextEditorWatcher = new TextWatcher() {
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }

	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	// Runs on every edit; past 50 characters the text is cut to its first 50, and that
	    	// setText calls this watcher again with length 50.
	    	charactersTextView.setText(String.valueOf(50-s.length()));
	    	characters = s.length();
	    	if(characters > 50){
	    		editHate.setText(s.subSequence(0, 50));
	    		editHate.setSelection(characters);
	    	}
	    }

	    public void afterTextChanged(Editable s) {
	    }
	};
}
