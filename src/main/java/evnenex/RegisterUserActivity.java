/*
 * Runs the sign-up screen: it reads a username, an e-mail, two password fields and a gender
 * choice, and checks them locally. It then asks the Parse "userLogin" class whether the username
 * is taken, then whether the e-mail is taken, and only then saves a new row. The steps are chained
 * through callbacks: submitNewUser starts checkUsername, whose callback calls checkEmailadress,
 * whose callback calls finishSubmittingUser, whose save callback opens the invitation-code dialog.
 * The entered values and the registerSent guard live in static fields so the callbacks and static
 * helpers can reach them, and context holds the most recently created instance for those helpers.
 */
package evnenex;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Debug;
import android.support.v4.app.NavUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import normerio.app.dating.R;

import zalritec.NormerioApplicationClass;

import melnotra.InfoMessage;
import melnotra.PushHandler;

import solvelix.CheckInvitationCodeFragment;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.PushService;
import com.parse.SaveCallback;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterUserActivity extends Activity  {
	
	public final static String USERNAME = "com.example.test2.USERNAME";
	static ArrayAdapter<CharSequence> adapterGender; 
	private EditText edittext4,edittext5;
	public static Spinner genderSpinner;
	static FragmentManager fragmanager;
	/**
	 * Blocks a second submission while queries run. It is set in submitNewUser and cleared only
	 * when a name or e-mail is taken or a request fails, so after a successful save it stays true.
	 * Being static, it survives the screen restart done by removeProgressBar.
	 */
	public static boolean registerSent = false;
	private String gender_registering;
	/**
	 * Set in onCreate to the current instance; removeProgressBar and startTutorialActivity use it
	 * as the activity to finish, restart or launch from.
	 */
	private static Context context;
	private ProgressBar progressBarRegister;
	/**
	 * The form's container; setProgressBar swaps its children for the spinner while the server
	 * checks run.
	 */
	private static LinearLayout containerRegisterUserActivity;
	/**
	 * Filled by submitNewUser; static so the Parse callbacks, finishSubmittingUser and the static
	 * startTutorialActivity all read the same values.
	 */
	public static String username;
	public static String password;
	public static String password2;
	public static String emailadress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_user);
	
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		genderSpinner = (Spinner) findViewById(R.id.gender_spinner);
		
		edittext4 = (EditText) findViewById(R.id.chose_password);
		edittext4.setTypeface(Typeface.DEFAULT);
		// Masks each typed character while keeping the default typeface.
		edittext4.setTransformationMethod(new PasswordTransformationMethod());
		
		edittext5 = (EditText) findViewById(R.id.chose_password2);
		edittext5.setTypeface(Typeface.DEFAULT);
		edittext5.setTransformationMethod(new PasswordTransformationMethod());
		
		containerRegisterUserActivity = (LinearLayout) findViewById(R.id.containerRegisterUser);
		// Created once and reused; setProgressBar puts it in place of the form.
		progressBarRegister = new ProgressBar(this);
		fragmanager = getFragmentManager();
		NormerioApplicationClass.saveActiveActivity("RegisterUserActivity");
		
		context = this;
		
		setupActionBar();
		setUpSpinner();
	}
	
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	private void setUpSpinner() {
		// Entries come from the gender_array resource; finishSubmittingUser later reads the chosen
		// entry back by position through this same adapter.
		adapterGender = ArrayAdapter.createFromResource(this, R.array.gender_array, android.R.layout.simple_spinner_item);
		adapterGender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		genderSpinner.setAdapter(adapterGender);
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.register_user_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		boolean selected;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation returns to the parent activity declared for this one rather than only
			// finishing it.
			NavUtils.navigateUpFromSameTask(this);
			selected = true;
			break;
		default:
				selected = super.onOptionsItemSelected(item);
			}
		return selected;
	}
	
	private void openSettings() {
		Intent intent = new Intent(this,SettingsActivity.class);
		startActivity(intent);
	}
	
	private void openSearch() {
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    Debug.stopMethodTracing();
	    
	}
	
	/**
	 * First server step: hides the form behind the progress bar, then looks for any userLogin row
	 * with this exact username. A query error goes to registerFailed, and a match reports the name
	 * as taken and rebuilds the screen. With no match, the e-mail check runs on the static
	 * emailadress field rather than on a parameter.
	 */
	public void checkUsername(String username_check){
		setProgressBar();
		ParseQuery<ParseObject> query = ParseQuery.getQuery("userLogin");
		query.whereEqualTo("username", username_check);
		
		query.findInBackground(new FindCallback<ParseObject>() {
		public void done(List<ParseObject> object, ParseException e) {
			if (e != null) {
				registerFailed();
				return;
			}
			Iterator<ParseObject> itr = object.iterator();
			// Only whether at least one row exists matters; the rows themselves are never read.
			if (itr.hasNext()) {
			  usernameInUse();
			  removeProgressBar();
			}
			else
			{
				checkEmailadress(emailadress);
			}
		  }
		});
	}
	

	/**
	 * Second server step, shaped like checkUsername: any row with this e-mail stops the
	 * registration, and none lets finishSubmittingUser save the new user.
	 */
	public void checkEmailadress(String emailadress_check){
		ParseQuery<ParseObject> query = ParseQuery.getQuery("userLogin");
		query.whereEqualTo("emailadress", emailadress_check);
		
		query.findInBackground(new FindCallback<ParseObject>() {
		public void done(List<ParseObject> object, ParseException e) {
			if (e != null) {
				registerFailed();
				return;
			}
			Iterator<ParseObject> itr = object.iterator();
			if (itr.hasNext()) {
				emailInUse();
				removeProgressBar();
			}
			else
			{
				finishSubmittingUser();
			}
		  }
		});
	}
	
	public void submitNewUser(View view){
		   
		
		InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		try{
		// getCurrentFocus returns null when no view has focus; the caught exception keeps that
		// case from stopping the submission.
		inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		
		EditText edittext1 =(EditText) findViewById(R.id.chose_username);
		EditText edittext3 =(EditText) findViewById(R.id.chose_emailadress);
		
		// Username and e-mail are lowercased, so "Anna" and "anna" count as the same name in the
		// server check, while the passwords are compared exactly as typed.
		username = edittext1.getText().toString();
		username = username.toLowerCase();
		
		emailadress = edittext3.getText().toString();
		emailadress = emailadress.toLowerCase();
		
		password = edittext4.getText().toString();
		
		password2 = edittext5.getText().toString();

		// Checks run in order: username format, then password match, then the guard. Only when all
		// three pass does the remote check start.
		if (checkIfUsernameIsWrong(username)){
			InfoMessage.message(getApplicationContext(), getApplicationContext().getString(R.string.username_cant_contain_empty_space_or_special_characters));	   
		}else{
			if(password2.equals(password)){
				
				// Two quick taps: the first sets the flag and starts the queries, and the second
				// only shows the wait message.
				if (registerSent == false){
					registerSent = true;
					InfoMessage.message(getApplicationContext(), "Submitting your Registration...");
					checkUsername(username);
				}else{
					InfoMessage.message(getApplicationContext(), "Please wait, your previous Registration is being submitted");
				}
			}else {
				InfoMessage.message(getApplicationContext(), getApplicationContext().getString(R.string.password_does_not_match));
			}
		}
		}
	
	public void usernameInUse(){
		// Clearing the guard lets the user correct the field and submit again; the caller then
		// rebuilds the screen.
		registerSent = false;
		Toast.makeText(getApplicationContext(), getString(R.string.username_in_use), Toast.LENGTH_SHORT).show();

	}
	
	public void emailInUse(){
		registerSent = false;
		Toast.makeText(getApplicationContext(), getString(R.string.emailadress_in_use), Toast.LENGTH_SHORT).show();
	}
	
	public void finishSubmittingUser(){	 
	
		//save change local and change number of gender changes
		NormerioApplicationClass.setUsername(username);
		
		// Reads the label at the spinner's selected position, so position 1 gives the second entry
		// of gender_array. It is kept in a field because the save callback passes it to the
		// invitation-code dialog.
		gender_registering = String.valueOf(adapterGender.getItem(genderSpinner.getSelectedItemPosition()));
		NormerioApplicationClass.saveDataChange("gender", gender_registering);
		// These local saves happen before the server save, so they remain even when the save fails
		// and registerFailed runs.
		NormerioApplicationClass.saveNumberChange("number_gender_changes",1);
		
		ParseObject userLogin = new ParseObject("userLogin");
		
		userLogin.put("username", username); 
		userLogin.put("emailadress", emailadress); 
		// the password is kept as a salted hash, never as it was typed
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		// Sixteen random bytes encode to 24 Base64 characters (six 4-character groups, the last
		// padded), and NO_WRAP keeps them on one line. The same salt string is stored in the row
		// next to the value hashPassword derives from it.
		String passwordSalt = Base64.encodeToString(salt, Base64.NO_WRAP);
		userLogin.put("salt", passwordSalt);
		userLogin.put("password", NormerioApplicationClass.hashPassword(password, passwordSalt));
		userLogin.saveInBackground(new SaveCallback() {
			public void done(ParseException e) {
				if (e == null) {
					// Only a successful save moves on, to the invitation-code dialog with the
					// chosen gender.
					openCheckInvitationCodeFragment(gender_registering);
				} else {
					registerFailed();
				}
			}
		});
	 }

	/** The server could not be asked or did not save: the screen comes back to try again. */
	private void registerFailed() {
		// Clearing the guard before rebuilding the screen lets the next press start the checks
		// again.
		registerSent = false;
		InfoMessage.message(getApplicationContext(), getString(R.string.something_went_wrong));
		removeProgressBar();
	}
	
	/**
	 * Static so the save callback can run it through the stored fragmanager. The chosen gender
	 * reaches CheckInvitationCodeFragment as its "gender" argument, and the fragment is shown as a
	 * dialog over the form with fade animations.
	 */
	private static void openCheckInvitationCodeFragment(String gender_registered){
		CheckInvitationCodeFragment frag = new CheckInvitationCodeFragment();
		FragmentTransaction transaction = fragmanager.beginTransaction();
		transaction.setCustomAnimations(android.R.animator.fade_in,android.R.animator.fade_out);
		transaction.addToBackStack(null);
		
		// add to the back stack so the fragment can be dismissed by going back
		Bundle bundle = new Bundle();
		bundle.putString("gender", gender_registered);
		frag.setArguments(bundle);
		// start the transaction
		frag.show(transaction, "CheckInvitationCodeFragment");
	}
	
	/**
	 * Completes the registration on the device: it records the username as the logged-in user,
	 * subscribes to a push channel, and opens TutorialActivity from the stored context. Being
	 * static, it needs no instance of this activity.
	 */
	public static void startTutorialActivity() {
		System.out.println("MainActivity: username: " +username);	 
		NormerioApplicationClass.saveLoggedInUser(username);
		NormerioApplicationClass.setUsername(username);
		// The channel name is exactly the username, with PushHandler passed as the class for
		// notifications on it.
		PushService.subscribe(context, username, PushHandler.class);
		Intent intent = new Intent(context,TutorialActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Returns true when the name must be rejected, that is when it contains whitespace or any
	 * character other than ASCII letters and digits. "anna b" fails on the space, "anna_1" fails
	 * on the underscore, and "annab1" passes. An empty name contains neither, so it passes here.
	 */
	private boolean checkIfUsernameIsWrong(String username){
		Pattern pattern;
		Matcher matcher;
		
		boolean CheckForEmptySpace;
		boolean CheckforSpecialCharacter;
		
		pattern = Pattern.compile("\\s"); 
		matcher = pattern.matcher(username);
		
		CheckForEmptySpace = matcher.find();
		
		pattern = Pattern.compile("[^a-zA-Z0-9]"); 
		matcher = pattern.matcher(username);
		
		CheckforSpecialCharacter = matcher.find();
		
		if (CheckForEmptySpace || CheckforSpecialCharacter){
			return true;
		}else{
			return false;
		}	
	}
	
	
	
	
	/**
	 * Removes every child of the form container and adds only the spinner, so the fields are gone
	 * while the queries run.
	 */
	public void setProgressBar(){
		containerRegisterUserActivity.removeAllViews();
		containerRegisterUserActivity.addView(progressBarRegister);
	}
	
	
	/**
	 * Brings the form back by emptying the container, finishing this activity and starting it
	 * again with its own intent, so the user gets a newly inflated form. It is static and acts on
	 * the instance stored in context.
	 */
	public static void removeProgressBar(){
		containerRegisterUserActivity.removeAllViews();
		((Activity) context).finish();
		context.startActivity(((Activity) context).getIntent());
	}

}
