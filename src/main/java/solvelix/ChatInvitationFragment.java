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
import android.widget.ProgressBar;
import android.widget.TextView;

import normerio.app.dating.R;

import zalritec.NormerioApplicationClass;

import melnotra.InfoMessage;

import evnenex.LogInUserActivity;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;

/* 
 * Fragment which is shown when a chat invitation comes in 
 * */
public class ChatInvitationFragment extends DialogFragment implements View.OnClickListener{

	TextView inventation;
	ProgressBar progressBar;
	static String remote_id_partner;
	
	static String private_name_this_user; // name of this user
	static String private_name; // name of the partner which has sent the chat invitation
	static String age_this_user;
	static String age;
	
	static boolean successfullyAcceptedInvitation;
	public static String username;
	
	/**
	 * The Accept and Decline buttons set this to false, which ends the countdown thread at its
	 * next step.
	 */
	volatile boolean timerRunning = false;
	/** The time ran out while the screen was away: the dialog closes when it is back. */
	boolean timeUp = false;
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	/* get username */
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {  
			// get username
			username = bundle.getString("username", null);
			remote_id_partner = bundle.getString("remote_id_partner",null);
			private_name = bundle.getString("private_name",null);
			age = bundle.getString("age",null);
		}
		
		// Must run after username is read from the arguments, because getData and getNumber build
		// the preference file name from it. A missing age reads as 0 and is sent as "0".
		private_name_this_user = getData("private_name");
		age_this_user = String.valueOf(getNumber("user_age"));
		
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// remove window title:
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		return dialog;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) { 
		
		// inflate layout for this fragment
		final View view = inflater.inflate(R.layout.fragment_chat_inventation, null);
		
		Button accept = (Button) view.findViewById(R.id.AcceptButton);
		Button decline = (Button) view.findViewById(R.id.DeclineButton);

		progressBar = (ProgressBar) view.findViewById(R.id.progressBarChatInventationFragment);
		
		
		inventation = (TextView) view.findViewById(R.id.textView1);
		
		inventation.setText(getString(R.string.chat_inventation) + " " + private_name + " (" + age + ")");
		accept.setOnClickListener(this);
		decline.setOnClickListener(this);

		setCancelable(false); // the fragment won't be cancelled until the close button is pushed
		
		// The countdown starts as soon as the view exists; if no button is pushed, the invitation
		// closes by itself.
		startTimer();
		
		return view;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		if (timeUp) {
			dismiss();
		}
	}
	
	/* counts the progress bar down and dismisses the dialog when the time is up */
	private void startTimer() {
		timerRunning = true;
		Runnable runnable = new Runnable() {
		    public void run() {
		        // 401 steps with a 10 ms sleep each, so the bar counts down from 400 to 0 in about
		        // 4 seconds.
		        for (int i = 400; i >= 0; i--) {
		        	final int value = i;
		        	// if the user pushed any button - stop the seekbar
		        	if (timerRunning == false) {
		        		return;
		        	}
		            try {
		                Thread.sleep(10, 0);
		            } catch (InterruptedException e) {
		            	e.printStackTrace();
		            }
		            // The loop runs on its own thread, so the progress change is posted to the
		            // bar's UI thread.
		            progressBar.post(new Runnable() {
		                public void run() {
		                    progressBar.setProgress(value);
		                }
		            	});
		            }
		        // Reached only if no button stopped the countdown. The dialog is closed on the UI
		        // thread, unless a button closed it meanwhile, or when the screen is back.
		        timerRunning= false;
		        progressBar.post(new Runnable() {
		            public void run() {
		                if (isResumed()) {
		                    dismiss();
		                } else if (isAdded()) {
		                    timeUp = true;
		                }
		            }
		        });
		        }
		    };
		new Thread(runnable).start();
		
	}

	
	/* called when button is pushed */
	@Override
	public void onClick(View v) {
		// check which button was pushed:
		switch (v.getId()) {
			case R.id.AcceptButton:
				// send accept-notification to searcher (with all parameters of partner)
				
				// prepare to send accept-answer to partner
				HashMap<String, Object> params = new HashMap<String, Object>();
				// Keys are named from the inviter's side: this user's name goes out as
				// remote_id_partner, and the inviter's id goes out as remote_id_searcher.
				params.put("remote_id_partner", username);
				params.put("age", age_this_user);
				params.put("private_name", private_name_this_user);
				params.put("remote_id_searcher", remote_id_partner);
				
				
				ParseCloud.callFunctionInBackground("acceptChatInvitation", params, new FunctionCallback<String>() {
				  public void done(String result, ParseException e) {
				    // A failed call (null) is told. Any result other than "failed" opens the chat.
				    if (result == null) {
				        InfoMessage.message(NormerioApplicationClass.getInstance(), NormerioApplicationClass.getInstance().getString(R.string.something_went_wrong));
				    } else {
				        System.out.println("ChatInvitationFragment CallBack: " + result);
				        if (result.equals("failed")) {
				        	// the dialog is already dismissed here, so the strings come from the application
				        	InfoMessage.message(NormerioApplicationClass.getInstance(), NormerioApplicationClass.getInstance().getString(R.string.too_late) + " " + private_name + NormerioApplicationClass.getInstance().getString(R.string.your_partner_is_chatting));
				        }
				        else {
				        	LogInUserActivity.openChatAfterPartnerAccepted(remote_id_partner, private_name, age);
				        }
				      
				     }
				  }
				});
				
				
				// if the user pushed any button - stop the seekbar
				timerRunning = false;
				dismiss(); // dismiss the dialog	
				
				break;
			case R.id.DeclineButton:
				// if the user pushed any button - stop the seekbar
				timerRunning = false;
				dismiss(); // dismiss the dialog	
				
				break;
		
	}
	}

	public String getData(String key) {
		// Each user has a separate preference file named after the username. Returns null when the
		// key is missing.
		String help = "com.example.test2.PREFERENCE_FILE_KEY_" + username;
		String data = getActivity().getSharedPreferences(help, Context.MODE_PRIVATE).getString(key,null);	
		return data;
		}
	
		/**
		 * Reads from the same per-user file as getData, and returns 0 when the key is missing.
		 */
		public int getNumber(String key) {
			String help = "com.example.test2.PREFERENCE_FILE_KEY_" + username;
			Context context = getActivity();
			SharedPreferences sharedPref = context.getSharedPreferences(help, Context.MODE_PRIVATE);
			int data = sharedPref.getInt(key, 0);
			return data;
		}
	
	
}
