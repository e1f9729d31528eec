/*
 * A dialog for editing the "makes_you_laugh" text, which is capped at 50 characters, with a
 * counter showing how many are left. onCreateView loads the stored text and the counter; the text
 * watcher keeps the counter current and cuts longer input back to 50 characters. The leave button
 * hides the keyboard, trims the text and refuses any text containing "<divider>" with a message.
 * Otherwise it saves the text only when it is non-empty and different from the stored one, then
 * dismisses. The dialog cannot be cancelled, so the button is the only way out, and imm,
 * characters and newLaugh are static fields shared by all instances.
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

/**Fragment for editing what makes the user laugh
*/public class WhatMakesYouLaughFragment extends DialogFragment implements OnClickListener{

    static InputMethodManager imm;
    Button button;
    EditText editLaugh;
    TextView charactersTextView;
    static int characters;
    static String username;
    static String newLaugh;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The "username" argument is optional; without it, or without any arguments, the
            // static field keeps its earlier value.
            username = bundle.getString("username", null);
        }
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before the dialog gets its content, which happens
        // after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        
        View view = inflater.inflate(R.layout.fragment_makesyoulaugh, null);
        
        editLaugh = (EditText) view.findViewById(R.id.editText);
        // The watcher is attached before setUpLayout, so loading the stored text also runs it and
        // updates the counter.
        editLaugh.addTextChangedListener(mTextEditorWatcher);
        
        button = (Button) view.findViewById(R.id.buttonLeaveFragment);
        button.setOnClickListener(this);
        
        charactersTextView = (TextView) view.findViewById(R.id.textView_Characters);
        
        setUpLayout();
        
        return view;
    }
    
    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    
    
    /**Sets the current laugh layout*/
    private void setUpLayout() {
        if (NormerioApplicationClass.getData("makes_you_laugh") != null) {
            editLaugh.setText(String.valueOf(NormerioApplicationClass.getData("makes_you_laugh")));
            // The counter shows 50 minus the stored length; a stored text of 11 characters shows
            // 39.
            characters = String.valueOf(NormerioApplicationClass.getData("makes_you_laugh")).length();
            charactersTextView.setText(String.valueOf(50-characters));
        }
        // Back presses and outside taps do not close the dialog, so it stays open after a
        // "<divider>" rejection until the text is changed.
        setCancelable(false);
    }
    
    
    /**Handles clicks on the ok button*/
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonLeaveFragment) {
            // imm is assigned in onActivityCreated, so this click depends on that callback having
            // run.
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            
            newLaugh = String.valueOf(editLaugh.getText()).trim();
            
            if (!newLaugh.contains("<divider>")){
            
            // Empty or unchanged text closes the dialog without saving, so clearing the field does
            // not erase the stored text.
            if (newLaugh.equals("")
                || newLaugh.equals(
                                   String.valueOf(
                                                  NormerioApplicationClass.getData("makes_you_laugh")))) {
                this.dismiss();
            } 
            else {                
                NormerioApplicationClass.saveDataChange("makes_you_laugh", newLaugh);
                this.dismiss();
            }
        }
        else
        {
            // The message uses LogInUserActivity's static context, not this dialog's activity.
            InfoMessage.message(LogInUserActivity.context,"<divider> is reserved for special purposes");            
        }
        }
    }
    
    /**Handles changes on the text field*/
    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, final int count) {
            
            // The counter can go below zero for a moment: pasting 60 characters shows -10 before
            // the text is cut.
            charactersTextView.setText(String.valueOf(50 - s.length()));
            characters = s.length();
            
            //Cut the text down to 50 characters; setText re-enters this method and updates characters
            if (characters > 50) {
                editLaugh.setText(s.subSequence(0, 50));
                // setText re-enters this method and sets characters to 50, so the cursor lands at
                // the end of the cut text, not at the original 60.
                editLaugh.setSelection(characters);
            }
            
        }
        
        @Override
        public void afterTextChanged(Editable s) {  }
    };
}
