/*
 * Shows a title-less dialog of six language checkboxes and saves each tick as soon as it changes,
 * as "true" or "false" in a SharedPreferences file whose name is a fixed prefix plus the username.
 * onCreateView binds the views, takes the username from the application and restores the ticked
 * boxes through setUpLayout. onActivityCreated may then replace the username from the fragment
 * arguments, so later saves go to that user's file. Only the leave button closes the dialog. The
 * widgets and the username are static, shared by every instance.
 */
package solvelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import normerio.app.dating.R;
import zalritec.NormerioApplicationClass;

public class LanguagesFragment extends DialogFragment implements View.OnClickListener
{
	/**
	 * Selects the preferences file used by saveDataChange and getData; being static, it is shared
	 * across instances and visible to other classes.
	 */
	public static String username;
	static Button button;
	static CheckBox german;
	static CheckBox english;
	static CheckBox spanish;
	static CheckBox french;
	static CheckBox russian;
	static CheckBox italian;
	
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}
	

	public void onCeate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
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
		View view = inflater.inflate(R.layout.fragment_languages, null);
		// A long toast with a usage tip appears each time the view is created, before the boxes
		// are restored.
		Toast.makeText(getActivity(), getResources().getString(R.string.languagestip),
			      Toast.LENGTH_LONG).show();
		
		german = (CheckBox)view.findViewById(R.id.checkBoxGerman);
		english = (CheckBox)view.findViewById(R.id.checkBoxEnglish); 
		spanish = (CheckBox)view.findViewById(R.id.checkBoxSpanish);
		french = (CheckBox)view.findViewById(R.id.checkBoxFrench);
		russian = (CheckBox)view.findViewById(R.id.checkBoxRussian);
		italian = (CheckBox)view.findViewById(R.id.checkBoxItalian);
		
		button = (Button)view.findViewById(R.id.buttonLeaveFragmentLanguages);
		german.setOnClickListener(this);
		english.setOnClickListener(this);
		spanish.setOnClickListener(this);
		french.setOnClickListener(this);
		russian.setOnClickListener(this);
		italian.setOnClickListener(this);
		button.setOnClickListener(this);

		// The preference reads in setUpLayout need the logged-in user's name before the arguments
		// are read in onActivityCreated.
		username = NormerioApplicationClass.getUsername();
		setUpLayout();
		return view;
	}
	
	@SuppressLint("NewApi")
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = this.getArguments();
		if (bundle != null)
		{
			// Without a username extra (as after the tutorial) the logged-in user's name stays.
			username = bundle.getString("username", username);
		}
	}
	
	private void setUpLayout()
					
	{
		// Back and touches outside do not close the dialog, leaving the leave button as the only
		// way out.
		setCancelable(false); 
		
		// A null value means the language was never saved, and the box keeps the state its layout
		// gives it.
		if (getData("german")!=null)			
			{setCheckboxes("german", getData("german"));}
		if (getData("english")!=null)			
			{setCheckboxes("english", getData("english"));}
		if (getData("spanish")!=null)			
			{setCheckboxes("spanish", getData("spanish"));}
		if (getData("french")!=null)			
			{setCheckboxes("french", getData("french"));}
		if (getData("russian")!=null)			
			{setCheckboxes("russian", getData("russian"));}
		if (getData("italian")!=null)
			{setCheckboxes("italian", getData("italian"));}

		
	}
	
    public void saveDataChange(String identificator,String data)
    {
        // For username "u1" the file is "com.example.test2.PREFERENCE_FILE_KEY_u1", so each user
        // keeps separate choices.
        String help = "com.example.test2.PREFERENCE_FILE_KEY_" + username;
        SharedPreferences sharedPref = getActivity().getSharedPreferences(help, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(identificator,data);
        // commit writes synchronously before returning, so a read right after sees the new value.
        editor.commit();
    }
    public String getData(String identificator)
    {
        String help = "com.example.test2.PREFERENCE_FILE_KEY_" + username;
           // Returns null for a key never written, which setUpLayout treats as no saved choice.
           String data = getActivity().getSharedPreferences(help, Context.MODE_PRIVATE).getString(identificator, null);
    return data;
    }

	
	@Override
	public void onClick(View v)
	{
		// A CheckBox has already toggled when its click listener runs, so isChecked below reports
		// the new state.
		switch (v.getId())
		{
			case R.id.buttonLeaveFragmentLanguages:
				dismiss();
				break;
				
			case R.id.checkBoxGerman:
 				// The two conditions are exclusive, so each click stores exactly one value for the
 				// language.
 				if(german.isChecked())  { saveDataChange("german", "true"); }
				if(!german.isChecked()) { saveDataChange("german", "false");}
 				break;
 				
			case R.id.checkBoxEnglish:
				if(english.isChecked())  { saveDataChange("english", "true"); }
				if(!english.isChecked()) { saveDataChange("english", "false");}
 				break; 
 				
			case R.id.checkBoxItalian:
				if(italian.isChecked())  { saveDataChange("italian", "true"); }
				if(!italian.isChecked()) { saveDataChange("italian", "false");}
 				break; 
			    
			case R.id.checkBoxRussian:
				if(russian.isChecked())  { saveDataChange("russian", "true"); }
				if(!russian.isChecked()) { saveDataChange("russian", "false");}
 				break; 
			    
			case R.id.checkBoxSpanish:
				if(spanish.isChecked())  { saveDataChange("spanish", "true"); }
				if(!spanish.isChecked()) { saveDataChange("spanish", "false");}
 				break; 
				
			case R.id.checkBoxFrench:
				if(french.isChecked())  { saveDataChange("french", "true"); }
				if(!french.isChecked()) { saveDataChange("french", "false");}
 				break; 
	    }
	}
	
	/**
	 * Only "true" ticks a box; "false" leaves it untouched rather than unticking it, and an
	 * unknown language name matches no case and is ignored.
	 */
	public void setCheckboxes(String language,String data)
	{
		switch (language)
		{
		case "german":
 			if(data.equals("true"))  { german.setChecked(true);   }
 			break;
		case "english":
 			if(data.equals("true"))  { english.setChecked(true);   }
 			break;
		case "italian":
 			if(data.equals("true"))  { italian.setChecked(true);   }
 			break;
		case "russian":
 			if(data.equals("true")) { russian.setChecked(true);}
 			break;
		case "spanish":
 			if(data.equals("true")) { spanish.setChecked(true);}
 			break;
		case "french":
 			if(data.equals("true"))  {french.setChecked(true);	 }
 			break;
		}
	}
}
