/*
 * Keeps the signed-in user's app-wide state and moves it between the device and Parse Cloud
 * functions. Profile fields live in a SharedPreferences file whose name ends with the current
 * username. So `username`, which onCreate reads from the stored login, must be set before any
 * getData, getNumber or save call. Download methods copy server objects into that file, into the
 * local user database, or into the static partner of the chat activity named by the saved
 * active-activity tag. Upload methods read the same file, put defaults in for unset fields and
 * send a parameter map. Every member is static and reaches Android through the shared `instance`.
 */
package zalritec;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;

import normerio.app.dating.R;

import melnotra.DatabaseAdapter;
import melnotra.InfoMessage;
import melnotra.User;

import evnenex.FirstChattingActivity;
import evnenex.WordsCountChattingActivity;

import solvelix.LogInUserMainFragment;
import solvelix.LogInUserOwnProfileFragment;
import solvelix.LogInUserPartnerProfileFragment;

import com.parse.FunctionCallback;
import com.parse.LocationCallback;
import com.parse.Parse;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class NormerioApplicationClass extends Application {
	/**
	 * Id of the current user: it names the per-user preference file and is the "username"
	 * parameter in most cloud calls. When it is null, string concatenation makes the file name end
	 * in "null", so values saved then belong to no real user.
	 */
	static String username;
	/**
	 * Key of the stored login in the LOGGED_IN_USER file. It must equal the literal "loggedIn"
	 * that saveLoggedInUser writes, or onCreate reads back null.
	 */
	public static final String LOGGED_IN = "loggedIn";
	
	/**
	 * Tags kept by saveActiveFragment. getPartnerLikes compares the saved tag with
	 * PARTNER_PROFILE_FRAGMENT before it touches that fragment.
	 */
	public static final String OWN_PROFILE_FRAGMENT = "own_profile_fragment";
	public static final String ALL_CHATS_FRAGMENT = "all_chats_fragment";
	public static final String INFO_FRAGMENT = "info_fragment";
	public static final String MAIN_FRAGMENT = "main_fragment";
	public static final String PARTNER_PROFILE_FRAGMENT = "partner_profile_fragment";

	/**
	 * Tags kept by saveActiveActivity. Server callbacks compare the saved tag with these to choose
	 * which chat activity's static partner to update.
	 */
	public static final String WORDS_COUNT_CHATTING_ACTIVITY = "WordsCountChattingActivity";
	public static final String FIRST_CHATTING_ACTIVITY = "FirstChattingActivity";
	
	public static final String NUMBER_FRIENDS = "number_friends";

	/**
	 * These serve both as keys in the per-user preference file and as field names on the server
	 * object. Age is the exception: the server field "age" maps to AGE ("user_age"). Also,
	 * LOOKING_FOR_INVITATION is read from the server field "lookingForInvitation" but uploaded
	 * under its own name.
	 */
	public static final String PRIVATENAME = "private_name";
	public static final String INFOTEXT = "info_text";
	public static final String AGE = "user_age";
	public static final String LIFEGOAL = "life_goal";
	public static final String GENDER = "gender";
	public static final String COINS = "coins";
	public static final String LIKES = "likes";
	public static final String HIDELIKES = "hide_likes";
	public static final String SHOWLIKES = "show_likes";

	public static final String EYECOLOR = "eyecolor";
	public static final String HAIRCOLOR = "haircolor";
	public static final String HAIRLENGTH = "hairlength";
	public static final String DRESSING_STYLE = "dressing_style";
	public static final String FIGURE = "figure";
	public static final String BODYART = "bodyart";
	public static final String HEIGHT = "height";
	/**
	 * Search radius stored as an int. A value of 0 means no radius, and both upload paths then
	 * send applyradius "false" with radius 0.
	 */
	public static final String RADIUS = "search_radius";
	public static final String LOOKING_FOR_INVITATION = "looking_for_invitation";
	public static final String SHOW_BIG_INVITATION = "show_big_invitation";
	public static final String LOOKINGGENDER = "lookinggender";
	public static final String INTENTIONS = "intentions";
	public static final String MAKESYOULAUGH = "makes_you_laugh";
	public static final String TOPICS = "topics";
	public static final String OWNLIKES = "own_likes";
	public static final String OWNDESCRIPTION = "own_description";
	public static final String OWNHATES = "own_hates";
	public static final String APPLYRADIUS = "applyradius";
	/**
	 * Bounds of the wanted age range. A value of 0 in either one counts as unset, and the upload
	 * paths put defaults in its place.
	 */
	public static final String MINAGE = "min_age";
	public static final String MAXAGE = "max_age";
	public static final String USE_AGE_RADIUS_UNTIL = "use_age_radius_until";
	public static final String USE_DISTANCE_RADIUS_UNTIL = "use_distance_radius_until";
	/**
	 * Prefix of the fifteen extra-question keys, "extra_question1" through "extra_question15".
	 */
	public static final String EXTRAQUESTION = "extra_question";

	public static final String WORDS_RECEIVED = "words_received";
	public static final String WORDS_SENT = "words_sent";
	public static final String MESSAGES_RECEIVED = "messages_received";
	public static final String MESSAGES_SENT = "messages_sent";
	
	public static final String NUMBER_GENDER_CHANGES = "number_gender_changes";
	public static final String PROGRESS_STOPPER = "progress_stoppper";
	
	/**
	 * Used both as the key and as the file-name suffix for the first-launch time. Because it sits
	 * outside the per-user file, it is shared by every user on the device.
	 */
	public static final String KEYSTORE_TIME_OPENED_APP = "keystore_time_opened_app";
	public static final String TIMES_APP_OPENED= "times_app_opened";
	public static final String TIMES_LOOKED_FOR_CHAT="times_looked_for_chat";
	public static final String TIMES_GOT_CHAT="times_got_chat";
	
	public static final String FACEBOOK_ID = "facebook_id";
	public static final String PICTUREPATH = "picturepath";
	public static final String USERNAME = "username";
	
	/**
	 * Prefix of a per-partner flag: getUserGeneralObject stores 1 under USER_LOCKED plus the
	 * partner id when it first saves that partner.
	 */
	public static final String USER_LOCKED = "user_locked";

	public static final String REMOTE_ID = "remote_id";
	
	public static final String TOPICS_READY = "topics_ready";
	
	public static final String COINS_L_PACKAGE = "normerio_coins_l_package";
	public static final String COINS_M_PACKAGE = "normerio_coins_m_package";
	public static final String COINS_S_PACKAGE = "normerio_coins_s_package";
	public static final String COINS_XL_PACKAGE = "normerio_coins_xl_package";
	
	public static final String ENGLISH = "english";
	public static final String GERMAN = "german";
	public static final String FRENCH = "french";
	public static final String ITALIAN = "italian";
	public static final String SPANISH = "spanish";
	public static final String RUSSIAN = "russian";
	
	public static final String SWIPE = "swipe";
	
	/**
	 * When the stored number under this key is 1, updateUserGeneral sends FACEBOOK_ID as the
	 * string "null" even if an id is stored.
	 */
	public static final String USE_OWN_PICTURE = "use_own_picture";
	
	/**
	 * One builder shared by all callers. createNewNotificationBuilder replaces it, and until then
	 * each caller sees whatever settings earlier callers left on it.
	 */
	public static NotificationCompat.Builder mBuilder;
	
	/**
	 * Local user database, built in the constructor. getFriends, checkIfPartnerExists and
	 * getUserGeneralObject read or write it.
	 */
	private static DatabaseAdapter database_adapter;
	
	/**
	 * Every constructor run assigns itself here. After Android creates the application object,
	 * this field holds that object, and all static helpers use it as their Context.
	 */
	private static NormerioApplicationClass instance = new NormerioApplicationClass();
	private static boolean showing_invitation_actively;
	
	/**
	 * Assigns `instance` first so that the builder and database adapter created next receive this
	 * object as their Context.
	 */
	public NormerioApplicationClass() {
		instance = this;
		
		mBuilder = new NotificationCompat.Builder(instance);
		database_adapter= new DatabaseAdapter(instance);
	}

	@Override
	public void onCreate() {
		// The base Application setup must run before the library setup below.
		super.onCreate();
		
        // Each library setup has its own try, so a failed Parse setup still lets the Facebook
        // setup and the rest of onCreate run; a failure only shows a message.
        try{
    			Parse.initialize(instance, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
    			System.out.println("Initialize Parse");
        }catch(Exception e){
        		InfoMessage.message(this, "Could not initialize Parse");
        }
        try{
        		ParseFacebookUtils.initialize(getString(R.string.app_id));
        		System.out.println("Initialize FaceBook");
        }catch (Exception e){
        		InfoMessage.message(this, "Could not initialize ParseFaceBookUtils");	
        }
		
		// Restores the current user before anything reads the per-user preference file. It is null
		// when no login has been saved.
		username = getLoggedInUser(LOGGED_IN);
		
		// Records the first launch time in milliseconds only once; later launches find a value and
		// keep it.
		if (getTimeOpenedApp() == null){
			setTimeOpenedApp(String.valueOf(System.currentTimeMillis()));
		}
	}

	
	/**
	 * Asks Parse for one location fix with a 10000 ms timeout, then sends it with the username to
	 * "updateUserGeneral", the same function updateUserGeneral uses for the full profile. The
	 * criteria ask for fine accuracy at low power, with no altitude or bearing, and allow cost.
	 */
	public static void updateLocation(){
		Criteria criteria = new Criteria();

		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW); 
		
		ParseGeoPoint.getCurrentLocationInBackground(10000, criteria, new LocationCallback() {
		    @Override
		    public void done(ParseGeoPoint geoPoint, ParseException e) {
		        // Only a successful fix is uploaded. On an error or timeout nothing is sent and
		        // the stack trace is printed.
		        if (e == null) {
		        			HashMap<String, Object> params = new HashMap<String, Object>();
		            params.put(USERNAME, username);
		            params.put("location", geoPoint);
		            
		            ParseCloud.callFunctionInBackground("updateUserGeneral", params, new FunctionCallback<String>() {
		    			public void done(String result, ParseException e) {
		    		        // A null result from the cloud call is ignored without any message.
		    		        if (result != null) {
		    		        		System.out.println("NormerioApplicationClass: update UserGeneral LOCATION " + result);
		    		        }
		    			}
		    		});

		        } else {
		        		System.out.println("NormerioApplicationClass updateLocation, Could not get Location");
		            e.printStackTrace();
		        }
		    }
		});
	}
	
	/**
	 * Fetches the user's own server object, looked up by the username under REMOTE_ID, and copies
	 * its fields into the per-user preference file. The call runs in the background, so getData
	 * and getNumber return the old values until done runs.
	 */
	public static void downloadOwnUserGeneral(){
	
		HashMap<String, Object> params = new HashMap<String, Object>();
	    params.put(REMOTE_ID, username);
	    
	    ParseCloud.callFunctionInBackground("getUserGeneralObject", params, new FunctionCallback<ParseObject>() {
			public void done(ParseObject user, ParseException e) {
		        if (user != null) {
		        	
			        		try{
			        			// Casting a missing field gives a null Integer, and unboxing it
			        			// into saveNumberChange's int parameter throws
			        			// NullPointerException. Each counter has its own try, so one
			        			// missing counter does not stop the others.
			        			saveNumberChange(TIMES_LOOKED_FOR_CHAT, (Integer) user.get(TIMES_LOOKED_FOR_CHAT));
			        		}catch (NullPointerException e1){
			        			e1.printStackTrace();
			        		}

			        		try{
			        			saveNumberChange(TIMES_GOT_CHAT, (Integer) user.get(TIMES_GOT_CHAT));
			        		}catch(NullPointerException e2){
			        			e2.printStackTrace();
			        		}
			        					
			        		try{
			        			saveNumberChange(NUMBER_FRIENDS, (Integer) user.get(NUMBER_FRIENDS));
			        		}catch (NullPointerException e3){
			        			e3.printStackTrace();
			        		}
			        		
			        		// a field the server object lacks leaves the number kept here
			        		if (user.get("age") != null) saveNumberChange(AGE, (Integer) user.get("age"));
			        		if (user.get(COINS) != null) saveNumberChange(COINS, (Integer) user.get(COINS));
			        		if (user.get(LIKES) != null) saveNumberChange(LIKES, (Integer) user.get(LIKES));
			        		if (user.get("lookingForInvitation") != null) saveNumberChange(LOOKING_FOR_INVITATION, (Integer) user.get("lookingForInvitation"));
			        					        		
			        		// String fields are copied even when absent. Android's putString with
			        		// a null value removes the key, so a field missing on the server
			        		// clears the local value and getData then returns null. Every save
			        		// here also sets LogInUserOwnProfileFragment.profileChanged.
			        		saveDataChange(FACEBOOK_ID, (String) user.get(FACEBOOK_ID));
			        		saveDataChange(LOOKINGGENDER, (String) user.get(LOOKINGGENDER));
			        		saveDataChange(INTENTIONS, (String) user.get(INTENTIONS));
			        		saveDataChange(SHOWLIKES, (String) user.get(SHOWLIKES));
			        		saveDataChange(PRIVATENAME, (String) user.get(PRIVATENAME));
			        		saveDataChange(OWNHATES, (String) user.get(OWNHATES));
			        		saveDataChange(OWNLIKES, (String) user.get(OWNLIKES));
			        		saveDataChange(OWNDESCRIPTION, (String) user.get(OWNDESCRIPTION));
			        		saveDataChange(TOPICS, (String) user.get(TOPICS));
			        		saveDataChange(LIFEGOAL, (String) user.get(LIFEGOAL));
			        		saveDataChange(MAKESYOULAUGH, (String) user.get(MAKESYOULAUGH));
			        		saveDataChange(EYECOLOR, (String) user.get(EYECOLOR));
			        		saveDataChange(HAIRCOLOR, (String) user.get(HAIRCOLOR));
			        		saveDataChange(GENDER, (String) user.get(GENDER));
			        		saveDataChange(HAIRLENGTH, (String) user.get(HAIRLENGTH));
			        		saveDataChange(FIGURE, (String) user.get(FIGURE));
			        		saveDataChange(BODYART, (String) user.get(BODYART));
			        		saveDataChange(HEIGHT, (String) user.get(HEIGHT));
			        		saveDataChange(DRESSING_STYLE, (String) user.get(DRESSING_STYLE));
			        		
			        		// i runs from 1 to 15, matching the keys extra_question1 to
			        		// extra_question15 that updateUserGeneral uploads.
			        		for (int i = 1; i < 16; i++){
			        			saveDataChange(NormerioApplicationClass.EXTRAQUESTION + i, (String) user.get(NormerioApplicationClass.EXTRAQUESTION + i));
			        			System.out.println("ExtraQuestion " + i + " " + (String) user.get(NormerioApplicationClass.EXTRAQUESTION + i));
			        		}
			        		
			        		 System.out.println("Succesfully got own UserGeneralObject");
		        } else {
		            // something went wrong
		        	System.out.println("Failed getting own UserGeneralObject");
		        }
			}
		});
	}
	
	/**
	 * Uploads the whole own profile to "updateUserGeneral" when the required fields are set.
	 * Otherwise it only shows the please_fill_out_profile message and sends nothing.
	 */
	public static void updateUserGeneral(){
		System.out.println("NormerioApplicationClass: updateUserGeneral()");
		boolean incomplete_profile = false;
		
		HashMap<String, Object> params = new HashMap<String, Object>();
	    
	    // The required fields are looking gender, private name, intentions, gender, and an age
	    // other than 0. getNumber returns 0 for an age that was never saved, so 0 counts as
	    // missing.
	    if ((NormerioApplicationClass.getData(LOOKINGGENDER) == null) || (NormerioApplicationClass.getData(PRIVATENAME) == null)
	    || (NormerioApplicationClass.getData(INTENTIONS) == null) || (NormerioApplicationClass.getData(GENDER) == null)
	    || (NormerioApplicationClass.getNumber(AGE) == 0))
	    {
	    		incomplete_profile = true;
	    }
	    
	    if (!incomplete_profile){
		    // Optional text fields go up as "no Response" when unset, so the server always
		    // receives every key.
		    try {
		    		params.put(USERNAME, username);
		    		
		    		// The server field is named "age", while the local key is AGE ("user_age").
		    		params.put("age", NormerioApplicationClass.getNumber(AGE));
		    		params.put(PRIVATENAME, NormerioApplicationClass.getData(PRIVATENAME));
		    		params.put(GENDER, NormerioApplicationClass.getData(GENDER));
		    		params.put(LOOKINGGENDER, NormerioApplicationClass.getData(LOOKINGGENDER));
		    		params.put(INTENTIONS, NormerioApplicationClass.getData(INTENTIONS));
		    		
		    		
		    		// Counters and coins are sent as the stored ints, which are 0 when never
		    		// saved.
		    		params.put(LIKES, NormerioApplicationClass.getNumber(LIKES));
		    		params.put(COINS, NormerioApplicationClass.getNumber(COINS));
		    		
		    		params.put(TIMES_LOOKED_FOR_CHAT, (NormerioApplicationClass.getNumber(TIMES_LOOKED_FOR_CHAT)));
		    		params.put(TIMES_GOT_CHAT, (NormerioApplicationClass.getNumber(TIMES_GOT_CHAT)));
		    		params.put(NUMBER_FRIENDS, NormerioApplicationClass.getNumber(NUMBER_FRIENDS));
		    		params.put(LOOKING_FOR_INVITATION, NormerioApplicationClass.getNumber(LOOKING_FOR_INVITATION));
		    		
		    		if (NormerioApplicationClass.getData(OWNDESCRIPTION) != null){
		    			params.put(OWNDESCRIPTION, NormerioApplicationClass.getData(OWNDESCRIPTION));
		    		}else{
		    			params.put(OWNDESCRIPTION, "no Response");
		    		}
		    		
		    		if (NormerioApplicationClass.getData(OWNLIKES) != null){
		    			params.put(OWNLIKES, NormerioApplicationClass.getData(OWNLIKES));
		    		}else{
		    			params.put(OWNLIKES, "no Response");
		    		}
		    		
		    		if (NormerioApplicationClass.getData(OWNHATES) != null){
		    			params.put(OWNHATES, NormerioApplicationClass.getData(OWNHATES));
		    		}else{
		    			params.put(OWNHATES, "no Response");
		    		}
		    		
		    		if (NormerioApplicationClass.getData(LIFEGOAL) != null){
		    			params.put(LIFEGOAL, NormerioApplicationClass.getData(LIFEGOAL));
		    		}else{
		    			params.put(LIFEGOAL, "no Response");
		    		}
		    		
		    		if (NormerioApplicationClass.getData(MAKESYOULAUGH) != null){
		    			params.put(MAKESYOULAUGH, NormerioApplicationClass.getData(MAKESYOULAUGH));
		    		}else{
		    			params.put(MAKESYOULAUGH, "no Response");
		    		}
		    		
		    		if (NormerioApplicationClass.getData(TOPICS) != null){
		    			params.put(TOPICS, NormerioApplicationClass.getData(TOPICS));
		    		}else{
		    			params.put(TOPICS, "no Response");
		    		}
		    		
		    		// Sends the string "null", not a null value, when no id is stored or
		    		// USE_OWN_PICTURE is 1. Only in the remaining case does the stored id go up.
		    		if (NormerioApplicationClass.getData(FACEBOOK_ID) != null){
		    			if (NormerioApplicationClass.getNumber(USE_OWN_PICTURE) == 1){
		    				params.put(FACEBOOK_ID, "null");
		    			}else{
		    				params.put(FACEBOOK_ID, NormerioApplicationClass.getData(FACEBOOK_ID));
		    			}
		    		}else{
		    			params.put(FACEBOOK_ID, "null");
		    		}
		    		
		    		if (NormerioApplicationClass.getData(EYECOLOR) != null){
		    			params.put(EYECOLOR, NormerioApplicationClass.getData(EYECOLOR));
		    		}else{
		    			params.put(EYECOLOR, "no Response");
		    		}
		    		
		    		if (NormerioApplicationClass.getData(HAIRCOLOR) != null){
		    			params.put(HAIRCOLOR, NormerioApplicationClass.getData(HAIRCOLOR));
		    		}else{
		    			params.put(HAIRCOLOR, "no Response");
		    		}
		    		
		    		if (NormerioApplicationClass.getData(HAIRLENGTH) != null){
		    			params.put(HAIRLENGTH, NormerioApplicationClass.getData(HAIRLENGTH));
		    		}else{
		    			params.put(HAIRLENGTH, "no Response");
		    		}
		    		
		    		if (NormerioApplicationClass.getData(HEIGHT) != null){
		    			params.put(HEIGHT, NormerioApplicationClass.getData(HEIGHT));
		    		}else{
		    			params.put(HEIGHT, "no Response");
		    		}
		    		
		    		if (NormerioApplicationClass.getData(DRESSING_STYLE) != null){
		    			params.put(DRESSING_STYLE, NormerioApplicationClass.getData(DRESSING_STYLE));
		    		}else{
		    			params.put(DRESSING_STYLE, "no Response");
		    		}
		    		
		    		if (NormerioApplicationClass.getData(BODYART) != null){
		    			params.put(BODYART, NormerioApplicationClass.getData(BODYART));
		    		}else{
		    			params.put(BODYART, "no Response");
		    		}
		    		
		    		if (NormerioApplicationClass.getData(FIGURE) != null){
		    			params.put(FIGURE, NormerioApplicationClass.getData(FIGURE));
		    		}else{
		    			params.put(FIGURE, "no Response");
		    		}
		    		
		    		// An unset like-visibility is sent as the HIDELIKES value, "hide_likes".
		    		if (NormerioApplicationClass.getData(SHOWLIKES) != null){
		    			params.put(SHOWLIKES, NormerioApplicationClass.getData(SHOWLIKES));
		    		}else{
		    			params.put(SHOWLIKES, HIDELIKES);
		    		}
		    		
		    		// Same 1 to 15 range as in downloadOwnUserGeneral; each unset answer becomes
		    		// "no Response".
		    		for (int i = 1; i < 16; i++){
		    			if (NormerioApplicationClass.getData(NormerioApplicationClass.EXTRAQUESTION + i) != null){
					    params.put(EXTRAQUESTION + i, NormerioApplicationClass.getData(NormerioApplicationClass.EXTRAQUESTION + i));
		    			}else{
		    				params.put(EXTRAQUESTION + i, "no Response");
		    			}
		    		}
		    		
		    		// If either bound is unset, both get the defaults. For example, a stored min
		    		// of 20 with max 0 sends 16 and 100, not 20 and 100.
		    		if (NormerioApplicationClass.getNumber(MINAGE) == 0 || NormerioApplicationClass.getNumber(MAXAGE) == 0){
		    			params.put(MINAGE, 16);
		    			params.put(MAXAGE, 100);
		    		}else{
		    		   	params.put(MINAGE, NormerioApplicationClass.getNumber(MINAGE));
		    		   	params.put(MAXAGE, NormerioApplicationClass.getNumber(MAXAGE));
		    		}
			    	
			    	// A radius of 0 turns the filter off whatever APPLYRADIUS holds. Otherwise the
			    	// stored APPLYRADIUS string, which may be null, goes up with the radius.
			    	if (NormerioApplicationClass.getNumber(RADIUS) == 0){
			    		params.put(APPLYRADIUS, "false");
			    		params.put("radius", 0);
			    	}
			    	else{
			    		params.put(APPLYRADIUS, NormerioApplicationClass.getData(APPLYRADIUS));
			    		params.put("radius", NormerioApplicationClass.getNumber(RADIUS));
			    	}
		    	
		    	}catch (NullPointerException e){
		    		// A NullPointerException stops the filling here, but the cloud call below
		    		// still runs with the keys put so far.
		    		e.printStackTrace();
		    	}
	    
		    // Only a non-null result shows profile_saved; a failed call shows nothing.
		    ParseCloud.callFunctionInBackground("updateUserGeneral", params, new FunctionCallback<String>() {
				public void done(String result, ParseException e) {
			        if (result != null) {
			        		System.out.println("NormerioApplicationClass: update UserGeneral " + result);
			        		InfoMessage.message(instance, instance.getString(R.string.profile_saved));
			        }
				}
			});
			   
	    }else{
	    		InfoMessage.message(instance, instance.getString(R.string.please_fill_out_profile));
	    }
	}
	
	/**
	 * Fetches a partner's server object and copies it to two places. The first is the static
	 * partner of the active chat activity, when it is the same user. The second is the local user
	 * database, as an update or a new row.
	 */
	public static void getUserGeneralObject(String remote_id_partner){
		
		HashMap<String, Object> params = new HashMap<String, Object>();
	    params.put(REMOTE_ID, remote_id_partner);
	    
	    ParseCloud.callFunctionInBackground("getUserGeneralObject", params, new FunctionCallback<ParseObject>() {
			public void done(ParseObject user, ParseException e) {
		        if (user != null) {
		        		System.out.println("NormerioApplicationClass: successfully got UserGeneralnObject");
		        		
		        		try{
		        			// the open chat takes the profile of its own partner only, not of another user fetched meanwhile
		        			if (FIRST_CHATTING_ACTIVITY.equals(NormerioApplicationClass.getActiveActivity())
		        					&& FirstChattingActivity.partner != null && FirstChattingActivity.partner.getRemote_id().equals(user.get(USERNAME))){
		        				try{
				        				FirstChattingActivity.partner.setFacebook_id((String) user.get(FACEBOOK_ID));
						        		FirstChattingActivity.partner.setOwn_likes((String) user.get(OWNLIKES));
						        		FirstChattingActivity.partner.setOwn_hates((String) user.get(OWNHATES));
						        		FirstChattingActivity.partner.setOwn_description((String) user.get(OWNDESCRIPTION));
						        		FirstChattingActivity.partner.setTopics((String) user.get(TOPICS));
						        		FirstChattingActivity.partner.setLife_goal((String) user.get(LIFEGOAL));
						        		FirstChattingActivity.partner.setMakes_you_laugh((String) user.get(MAKESYOULAUGH));
						        		FirstChattingActivity.partner.setEyecolor((String) user.get(EYECOLOR));
						        		FirstChattingActivity.partner.setHaircolor((String) user.get(HAIRCOLOR));
						        		FirstChattingActivity.partner.setGender((String) user.get(GENDER));
						        		FirstChattingActivity.partner.setHairlength((String) user.get(HAIRLENGTH));
						        		FirstChattingActivity.partner.setFigure((String) user.get(FIGURE));
						        		FirstChattingActivity.partner.setBodyart((String) user.get(BODYART));
						        		FirstChattingActivity.partner.setHeight((String) user.get(HEIGHT));
						        		FirstChattingActivity.partner.setDressing_style((String) user.get(DRESSING_STYLE));
						        		
						        		FirstChattingActivity.partner.setExtra_question1((String) user.get(NormerioApplicationClass.EXTRAQUESTION+"1"));
						        		FirstChattingActivity.partner.setExtra_question2((String) user.get(NormerioApplicationClass.EXTRAQUESTION+"2"));
						        		FirstChattingActivity.partner.setExtra_question3((String) user.get(NormerioApplicationClass.EXTRAQUESTION+"3"));
						        		FirstChattingActivity.partner.setExtra_question4((String) user.get(NormerioApplicationClass.EXTRAQUESTION+"4"));
						        		FirstChattingActivity.partner.setExtra_question5((String) user.get(NormerioApplicationClass.EXTRAQUESTION+"5"));
						        		FirstChattingActivity.partner.setExtra_question6((String) user.get(NormerioApplicationClass.EXTRAQUESTION+"6"));
						        		FirstChattingActivity.partner.setExtra_question7((String) user.get(NormerioApplicationClass.EXTRAQUESTION+"7"));
						        		FirstChattingActivity.partner.setExtra_question8((String) user.get(NormerioApplicationClass.EXTRAQUESTION+"8"));
						        		FirstChattingActivity.partner.setExtra_question9((String) user.get(NormerioApplicationClass.EXTRAQUESTION+"9"));
						        		FirstChattingActivity.partner.setExtra_question10((String) user.get(NormerioApplicationClass.EXTRAQUESTION+"10"));
						        		FirstChattingActivity.partner.setExtra_question11((String) user.get(NormerioApplicationClass.EXTRAQUESTION+"11"));
						        		FirstChattingActivity.partner.setExtra_question12((String) user.get(NormerioApplicationClass.EXTRAQUESTION+"12"));
						        		FirstChattingActivity.partner.setExtra_question13((String) user.get(NormerioApplicationClass.EXTRAQUESTION+"13"));
						        		FirstChattingActivity.partner.setExtra_question14((String) user.get(NormerioApplicationClass.EXTRAQUESTION+"14"));
						        		FirstChattingActivity.partner.setExtra_question15((String) user.get(NormerioApplicationClass.EXTRAQUESTION+"15"));
					        		
					        			// The first chat activity always rebuilds its hint and
					        			// info arrays after the partner update.
					        			FirstChattingActivity.fillHintAndInfoArray();
		        				}catch (NullPointerException e1){
		        					e1.printStackTrace();
		        				}
			        		}else if (WORDS_COUNT_CHATTING_ACTIVITY.equals(
			        				NormerioApplicationClass.getActiveActivity())
			        				&& WordsCountChattingActivity.partner != null && WordsCountChattingActivity.partner.getRemote_id().equals(user.get(USERNAME))){
			        			 	try{
				        			 		WordsCountChattingActivity.partner.setFacebook_id((String) user.get(FACEBOOK_ID));
						        		WordsCountChattingActivity.partner.setOwn_likes((String) user.get(OWNLIKES));
						        		WordsCountChattingActivity.partner.setOwn_hates((String) user.get(OWNHATES));
						        		WordsCountChattingActivity.partner.setOwn_description((String) user.get(OWNDESCRIPTION));
						        		WordsCountChattingActivity.partner.setTopics((String) user.get(TOPICS));
						        		WordsCountChattingActivity.partner.setLife_goal((String) user.get(LIFEGOAL));
						        		WordsCountChattingActivity.partner.setMakes_you_laugh((String) user.get(MAKESYOULAUGH));
						        		WordsCountChattingActivity.partner.setEyecolor((String) user.get(EYECOLOR));
						        		WordsCountChattingActivity.partner.setHaircolor((String) user.get(HAIRCOLOR));
						        		WordsCountChattingActivity.partner.setGender((String) user.get(GENDER));
						        		WordsCountChattingActivity.partner.setHairlength((String) user.get(HAIRLENGTH));
						        		WordsCountChattingActivity.partner.setFigure((String) user.get(FIGURE));
						        		WordsCountChattingActivity.partner.setBodyart((String) user.get(BODYART));
						        		WordsCountChattingActivity.partner.setHeight((String) user.get(HEIGHT));
						        		WordsCountChattingActivity.partner.setDressing_style((String) user.get(DRESSING_STYLE));
						        		
						        		WordsCountChattingActivity.partner.setExtra_question1((String) user.get(NormerioApplicationClass.EXTRAQUESTION+"1"));
						        		WordsCountChattingActivity.partner.setExtra_question2((String) user.get(NormerioApplicationClass.EXTRAQUESTION+"2"));
						        		WordsCountChattingActivity.partner.setExtra_question3((String) user.get(NormerioApplicationClass.EXTRAQUESTION+"3"));
						        		WordsCountChattingActivity.partner.setExtra_question4((String) user.get(NormerioApplicationClass.EXTRAQUESTION+"4"));
						        		WordsCountChattingActivity.partner.setExtra_question5((String) user.get(NormerioApplicationClass.EXTRAQUESTION+"5"));
						        		WordsCountChattingActivity.partner.setExtra_question6((String) user.get(NormerioApplicationClass.EXTRAQUESTION+"6"));
						        		WordsCountChattingActivity.partner.setExtra_question7((String) user.get(NormerioApplicationClass.EXTRAQUESTION+"7"));
						        		WordsCountChattingActivity.partner.setExtra_question8((String) user.get(NormerioApplicationClass.EXTRAQUESTION+"8"));
						        		WordsCountChattingActivity.partner.setExtra_question9((String) user.get(NormerioApplicationClass.EXTRAQUESTION+"9"));
						        		WordsCountChattingActivity.partner.setExtra_question10((String) user.get(NormerioApplicationClass.EXTRAQUESTION+"10"));
						        		WordsCountChattingActivity.partner.setExtra_question11((String) user.get(NormerioApplicationClass.EXTRAQUESTION+"11"));
						        		WordsCountChattingActivity.partner.setExtra_question12((String) user.get(NormerioApplicationClass.EXTRAQUESTION+"12"));
						        		WordsCountChattingActivity.partner.setExtra_question13((String) user.get(NormerioApplicationClass.EXTRAQUESTION+"13"));
						        		WordsCountChattingActivity.partner.setExtra_question14((String) user.get(NormerioApplicationClass.EXTRAQUESTION+"14"));
						        		WordsCountChattingActivity.partner.setExtra_question15((String) user.get(NormerioApplicationClass.EXTRAQUESTION+"15"));
					        		
					        			// The word-count chat rebuilds its arrays only when they
					        			// are not yet filled, so a repeated fetch leaves them as
					        			// they are.
					        			if (!WordsCountChattingActivity.areArraysFilled()){
					        				WordsCountChattingActivity.fillHintAndInfoArray();
					        			}
					            }catch (NullPointerException e1){
		        					e1.printStackTrace();
		        				}
			        		
			        	}
		        			
		        			// Matches the server USERNAME against the remote ids saved for the
		        			// current user. A known partner is updated; an unknown one is saved as
		        			// a new row.
		        			if (NormerioApplicationClass.checkIfPartnerExists((String) user.get(USERNAME))){
		    	        		// "age" is turned into text with String.valueOf, so 25 is stored
		    	        		// as "25" and a missing age as the four-letter text "null".
		    	        		NormerioApplicationClass.database_adapter.updateUser((String) user.get(USERNAME), (String) user.get(PRIVATENAME), 
		    	        			(String) user.get(FACEBOOK_ID), String.valueOf(user.get("age")), (String) user.get(OWNLIKES), 
		    	        			(String) user.get(OWNHATES), (String) user.get(OWNDESCRIPTION), (String) user.get(LIFEGOAL), 
		    	        			(String) user.get(MAKESYOULAUGH), (String) user.get(TOPICS), (String) user.get(GENDER),
		    	        									(String) user.get(EXTRAQUESTION+"1"), (String) user.get(EXTRAQUESTION+"2"), (String) user.get(EXTRAQUESTION+"3"), 
		    	        									(String) user.get(EXTRAQUESTION+"4"), (String) user.get(EXTRAQUESTION+"5"), (String) user.get(EXTRAQUESTION+"6"), 
		    	        									(String) user.get(EXTRAQUESTION+"7"), (String) user.get(EXTRAQUESTION+"8"), (String) user.get(EXTRAQUESTION+"9"), 
		    	        									(String) user.get(EXTRAQUESTION+"10"), (String) user.get(EXTRAQUESTION+"11"), (String) user.get(EXTRAQUESTION+"12"), 
		    	        									(String) user.get(EXTRAQUESTION+"13"), (String) user.get(EXTRAQUESTION+"14"), (String) user.get(EXTRAQUESTION+"15"),
		    	        			(String) user.get(HAIRCOLOR), (String) user.get(EYECOLOR), (String) user.get(HAIRLENGTH),(String) user.get(HEIGHT), 
		    	        			(String) user.get(FIGURE), (String) user.get(BODYART), (String) user.get(DRESSING_STYLE));
		    	        		
		    	        }else{
		    	                // saveUser also receives `username` as the owner, which puts the
		    	                // row in the list that getAllUser(username) returns for the
		    	                // current user.
		    	                NormerioApplicationClass.database_adapter.saveUser((String) user.get(USERNAME), (String) user.get(PRIVATENAME), 
		    	                (String) user.get(FACEBOOK_ID), String.valueOf(user.get("age")), username, (String) user.get(OWNLIKES), 
		    	                (String) user.get(OWNHATES), (String) user.get(OWNDESCRIPTION), (String) user.get(LIFEGOAL), 
		    	                (String) user.get(MAKESYOULAUGH), (String) user.get(TOPICS), (String) user.get(GENDER),
		    	                									(String) user.get(EXTRAQUESTION+"1"), (String) user.get(EXTRAQUESTION+"2"), (String) user.get(EXTRAQUESTION+"3"), 
		    	                									(String) user.get(EXTRAQUESTION+"4"), (String) user.get(EXTRAQUESTION+"5"), (String) user.get(EXTRAQUESTION+"6"), 
		    	                									(String) user.get(EXTRAQUESTION+"7"), (String) user.get(EXTRAQUESTION+"8"), (String) user.get(EXTRAQUESTION+"9"), 
		    	                									(String) user.get(EXTRAQUESTION+"10"), (String) user.get(EXTRAQUESTION+"11"), (String) user.get(EXTRAQUESTION+"12"), 
		    	                									(String) user.get(EXTRAQUESTION+"13"), (String) user.get(EXTRAQUESTION+"14"), (String) user.get(EXTRAQUESTION+"15"), 
		    	                (String) user.get(HAIRCOLOR), (String) user.get(EYECOLOR), (String) user.get(HAIRLENGTH),(String) user.get(HEIGHT), 
		    	                (String) user.get(FIGURE), (String) user.get(BODYART), (String) user.get(DRESSING_STYLE));

		    	                // A new partner gets USER_LOCKED plus its id set to 1; for id
		    	                // "abc" the key is "user_lockedabc". This goes through
		    	                // saveNumberChange, so it also marks the own profile as changed.
		    	                NormerioApplicationClass.saveNumberChange(USER_LOCKED + (String) user.get(USERNAME), 1);
		    	        }
		        			
		        		}catch (NullPointerException e1){
		        			// A NullPointerException anywhere in the activity checks or database
		        			// writes ends the whole update with only a printed trace.
		        			e1.printStackTrace();
		        		}
		        	
		        }
				
			}
		});
	}
	
	/**
	 * Asks "getQuizContent" for the answers to a quiz question and shows them in whichever chat
	 * activity is active when the reply arrives. If neither chat activity is active, the answers
	 * are dropped.
	 */
	public static void getQuizContent(final String question, String gender, final String partner){
		System.out.println("NormerioApplicationClass: getQuizContent question: " + question + " gender: " + gender);
		HashMap<String, Object> params = new HashMap<String, Object>();
	    params.put("question", question);
	    params.put(GENDER, gender);
	    params.put(USERNAME, NormerioApplicationClass.getUsername());
	    params.put("remote_id_partner", partner);
	    // This puts USERNAME a second time; getUsername returns this same field, so the value
	    // stays the same.
	    params.put(USERNAME, username);
	    
		ParseCloud.callFunctionInBackground("getQuizContent", params, new FunctionCallback<String>() {
			public void done(String answers, ParseException e) {
		        // A null or empty reply counts as a failure and is only printed.
		        if ((answers != null) && (!answers.equals(""))) {
		        		System.out.println("NormerioApplicationClass: successfully got Quizanwers");
		        	
		        		// The answers come back as two parts separated by "<divider>"
		        		if (NormerioApplicationClass.getActiveActivity() != null){
			        		if (NormerioApplicationClass.getActiveActivity().equals(
			        				NormerioApplicationClass.FIRST_CHATTING_ACTIVITY)){
			        			// For "yes<divider>no", indexOf gives 3, so the first part is
			        			// characters 0 to 2, "yes". The second part starts at 3 + 9 = 12,
			        			// giving "no". The reply must contain "<divider>", because indexOf
			        			// otherwise returns -1 and subSequence throws.
			        			FirstChattingActivity.showQuestion(question, (String) answers.subSequence(0, answers.indexOf("<divider>")),
			        					(String) answers.subSequence(answers.indexOf("<divider>") +
			        					"<divider>".length(), answers.length()));
			        		}else if (NormerioApplicationClass.getActiveActivity().equals(
			        				NormerioApplicationClass.WORDS_COUNT_CHATTING_ACTIVITY)){
			        			WordsCountChattingActivity.showQuestion(question, (String) answers.subSequence(0, answers.indexOf("<divider>")),
			        					(String) answers.subSequence(answers.indexOf("<divider>") +
			        					"<divider>".length(), answers.length()));
			        		}
		        		}
		        	
		        }
		        else{
		        	System.out.println("NormerioApplicationClass: failed getting Quizanswers");
		        	//The Parse Call went wrong
		        }
				
			}
		});
	}
	
	/**
	 * Sends the usage counters, including TIMES_APP_OPENED, to "addStatisticInfo"; the result is
	 * only printed.
	 */
	public static void addStatisticInfoAboutUser(){
		System.out.println("NormerioApplicationClass: addStatisticInfoAboutUser()");
		HashMap<String, Object> params = new HashMap<String, Object>();
		// getNumber returns 0 for counters never saved, so a new user sends zeros.
		try{
		   	params.put(USERNAME, username);
		   	
		    params.put(LIKES, NormerioApplicationClass.getNumber(LIKES));
		    params.put(COINS, NormerioApplicationClass.getNumber(COINS));
		    
		    params.put(TIMES_LOOKED_FOR_CHAT, (NormerioApplicationClass.getNumber(TIMES_LOOKED_FOR_CHAT)));
		    params.put(TIMES_GOT_CHAT, (NormerioApplicationClass.getNumber(TIMES_GOT_CHAT)));
		    			
		    params.put(NUMBER_FRIENDS, NormerioApplicationClass.getNumber(NUMBER_FRIENDS));
		    params.put(TIMES_APP_OPENED, NormerioApplicationClass.getNumber(TIMES_APP_OPENED));
		    
		    System.out.println("Times got chat" + NormerioApplicationClass.getNumber(TIMES_GOT_CHAT));
		} catch (NullPointerException e){
		}
		// This call sits inside a try, so a NullPointerException thrown while starting it is
		// printed instead of reaching the caller.
		try{
			ParseCloud.callFunctionInBackground("addStatisticInfo", params, new FunctionCallback<String>() {
				public void done(String result, ParseException e) {
					if (result != null) {
						System.out.println("NormerioApplicationClass: addStatisticInfo " + result);
						
						if (result.equals("failed")){
							
						}else{
							
						}
					}
				}
			});
		}catch (NullPointerException e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Tells "addNewFriend" that the current user added remote_id. Nothing on the device changes,
	 * and the reply is only printed.
	 */
	public static void addNewFriend(String remote_id){
		System.out.println("NormerioApplicationClass: addNewFriend()");
		HashMap<String, Object> params = new HashMap<String, Object>();
		try{
		   	params.put(USERNAME, username);
		   	
		    params.put(REMOTE_ID, remote_id);
		    
		} catch (NullPointerException e){
		}
		
		ParseCloud.callFunctionInBackground("addNewFriend", params, new FunctionCallback<String>() {
			public void done(String result, ParseException e) {
				if (result != null) {
					System.out.println("NormerioApplicationClass: addNewFriend " + result);
					
					if (result.equals("failed")){
						
					}else{
						
					}
				}
			}
		});
	}
	
	/**
	 * Asks the server to end the current user's chat search. No local state changes, and the reply
	 * is only printed.
	 */
	public static void stopLookingForChat(){
		System.out.println("NormerioApplicationClass: stopLookingForChat()");
		HashMap<String, Object> params = new HashMap<String, Object>();
		try{
		   	params.put(USERNAME, username);
		} catch (NullPointerException e){
		}

		ParseCloud.callFunctionInBackground("stopLookingForChat", params, new FunctionCallback<String>() {
			public void done(String result, ParseException e) {
				if (result != null) {
					System.out.println("NormerioApplicationClass: stopLookingForChat " + result);

					if (result.equals("failed")){

					}else{

					}
				}
			}
		});
	}
	
	/**
	 * Builds a search request from the own profile and sends it to "getUserLookingForInvitation".
	 * Any non-null reply, "failed" included, shows please_wait in the main fragment.
	 */
	public static void sendChatInvitation(){
		System.out.println("NormerioApplicationClass: sendChatInvitation()");
		HashMap<String, Object> params = new HashMap<String, Object>();
		try{
		    params.put(NormerioApplicationClass.USERNAME, NormerioApplicationClass.getUsername());
		    params.put("age", NormerioApplicationClass.getNumber(NormerioApplicationClass.AGE));
		    params.put(NormerioApplicationClass.PRIVATENAME,
					   NormerioApplicationClass.getData(NormerioApplicationClass.PRIVATENAME));
		    params.put(NormerioApplicationClass.GENDER,
					   NormerioApplicationClass.getData(NormerioApplicationClass.GENDER));
		    params.put(NormerioApplicationClass.LOOKINGGENDER,
					   NormerioApplicationClass.getData(NormerioApplicationClass.LOOKINGGENDER));
		    params.put(NormerioApplicationClass.INTENTIONS,
					   NormerioApplicationClass.getData(NormerioApplicationClass.INTENTIONS));
			
			// The defaults here are 18 and 100, unlike updateUserGeneral, and they also replace a
			// set range when the own age is 0. For example, age 0 with a range of 25 to 40 sends
			// 18 and 100.
			if (NormerioApplicationClass.getNumber(NormerioApplicationClass.AGE) == 0 || 
					NormerioApplicationClass.getNumber(NormerioApplicationClass.MINAGE) == 0 ||
					NormerioApplicationClass.getNumber(NormerioApplicationClass.MAXAGE) == 0){
				params.put(NormerioApplicationClass.MINAGE, 18);
				params.put(NormerioApplicationClass.MAXAGE, 100);
			}else{
				params.put(NormerioApplicationClass.MINAGE, NormerioApplicationClass.getNumber(NormerioApplicationClass.MINAGE));
				params.put(NormerioApplicationClass.MAXAGE, NormerioApplicationClass.getNumber(NormerioApplicationClass.MAXAGE));
			}
			
			// Same radius rule as updateUserGeneral: 0 sends "false" and radius 0.
			if (NormerioApplicationClass.getNumber(NormerioApplicationClass.RADIUS) == 0){
				params.put(NormerioApplicationClass.APPLYRADIUS, "false");
				params.put("radius", 0);
			}
			else{
				params.put(NormerioApplicationClass.APPLYRADIUS, NormerioApplicationClass.getData(NormerioApplicationClass.APPLYRADIUS));
				params.put("radius", NormerioApplicationClass.getNumber(NormerioApplicationClass.RADIUS));
			}
			
		} catch (NullPointerException e){
		}
		
		ParseCloud.callFunctionInBackground("getUserLookingForInvitation", params, new FunctionCallback<String>() {
			public void done(String result, ParseException e) {
				if (result != null) {
					System.out.println("NormerioApplicationClass: sendChatInvitation " + result);
					
					if (result.equals("failed")){

					}else{

					}
					try{
						// The main fragment may not be showing; any exception is printed and the
						// reply is otherwise ignored.
						LogInUserMainFragment.showInfoMessage(instance.getString(R.string.please_wait));
					}catch (Exception e1){
						e1.printStackTrace();
					}
						
				}
			}
		});
	}

	/**
	 * Sends the stored login rather than `username`, so it targets whoever saveLoggedInUser last
	 * wrote, even if setUsername has since changed the field.
	 */
	public static void deleteUserLookingForInvitation(){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(USERNAME, getLoggedInUser(LOGGED_IN));

		ParseCloud.callFunctionInBackground("deleteOwnUserLookingForInvitation", params, new FunctionCallback<String>() {
			public void done(String result, ParseException e) {
				if (result != null) {
					System.out.println("NormerioApplicationClass: deleteOwnUserLookingForInvitation " + result);
				}
			}
		});

	}
	
	/**
	 * Like deleteUserLookingForInvitation, it sends the stored login. The log line prints the
	 * `username` field, which can differ from the id sent.
	 */
	public static void deleteUserHasChat(){
		System.out.println("NormerioApplicationClass deleteUserHasChat: username: " + username);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(USERNAME, getLoggedInUser(LOGGED_IN));
		
		ParseCloud.callFunctionInBackground("deleteOwnUserHasChat", params, new FunctionCallback<String>() {
			public void done(String result, ParseException e) {
				if (result != null) {
					System.out.println("NormerioApplicationClass: deleteOwnUserHasChat " + result);
				}
			}
		});
		
	}
	
	/**
	 * Fetches a partner's like count. It reaches the partner profile fragment only if that
	 * fragment is active and still shows the same partner, so a late reply for an earlier partner
	 * is dropped.
	 */
	public static void getPartnerLikes(final String remote_id_partner){
		System.out.println("NormerioApplicationClass getPartnerLikes: remote_id_partner: " + remote_id_partner);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("remote_id_partner", remote_id_partner);
		
		ParseCloud.callFunctionInBackground("getPartnerLikes", params, new FunctionCallback<String>() {
			public void done(String result, ParseException e) {
				if (result != null) {
					System.out.println("NormerioApplicationClass: getPartnerLikes " + result);
					
					// The server signals failure with this exact text, so any other string is
					// taken as the like count.
					if (!result.equals("Could not get Partner Likes")){
						if (getActiveFragment().equals(PARTNER_PROFILE_FRAGMENT)){
							if (LogInUserPartnerProfileFragment.getRemoteIdPartner().equals(remote_id_partner)){
								try{
									LogInUserPartnerProfileFragment.setLikes(String.valueOf(result));
								}catch (Exception e1){
									e1.printStackTrace();
								}
							}
						}
					}
				}
			}
		});
		
	}
	
	/**
	 * Joins the remote ids of all users saved for the current user. Each id is prepended, so the
	 * order is reversed and every id is followed by "<divider>": stored a then b gives
	 * "b<divider>a<divider>". No users, or a NullPointerException, gives "".
	 */
	public static String getFriends(){
		String friends = "";
		try{
			List<User> allFriends = database_adapter.getAllUser(username);
			Iterator<User> itr = allFriends.iterator();
			if (allFriends.size() > 0){
				while (itr.hasNext()){
					User user = itr.next();
					friends =  user.getRemote_id() + "<divider>" + friends;
				}
			}
		}catch (NullPointerException e){
			e.printStackTrace();
		}
		return friends;
	}
	
	/**
	 * Scans the current user's saved users in order and stops at the first matching remote id. If
	 * loading them throws, the partner counts as absent, so getUserGeneralObject saves a new row.
	 */
	private static boolean checkIfPartnerExists(String remote_id_partner){
        boolean result = false;
        List<User> allUser;
        
        try{
        		allUser = database_adapter.getAllUser(username);
		}catch (Exception e){
			System.out.println("FirstChatting Activity: Checking if User exists, no User existing so far");
			e.printStackTrace();
			return result;
		}
        
        Iterator<User> itr = allUser.iterator();
        
        while (itr.hasNext()){
            User user = itr.next();
            if (user.getRemote_id().equals(remote_id_partner)){
            		result = true;
                //The Contact already exists in the Database
                break;
            }
        }
        return result;
	}
	
	/**
	 * The active-activity tag has its own file and the key "active". commit returns only after the
	 * write, so the next getActiveActivity sees the new tag.
	 */
	public static void saveActiveActivity(String data){
		String help = "com.example.test2.ACTIVE_ACTIVITY";
		
		SharedPreferences sharedPref = instance.getSharedPreferences(
			help,  Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("active", data);
		editor.commit();
	}
	
	/**
	 * Returns null until a tag has been saved.
	 */
	public static String getActiveActivity(){
		String help = "com.example.test2.ACTIVE_ACTIVITY";
		
		SharedPreferences sharedPref = instance.getSharedPreferences(
			help, Context.MODE_PRIVATE);
		
		String data = sharedPref.getString("active", null);
		
		return data;
	}

	/**
	 * Fragment tags use a separate file, so they and the activity tag never overwrite each other
	 * even though both use the key "active".
	 */
	public static void saveActiveFragment(String data){
		String help = "com.example.test2.ACTIVE_FRAGMENT";
		
		SharedPreferences sharedPref = instance.getSharedPreferences(
			help,  Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("active", data);
		editor.commit();
	}
	
	/**
	 * Returns null until a fragment tag has been saved.
	 */
	public static String getActiveFragment(){
		String help = "com.example.test2.ACTIVE_FRAGMENT";
		
		SharedPreferences sharedPref = instance.getSharedPreferences(
			help, Context.MODE_PRIVATE);
		
		String activeFragment = sharedPref.getString("active", null);
		
		return activeFragment;
	}
	
	/**
	 * Reads any key from the login file, although only "loggedIn" is written here.
	 */
	public static String getLoggedInUser(String key){
		String help = "com.example.test2.LOGGED_IN_USER";
		
		SharedPreferences sharedPref = instance.getSharedPreferences(help, Context.MODE_PRIVATE);
		
		String data = sharedPref.getString(key, null);
		
		return data;
	}
	
	/**
	 * Does not change `username`. setUsername must also be called, or the per-user file stays that
	 * of the previous user until the next onCreate.
	 */
	public static void saveLoggedInUser(String data){
		String help = "com.example.test2.LOGGED_IN_USER";
		
		SharedPreferences sharedPref = instance.getSharedPreferences(
			help,  Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("loggedIn", data);
		editor.commit();
	}
	
	/** The password as the login records keep it: a PBKDF2 hash with the record's salt (both Base64). */
	public static String hashPassword(String password, String salt){
		// Uses 10000 iterations and a 256-bit output. Both the salt decoding and the hash encoding
		// use NO_WRAP, so the 32-byte hash becomes 44 Base64 characters with no line breaks.
		try {
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), Base64.decode(salt, Base64.NO_WRAP), 10000, 256);
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			return Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// A missing algorithm or a bad key spec is rethrown unchecked, so callers need no
			// checked catch.
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Reads from the file of the current `username`, so switching users switches files. Returns
	 * null for a key never set.
	 */
	public static String getData(String key){
		String help = "com.example.test2.PREFERENCE_FILE_KEY_" + username;
		
		SharedPreferences sharedPref = instance.getSharedPreferences(
			help, Context.MODE_PRIVATE);
		
		String data = sharedPref.getString(key, null);
		
		return data;
	}
	
	/**
	 * Returns 0 for a key never set, which callers treat as unset; a stored 0 cannot be told apart
	 * from that.
	 */
	public static int getNumber(String key){
		String help = "com.example.test2.PREFERENCE_FILE_KEY_" + username;
		
		SharedPreferences sharedPref = instance.getSharedPreferences(
			help, Context.MODE_PRIVATE);
		
		int data = sharedPref.getInt(key, 0);
		
		return data;
	}
	
	/**
	 * The file is named after KEYSTORE_TIME_OPENED_APP rather than the username, so the value
	 * survives a change of user.
	 */
	public static String getTimeOpenedApp(){
		String help = "com.example.test2.PREFERENCE_FILE_KEY_" + KEYSTORE_TIME_OPENED_APP;
		
		SharedPreferences sharedPref = instance.getSharedPreferences(
			help, Context.MODE_PRIVATE);
		
		String data = sharedPref.getString(KEYSTORE_TIME_OPENED_APP, null);
		
		return data;
	}
	
	/**
	 * The value is the decimal text of a millisecond count, as written by onCreate.
	 */
	public static void setTimeOpenedApp(String longTime){
		String help = "com.example.test2.PREFERENCE_FILE_KEY_" + KEYSTORE_TIME_OPENED_APP;
		
		SharedPreferences sharedPref = instance.getSharedPreferences(
			help, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(KEYSTORE_TIME_OPENED_APP, longTime);
		editor.commit();
	}
	
	/**
	 * Every numeric save, including server data and counters, marks the own profile as changed
	 * before it writes.
	 */
	public static void saveNumberChange(String key, int data){
		try{
			LogInUserOwnProfileFragment.profileChanged = true;
		}catch (NullPointerException e){
			e.printStackTrace();
		}
		String help = "com.example.test2.PREFERENCE_FILE_KEY_" + username;
		
		SharedPreferences sharedPref = instance.getSharedPreferences(
			help,  Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(key, data);
		editor.commit();
	}
	
	/**
	 * Also marks the profile as changed. A null value removes the key, so getData returns null
	 * afterwards.
	 */
	public static void saveDataChange(String key, String data){
		try{
			LogInUserOwnProfileFragment.profileChanged = true;
		}catch (NullPointerException e){
			e.printStackTrace();
		}
		String help = "com.example.test2.PREFERENCE_FILE_KEY_" + username;
		
		SharedPreferences sharedPref = instance.getSharedPreferences(
			help,  Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(key, data);
		editor.commit();
	}
	
	
	/**
	 * Counts are kept per id in a file shared by all users; getNumberNotifications returns 0 for
	 * an id never saved.
	 */
	public static void saveNumberNotifications(String id, int data){
		String help = "com.example.test2.NOTIFICATIONS";
		
		SharedPreferences sharedPref = instance.getSharedPreferences(
			help,  Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(id, data);
		editor.commit();
	}
	
	public static int getNumberNotifications(String id){
		String help = "com.example.test2.NOTIFICATIONS";
		
		SharedPreferences sharedPref = instance.getSharedPreferences(
			help, Context.MODE_PRIVATE);
		
		int data = sharedPref.getInt(id, 0);
		return data;
	}
	
	/**
	 * Replaces the shared builder, so settings made on the previous one are no longer carried
	 * forward.
	 */
	public static void createNewNotificationBuilder(){
		mBuilder = new NotificationCompat.Builder(instance);
	}
	
	public static String getUsername(){
		return username;
	}

	/**
	 * Changes which preference file getData, getNumber and the save methods use, but not the
	 * stored login.
	 */
	public static void setUsername(String username){
		NormerioApplicationClass.username = username;
	}

	public static boolean isShowing_invitation_actively() {
		return showing_invitation_actively;
	}

	public static void setShowing_invitation_actively(
			boolean showing_invitation_actively) {
		NormerioApplicationClass.showing_invitation_actively = showing_invitation_actively;
	}

	public static Context getInstance(){
		return instance;
	}

	/**
	 * Reads, adds and writes back: a stored 5 with a change of -2 saves 3, and an unset count
	 * starts from 0. Because it goes through saveNumberChange, it also marks the profile as
	 * changed.
	 */
	public static void updateLikes(int change){
		saveNumberChange(LIKES, getNumber(LIKES) + change);
	}
}
