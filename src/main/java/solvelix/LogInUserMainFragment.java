/*
 * Runs the logged-in user's main screen: it shows likes and coins, puts a start button into a
 * container and, when the button is tapped, starts a partner search through a Parse cloud
 * function. A tap goes to a set-params method, which checks the profile data in the per-user
 * SharedPreferences file and sets the static flag searchingActively. It then starts a background
 * loading animation and builds a parameter map, waiting for a location fix first when a search
 * radius is stored. The cloud callback either opens a chat activity with a User built from the
 * returned object or reports what happened. The animation thread polls searchingActively, and
 * onPause or a failed long search clears it; animation frames are decoded once and kept in an
 * LruCache keyed by drawable id.
 */
package solvelix;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import normerio.app.dating.R;

import zalritec.NormerioApplicationClass;

import melnotra.InfoMessage;
import melnotra.User;

import evnenex.FirstChattingActivity;
import evnenex.LogInUserActivity;
import evnenex.WordsCountChattingActivity;

import com.parse.FunctionCallback;
import com.parse.LocationCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.Date;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Handles its own button clicks, so the start button's listener is this fragment and onClick tells
 * buttons apart by view id.
 */
public class LogInUserMainFragment extends Fragment implements View.OnClickListener {

    /**
     * These view fields are static, so they hold the views from the most recent onCreateView and
     * can be reached from the animation thread and from static code.
     */
    static TextView textView_Coins;
    static TextView textView_Likes;
    static ImageButton imageButtonStartChat;
    static ImageButton imageViewLoading;
    static RelativeLayout relativeLayoutLogInUserMain;
    static View addView;
    static LinearLayout containerImageButton;
    /**
     * Set true when a search starts and cleared by onPause or by an unsuccessful long search; the
     * animation thread keeps running only while it stays true.
     */
    public static boolean searchingActively = false;

    /**
     * Created in onCreate by setUpLruCache, so it exists before the button can be tapped; keys are
     * drawable resource ids written as strings.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    /**
     * Decodes one drawable off the UI thread and stores it in the cache under the same key
     * loadBitmap looks up. It has no onPostExecute, so it never updates the button itself; the
     * frame appears on a later animation pass that hits the cache.
     */
    public class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap>
    {
        Context context;
        public BitmapWorkerTask(Context mContext)
        {
            super();
            context = mContext;
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(Integer... params) {
            // Only params[0] is used, and it must be a drawable resource id.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), params[0]);
            addBitmapToMemoryCache(String.valueOf(params[0]), bitmap);
            return bitmap;
        }
    }

    /**
     * Filled in onResume from the logged-in user; it names the preference file that getData and
     * getNumber read and is sent as the searcher's username, so it must be set before any search
     * starts.
     */
    private static String username;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Reads the counter and writes it back one higher, for example 4 becomes 5, each time the
        // fragment is created.
        NormerioApplicationClass.saveNumberChange("times_app_opened", NormerioApplicationClass.getNumber("times_app_opened") + 1);
        // checks if there are search preferences which applied just for one search
        checkPreferences();
        // The cache has to exist before loadBitmap or the worker task touch mMemoryCache.
        setUpLruCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_log_in_user_main,
                container, false);

