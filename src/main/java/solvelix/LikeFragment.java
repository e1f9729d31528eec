/*
 * Edits the user's likes, stored under "own_likes" in NormerioApplicationClass, in a title-less
 * dialog capped at 50 characters. A TextWatcher updates the characters-left counter and trims any
 * overflow. setUpLayout fills in the stored text. onClick hides the keyboard and saves the trimmed
 * text unless it is empty, unchanged or contains the "<divider>" marker. Fields marked static are
 * shared by every instance.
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

public class LikeFragment extends DialogFragment implements View.OnClickListener
{
	Button button;
	EditText editLike;
	TextView charactersTextView;
	static int characters;
	static String newLike;
	static InputMethodManager imm;
	static String username;
	
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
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
		View view = inflater.inflate(R.layout.fragment_like, null);
		editLike = (EditText)view.findViewById(R.id.editText);
	    // Attaching the watcher before setUpLayout lets the stored text update the counter as it
	    // is set.
	    editLike.addTextChangedListener(mTextEditorWatcher);
	    button = (Button)view.findViewById(R.id.buttonLeaveFragment);
	   
	    button.setOnClickListener(this);
		charactersTextView = (TextView) view.findViewById(R.id.textView_Characters);

	    
		setUpLayout();
		return view;
		}
	
	@SuppressLint("NewApi")
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// onClick needs this manager to hide the keyboard; it is fetched after the view exists and
		// before the button can be pressed.
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	
	}
private void setUpLayout()
	    {
	        if(NormerioApplicationClass.getData("own_likes") != null)
	        {
	            editLike.setText((String.valueOf(NormerioApplicationClass.getData("own_likes"))));
	            // Stored "Hiking" counts 6 and shows 44 remaining.
	            characters = String.valueOf(NormerioApplicationClass.getData("own_likes")).length();
	            charactersTextView.setText(String.valueOf(50-characters));
	        }
	        // Back and outside touches are ignored, so closing needs the button.
	        setCancelable(false); 
	    }
	 
	 @Override
	    public void onClick(View v)
	    {
	        switch (v.getId())
	        {
	            case R.id.buttonLeaveFragment:
	            	imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	            	newLike = String.valueOf(editLike.getText()).trim();
	            	// A "<divider>" in the text shows a message and keeps the dialog open for
	            	// correction.
	            	if (newLike.contains("<divider>") == false) {
		            	// Close fragment if nothing was entered
		            	if (newLike.equals("") || newLike.equals(String.valueOf(NormerioApplicationClass.getData("own_likes"))))
		                {
		                    // Empty or unchanged text closes with no save, so the stored likes
		                    // cannot be cleared from here.
		                    dismiss();
		                }
		                // Save likes and close fragment
		                else 
		                {
		                	// Stores the trimmed text before closing.
		                	NormerioApplicationClass.saveDataChange("own_likes", newLike);
		                	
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
			// Typing a 51st character briefly shows -1, until the truncation re-enters the watcher
			// and shows 0.
			charactersTextView.setText(String.valueOf(50-s.length()));
			characters = s.length();
			if (characters > 50) {
				 // Over 50 characters only the first 50 are kept. setText triggers this watcher
				 // again with the shortened text.
				 editLike.setText(s.subSequence(0, 50));
	               // The re-entered call has already reset characters to 50, so the cursor moves
	               // to the end of the kept text.
	               editLike.setSelection(characters);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}