        textView_Coins = (TextView) rootView.findViewById(R.id.textView_Coins);
        textView_Likes = (TextView) rootView.findViewById(R.id.textView_Likes);
        relativeLayoutLogInUserMain = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_Background_LogInUserMain);


        // Inflated without a parent and then added to the container by hand, so the container's
        // layout rules place the button.
        addView = inflater.inflate(R.layout.image_button_looking_for_chat, null);
        imageButtonStartChat = (ImageButton)addView.findViewById(R.id.ImageButtonStartChat);
        // Container that contains all image buttons
        containerImageButton = (LinearLayout)rootView.findViewById(R.id.ContainerImageButton);
        // The button lives inside addView, so it shows only once addView has been added here.
        containerImageButton.addView(addView);

        imageButtonStartChat.setOnClickListener(this);

        // A stored value of 0 means the topics are not ready, and the topics screen opens at once
        // with the start button passed along.
        if(NormerioApplicationClass.getNumber("topics_ready")==0)
            LogInUserActivity.openTopicsFragment(imageButtonStartChat);

        // Without this call the framework never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        welcomeMessage();
        // Must run after the static text views above are assigned, because it writes into them.
        setLikesAndCoins();
        return rootView;
    }
    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Records under a fixed name that the main fragment is the one on screen.
        NormerioApplicationClass.saveActiveFragment("main_fragment");
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_fragment_actions, menu);
    }
    /**
     * Called from the animation thread, so every view change is posted to the button's UI thread.
     * On a cache hit the cached frame is shown. On a miss a fixed placeholder frame is shown and a
     * worker decodes the id into the cache, so later calls for that id hit.
     */
    public void loadBitmap(int resId, ImageButton mImageButton) {
        final String imageKey = String.valueOf(resId);

        final ImageButton imageButton = mImageButton;
        final Bitmap bitmap = getBitmapFromMemCache(imageKey);
        if (bitmap != null) {
            imageButton.post(new Runnable() {
                @Override
                public void run() {
                    imageButton.setImageBitmap(bitmap);
                }
            });
        } else {
            imageButton.post(new Runnable() {
                @Override
                public void run() {
                    imageButton.setImageResource(R.drawable.button_suche4);
                }
            });
            // A repeated miss for the same id while a decode is running starts another task;
            // addBitmapToMemoryCache keeps whichever result arrives first.
            BitmapWorkerTask task = new BitmapWorkerTask(getActivity());
            task.execute(resId);
        }
    }
    /**
     * Sizes the cache in kilobytes. For example, a 64 MB heap limit gives maxMemory 65536 KB and a
     * cacheSize of 8192 KB.
     */
    public void setUpLruCache()
    {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // sizeOf must use the same unit as cacheSize, kilobytes. A 200×200 ARGB_8888 bitmap is
        // 160000 bytes, which counts as 156 KB, so about 52 such frames fit in 8192 KB.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }
    /**
     * Stores only when the key is absent, so an entry already cached is never replaced by a later
     * decode of the same id.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * Returns null on a miss; a hit also marks the entry as most recently used, which protects it
     * from eviction.
     */
    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Builds the request for the short-chat search. Both profile checks run, so a user can see two
     * messages, and any failed check stops the search.
     */
    public void lookForChatSetParams()
    {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        Boolean incomplete_profile = false;

        // getNumber returns 0 for a missing key, so an age of 0 counts as not filled in.
        if(getData("lookinggender")==null || getData("private_name")==null || getData("intentions")==null || getData("gender")==null || getNumber("user_age")==0)
        {
            InfoMessage.message(getActivity(), getString(R.string.please_fill_out_profile));
            incomplete_profile=true;
        }
        // Either a Facebook id or a stored picture path is enough to pass this check.
        if(getData("facebook_id")==null && getData("picturepath")==null)
        {
            InfoMessage.message(getActivity(), getString(R.string.you_have_to_upload_picture));
            incomplete_profile=true;
        }

        // A tap while searchingActively is already true starts nothing, so there is at most one
        // search from this screen at a time.
        if(!incomplete_profile && !searchingActively && LogInUserActivity.checkInternetConnection())
        {
            // Set before any asynchronous work, so the animation loop started next sees it as true
            // and repeated taps are turned away.
            searchingActively=true;
            // Start loading-animation
            startLoadingAnimation();

            // Save info about that user looked for a chat in local storage
            NormerioApplicationClass.saveNumberChange("times_looked_for_chat", NormerioApplicationClass.getNumber("times_looked_for_chat")+1);
            // Send new packet to server
            NormerioApplicationClass.addStatisticInfoAboutUser();

            try {
                params.put("username", username);
                params.put("age", getNumber("user_age"));
                params.put("private_name", getData("private_name"));
                params.put("gender", getData("gender"));
                params.put("lookinggender", getData("lookinggender"));
                params.put("intentions", getData("intentions"));
                // Both limits must be nonzero to be sent; otherwise the defaults 18 and 100 go
                // out. For example, a stored min 25 with max 0 sends 18 to 100.
                if(getNumber("max_age")!=0 && getNumber("min_age")!=0)
                {
                    params.put("min_age", getNumber("min_age"));
                    params.put("max_age", getNumber("max_age"));
                } else
                {
                    params.put("min_age", 18);
                    params.put("max_age", 100);
                } if(getNumber("search_radius")==0)
                {
                    // A stored radius of 0 means no distance filter, so the call goes out at once
                    // without a location fix.
                    params.put("applyradius", "false");
                    params.put("radius", 0);
                    lookForChat(params);
                }
                else
                {
                    // The stored applyradius text is sent as it is, together with the stored
                    // radius.
                    params.put("applyradius", getData("applyradius"));
                    params.put("radius", getNumber("search_radius"));

                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                    criteria.setAltitudeRequired(false);
                    criteria.setBearingRequired(false);
                    criteria.setCostAllowed(true);
                    criteria.setPowerRequirement(Criteria.POWER_LOW);
                    // Waits up to 10000 ms for a fix. On success the location is added; on failure
                    // applyradius becomes "false" but the radius stays in the map. Either way
                    // lookForChat is called exactly once from this callback.
                    ParseGeoPoint.getCurrentLocationInBackground(10000, criteria, new LocationCallback() {
                        @Override
                        public void done(ParseGeoPoint location, ParseException e) {
                            if (e == null) {
                                params.put("location",location);
                                lookForChat(params);
                            } else {
                                System.out.println("LogInUserMainFragment getLocation, Could not get Location");
                                params.put("applyradius", "false");
                                lookForChat(params);
                                e.printStackTrace();
                            }
                        }
                    });
                }

            } catch(NullPointerException e){}
        }
    }

    /**
     * Tells the user the server is being scanned, asks the application to update the location,
     * then calls the short-chat cloud function; the result comes back on the callback.
     */
    public void lookForChat(final HashMap<String, Object> params)
    {
        showInfoMessage(getString(R.string.scanning_server));
        NormerioApplicationClass.updateLocation();

        ParseCloud.callFunctionInBackground("getUserLookingForChat", params, new FunctionCallback<ParseObject>() {

            public void done(ParseObject returnedUser, ParseException e) {
                // A returned object whose username is "defaultLookingForChatObject" counts as no
                // match, just like a null result.
                if (returnedUser != null && !returnedUser.get("username").equals("defaultLookingForChatObject")) {
                    Intent intent = new Intent(getActivity(), FirstChattingActivity.class);
                    intent.putExtra("username", username);
                    // Username, name and age go through String.valueOf, so a numeric age becomes
                    // text; all other fields are cast to String and must be strings or null on the
                    // server object.
                    User partner = new User(String.valueOf(returnedUser.get("username")), String.valueOf(returnedUser.get("private_name")), String.valueOf(returnedUser.get("age")) ,username);
                    partner.setFacebook_id((String) returnedUser.get("facebook_id"));

                    partner.setOwn_likes((String) returnedUser.get("own_likes"));
                    partner.setOwn_hates((String) returnedUser.get("own_hates"));
                    partner.setOwn_description((String) returnedUser.get("own_description"));
                    partner.setTopics((String) returnedUser.get("topics"));
                    partner.setLife_goal((String) returnedUser.get("life_goal"));
                    partner.setMakes_you_laugh((String) returnedUser.get("makes_you_laugh"));

                    // personality facts about partner
                    partner.setEyecolor((String) returnedUser.get("eyecolor"));
                    partner.setHaircolor((String) returnedUser.get("haircolor"));
                    partner.setGender((String) returnedUser.get("gender"));
                    partner.setHairlength((String) returnedUser.get("hairlength"));
                    partner.setFigure((String) returnedUser.get("figure"));
                    partner.setBodyart((String) returnedUser.get("bodyart"));
                    partner.setHeight((String) returnedUser.get("height"));
                    partner.setDressing_style((String) returnedUser.get("dressing_style"));

                    // extra questions
                    partner.setExtra_question1((String) returnedUser.get("extra_question1"));
                    partner.setExtra_question2((String) returnedUser.get("extra_question2"));
                    partner.setExtra_question3((String) returnedUser.get("extra_question3"));
                    partner.setExtra_question4((String) returnedUser.get("extra_question4"));
                    partner.setExtra_question5((String) returnedUser.get("extra_question5"));
                    partner.setExtra_question6((String) returnedUser.get("extra_question6"));
                    partner.setExtra_question7((String) returnedUser.get("extra_question7"));
                    partner.setExtra_question8((String) returnedUser.get("extra_question8"));
                    partner.setExtra_question9((String) returnedUser.get("extra_question9"));
                    partner.setExtra_question10((String) returnedUser.get("extra_question10"));
                    partner.setExtra_question11((String) returnedUser.get("extra_question11"));
                    partner.setExtra_question12((String) returnedUser.get("extra_question12"));
                    partner.setExtra_question13((String) returnedUser.get("extra_question13"));
                    partner.setExtra_question14((String) returnedUser.get("extra_question14"));
                    partner.setExtra_question15((String) returnedUser.get("extra_question15"));

                    // Passing the partner as an extra means User is Serializable or Parcelable;
                    // the chat activity gets both the searcher's username and the partner.
                    intent.putExtra("partner", partner);
                    startActivity(intent);
                } else if (searchingActively) {
                    System.out.println("erste else");

                    showInfoMessage(getString(R.string.invitation_sent_on_your_behalf));
                    NormerioApplicationClass.sendChatInvitation();
                }
            }
        });

    }

    /**
     * Same checks and parameters as the short-chat variant, plus the user's friends, and it ends
     * in lookForLongChat; onClick calls this one for the start button.
     */
    public void lookForLongChatSetParams()
    {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        Boolean incomplete_profile = false;

        if(getData("lookinggender")==null || getData("private_name")==null || getData("intentions")==null || getData("gender")==null || getNumber("user_age")==0)
        {
            InfoMessage.message(getActivity(), getString(R.string.please_fill_out_profile));
            incomplete_profile=true;
        }
        if(getData("facebook_id")==null && getData("picturepath")==null)
        {
            InfoMessage.message(getActivity(), getString(R.string.you_have_to_upload_picture));
            incomplete_profile=true;
        }

        // As in the short-chat variant, a second tap while a search runs starts nothing.
        if(!incomplete_profile && !searchingActively && LogInUserActivity.checkInternetConnection())
        {
            searchingActively=true;
            // Start loading-animation
            startLoadingAnimation();

            // Save info about that user looked for a chat in local storage
            NormerioApplicationClass.saveNumberChange("times_looked_for_chat", NormerioApplicationClass.getNumber("times_looked_for_chat")+1);
            // Send new packet to server
            NormerioApplicationClass.addStatisticInfoAboutUser();

            try {
                params.put("username", username);
                params.put("age", getNumber("user_age"));
                params.put("private_name", getData("private_name"));
                params.put("gender", getData("gender"));
                params.put("lookinggender", getData("lookinggender"));
                params.put("intentions", getData("intentions"));
                // Adds the user's friends from the application class to the request.
                params.put("friends", NormerioApplicationClass.getFriends());
                if(getNumber("max_age")!=0 && getNumber("min_age")!=0)
                {
                    params.put("min_age", getNumber("min_age"));
                    params.put("max_age", getNumber("max_age"));
                } else
                {
                    params.put("min_age", 18);
                    params.put("max_age", 100);
                } if(getNumber("search_radius")==0)
                {
                    params.put("applyradius", "false");
                    params.put("radius", 0);
                    lookForLongChat(params);
                }
                else
                {
                    params.put("applyradius", getData("applyradius"));
                    params.put("radius", getNumber("search_radius"));

                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                    criteria.setAltitudeRequired(false);
                    criteria.setBearingRequired(false);
                    criteria.setCostAllowed(true);
                    criteria.setPowerRequirement(Criteria.POWER_LOW);
                    // Same fallback as the short variant: without a fix applyradius becomes
                    // "false", and lookForLongChat is still called once.
                    ParseGeoPoint.getCurrentLocationInBackground(10000, criteria, new LocationCallback() {
                        @Override
                        public void done(ParseGeoPoint location, ParseException e) {
                            if (e == null) {
                                params.put("location",location);
                                lookForLongChat(params);
                            } else {
                                System.out.println("LogInUserMainFragment getLocation, Could not get Location");
                                params.put("applyradius", "false");
                                lookForLongChat(params);
                                e.printStackTrace();
                            }
                        }
                    });
                }

            } catch(NullPointerException e){}
        }
    }

    /**
     * Calls the long-chat cloud function and opens WordsCountChattingActivity on a match. Unlike
     * the short variant, it clears the search flag itself when no partner comes back.
     */
    public void lookForLongChat(final HashMap<String, Object> params)
    {
        showInfoMessage(getString(R.string.scanning_server));
        NormerioApplicationClass.updateLocation();

        ParseCloud.callFunctionInBackground("getUserLookingForLongChat", params, new FunctionCallback<ParseObject>() {

            public void done(ParseObject returnedUser, ParseException e) {
                // The same sentinel username as in the short search marks an empty result.
                if (returnedUser != null && !returnedUser.get("username").equals("defaultLookingForChatObject")) {
                    Intent intent = new Intent(getActivity(), WordsCountChattingActivity.class);
                    intent.putExtra("username", username);
                    User partner = new User(String.valueOf(returnedUser.get("username")), String.valueOf(returnedUser.get("private_name")), String.valueOf(returnedUser.get("age")) , username);
                    partner.setFacebook_id((String) returnedUser.get("facebook_id"));

                    partner.setOwn_likes((String) returnedUser.get("own_likes"));
                    partner.setOwn_hates((String) returnedUser.get("own_hates"));
                    partner.setOwn_description((String) returnedUser.get("own_description"));
                    partner.setTopics((String) returnedUser.get("topics"));
                    partner.setLife_goal((String) returnedUser.get("life_goal"));
                    partner.setMakes_you_laugh((String) returnedUser.get("makes_you_laugh"));

                    // personality facts about partner
                    partner.setEyecolor((String) returnedUser.get("eyecolor"));
                    partner.setHaircolor((String) returnedUser.get("haircolor"));
                    partner.setGender((String) returnedUser.get("gender"));
                    partner.setHairlength((String) returnedUser.get("hairlength"));
                    partner.setFigure((String) returnedUser.get("figure"));
                    partner.setBodyart((String) returnedUser.get("bodyart"));
                    partner.setHeight((String) returnedUser.get("height"));
                    partner.setDressing_style((String) returnedUser.get("dressing_style"));

                    // extra questions
                    partner.setExtra_question1((String) returnedUser.get("extra_question1"));
                    partner.setExtra_question2((String) returnedUser.get("extra_question2"));
                    partner.setExtra_question3((String) returnedUser.get("extra_question3"));
                    partner.setExtra_question4((String) returnedUser.get("extra_question4"));
                    partner.setExtra_question5((String) returnedUser.get("extra_question5"));
                    partner.setExtra_question6((String) returnedUser.get("extra_question6"));
                    partner.setExtra_question7((String) returnedUser.get("extra_question7"));
                    partner.setExtra_question8((String) returnedUser.get("extra_question8"));
                    partner.setExtra_question9((String) returnedUser.get("extra_question9"));
                    partner.setExtra_question10((String) returnedUser.get("extra_question10"));
                    partner.setExtra_question11((String) returnedUser.get("extra_question11"));
                    partner.setExtra_question12((String) returnedUser.get("extra_question12"));
                    partner.setExtra_question13((String) returnedUser.get("extra_question13"));
                    partner.setExtra_question14((String) returnedUser.get("extra_question14"));
                    partner.setExtra_question15((String) returnedUser.get("extra_question15"));

                    intent.putExtra("partner", partner);
                    startActivity(intent);
                } else {
                    // Clearing the flag ends the animation loop, which then restores the button,
                    // and lets the next tap start a new search.
                    searchingActively=false;
                    // A failed call is told as such, not as nobody found.
                    showInfoMessage(getString(e != null ? R.string.something_went_wrong : R.string.we_did_not_find_anybody_for_you));
                }
            }
        });

    }
    /*
     This methods checks if actions have to be taken because of search preferences which applied just for one search
     */
    private void checkPreferences()
    {
        // Each limited preference stores its deadline as epoch milliseconds in text form. Once a
        // full day has passed since that time, the preference returns to its default and the
        // deadline is removed.
        boolean somethingchanged = false;
        Date now = new Date();
        // If user has decided to limit search radius AND limit time
        if(NormerioApplicationClass.getData("use_age_radius_until")!=null) {
            // Date until which use search radius
            Date past = new Date(Long.parseLong(NormerioApplicationClass.getData("use_age_radius_until")));
            // Difference between int until which apply radius and today in days
            int daysPassed = Days.daysBetween(new DateTime(past), new DateTime(now)).getDays();
            // If date has passed, apply default settings
            if(daysPassed>=1)
            {
                // Whole days are counted from the stored time to now. For a deadline of Monday
                // 10:00, Tuesday 09:59 gives 0 and the limit stays, while Tuesday 10:00 gives 1
                // and the limit is reset to the 18–100 defaults that the search also uses.
                NormerioApplicationClass.saveNumberChange("min_age", 18);
                NormerioApplicationClass.saveNumberChange("max_age", 100);
                // Saving null removes the deadline, so a later start skips this check.
                NormerioApplicationClass.saveDataChange("use_age_radius_until", null);
                somethingchanged= true;
            }
        }
        if(NormerioApplicationClass.getData("use_distance_radius_until")!=null) {
            // Date until which use search radius
            Date past = new Date(Long.parseLong(NormerioApplicationClass.getData("use_distance_radius_until")));
            // Difference between int until which apply radius and today in days
            int daysPassed = Days.daysBetween(new DateTime(past), new DateTime(now)).getDays();
            // If date has passed, apply default settings
            if(daysPassed>=1)
            {
                // Only the switch is reset here; the stored search_radius value is kept.
                NormerioApplicationClass.saveDataChange("applyradius", "false");
                NormerioApplicationClass.saveDataChange("use_distance_radius_until", null);
                somethingchanged=true;
            }
        }

        // If both limits expired, a single general update covers both changes.
        if(somethingchanged)
            NormerioApplicationClass.updateUserGeneral();
    }
    /**
     * Checks only the four text fields, not age or picture, so it can show the start prompt even
     * when a tap would still be refused.
     */
    private void welcomeMessage() {

        Boolean incomplete_profile = false;

        if(NormerioApplicationClass.getData("lookinggender")==null || NormerioApplicationClass.getData("private_name")==null || NormerioApplicationClass.getData("intentions")==null || NormerioApplicationClass.getData("gender")==null)
            incomplete_profile=true;

        if(!incomplete_profile)
        {
            showInfoMessage(getString(R.string.why_dont_you_start1));
        } else {
            showInfoMessage(getString(R.string.fill_out_profile_and_start));
        }
    }
    /**
     * Static and built on the activity's static context, so cloud callbacks and other classes can
     * show messages without a reference to this fragment.
     */
    public static void showInfoMessage(String text) {
        InfoMessage.message(LogInUserActivity.context, text);
    }
    /**
     * Numbers come from the application's store and are shown as plain integers; the static text
     * views must already be set.
     */
    public void setLikesAndCoins()
    {
        textView_Likes.setText(String.valueOf(NormerioApplicationClass.getNumber("likes")));
        textView_Coins.setText(String.valueOf(NormerioApplicationClass.getNumber("coins")));
    }
    public void somethingWentWrong()
    {
        InfoMessage.message(getActivity(), getString(R.string.something_went_wrong));
    }
    // Profil aufrufen
    public void openProfile(View view) {

        // Starts the logged-in user's activity with the current username.
        Intent intent = new Intent(getActivity(), LogInUserActivity.class);
        intent.putExtra("username", username);
        startActivity(intent);
    }
    @Override
    public void onClick(View view) {
        // Only the start button is handled; clicks on any other view are ignored.
        switch (view.getId()) {
            case R.id.ImageButtonStartChat:
                lookForLongChatSetParams();
                break;

            default:
                break;
        }
    }
    /**
     * Runs the animation on a new thread so that Thread.sleep does not block the UI. Starting from
     * time 0, the steps go 0, 1, 2, 3, 4, 5, then 1 again. Steps 1–4 show a frame and steps 0 and
     * 5 change nothing, so each cycle is five 300 ms steps, 1.5 s in all, and the fourth frame
     * stays up for 600 ms.
     */
    public void startLoadingAnimation()
    {
        Runnable runnable = new Runnable() {
            int time=0;
            @Override
            public void run() {
                // The static flag is read on every pass; once onPause or a failed long search
                // clears it, the loop ends within about 300 ms.
                while(searchingActively)
                {
                    switch(time)
                    {
                        case 1:
                            loadBitmap(R.drawable.button_suche1, imageButtonStartChat);
                            break;
                        case 2:
                            loadBitmap(R.drawable.button_suche2, imageButtonStartChat);
                            break;
                        case 3:
                            loadBitmap(R.drawable.button_suche3, imageButtonStartChat);
                            break;
                        case 4:
                            loadBitmap(R.drawable.button_suche4, imageButtonStartChat);
                            break;
                        default:
                            break;
                    }
                    if(time==5)
                        time=0;
                    time++;

                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Posted to the UI thread because this code runs on the worker thread; it removes
                // the frame and restores the button's normal background.
                imageButtonStartChat.post(new Runnable() {
                    @Override
                    public void run() {
                        imageButtonStartChat.setImageBitmap(null);
                        imageButtonStartChat.setBackgroundResource(R.drawable.background_button_start);
                    }
                });
            }
        };
        // Each call starts a new thread; the guard in the set-params methods starts it only when
        // no search is active.
        Thread t = new Thread(runnable);
        t.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reread on every resume, so the preference file name and the request follow whoever is
        // logged in now.
        username = NormerioApplicationClass.getLoggedInUser("loggedIn");

        // Runs on every resume, so the prompt updates after the user edits the profile elsewhere.
        welcomeMessage();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a running search is reported to the application as stopped; the flag is then
        // cleared either way, which also ends the animation.
        if(searchingActively)
        {
            NormerioApplicationClass.stopLookingForChat();
        }
        searchingActively=false;

    }

    /**
     * Reads from the per-user preference file named by the fixed prefix plus username; a missing
     * key gives null, which the profile checks treat as not filled in.
     */
    public String getData(String key)
    {
        String preferencesName = "com.example.test2.PREFERENCE_FILE_KEY_" + username;
        SharedPreferences sharedPref = getActivity().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        String data = sharedPref.getString(key, null);
        return data;
    }
    /**
     * Uses the same per-user file; a missing key gives 0, so a stored 0 cannot be told apart from
     * a missing one, and callers treat 0 as unset.
     */
    public int getNumber(String key)
    {
        String preferencesName = "com.example.test2.PREFERENCE_FILE_KEY_" + username;

        Context context = getActivity();
        SharedPreferences sharedPref = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        int data = sharedPref.getInt(key, 0);
        return data;
    }
}
