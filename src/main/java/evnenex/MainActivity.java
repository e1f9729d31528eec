/*
 * Runs the sign-in screen. On start it goes straight to LogInUserActivity when a Parse user linked
 * to Facebook, or a stored logged-in name, already exists; otherwise it waits for a
 * username/password or a Facebook log-in. Password log-in reads the "userLogin" Parse class and
 * checks the password. Both log-in paths then meet in checkIfUserGeneralExists, which opens
 * LogInUserActivity or the invitation-code dialog. Static fields carry the user, context,
 * container and fragment manager into the callbacks and static helpers, so onCreate must run
 * first. Every failed attempt restarts the screen through removeProgressBar.
 */
package evnenex;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Debug;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import normerio.app.dating.R;

import zalritec.NormerioApplicationClass;

import melnotra.InfoMessage;
import melnotra.PushHandler;

import solvelix.CheckInvitationCodeFragment;
import solvelix.NoInternetConnectionFragment;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.parse.FindCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.PushService;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private EditText editText_Username;
    private EditText editText_Password;
    private Button buttonFacebookLogin;
    /**
     * Static so that startTutorialActivity and the background callbacks can read it. onCreate sets
     * it to null. loginUser or the Facebook log-in callback fill it, and every later step reads
     * this field, not a parameter.
     */
    private static String username;
    /**
     * Raw text from the password field, kept only until the checkLogIn callback compares it;
     * unlike the username it is not trimmed or lowercased.
     */
    private static String password;
    /**
     * The most recently created instance. The static helpers use it to finish, restart or start
     * activities, so it is null until the first onCreate.
     */
    private static Context context;
    /**
     * Holds the form views. setProgressBar and removeProgressBar clear it with removeAllViews.
     */
    private static RelativeLayout containerMainActivity;
    private ProgressBar progressBarLoggingIn;
    /**
     * Stops loginUser from starting a second password check while one is pending. Every outcome of
     * checkLogIn and checkIfUserGeneralExists sets it back to false.
     */
    private boolean logInInProcess;
    /**
     * Filled only in makeMeRequest from the Facebook gender; stays null when no profile with a
     * gender was read.
     */
    private String gender_registering;
    /**
     * Static so the static dialog helpers can begin fragment transactions without an instance.
     */
    static FragmentManager fragmanager;

    /**
     * Read by isOnline. It is null before the first onCreate, so isOnline and
     * checkInternetConnection depend on onCreate having run.
     */
    static ConnectivityManager connectivity_manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        // The static fields are reset here, before the automatic log-in branch below, because
        // startActivity and the helpers read them.
        username = null;
        context = this;
        logInInProcess = false;
        fragmanager = getFragmentManager();

        connectivity_manager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        editText_Password = (EditText) this.findViewById(R.id.edit_password1);
        editText_Username = (EditText) this.findViewById(R.id.edit_username1);
        containerMainActivity = (RelativeLayout) this
                .findViewById(R.id.containerMainActivity);
        // Created here but shown only when setProgressBar swaps it into the container.
        progressBarLoggingIn = new ProgressBar(this);

        NormerioApplicationClass.saveActiveActivity("MainActivity");

        // Styles the plain button like the Facebook SDK's login view, using that SDK's icon and
        // padding resources.
        buttonFacebookLogin = (Button) this
                .findViewById(R.id.button_facebook_login);
        buttonFacebookLogin.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.com_facebook_inverse_icon, 0, 0, 0);
        buttonFacebookLogin.setCompoundDrawablePadding(getResources()
                .getDimensionPixelSize(
                        R.dimen.com_facebook_loginview_compound_drawable_padding));
        buttonFacebookLogin.setPadding(
                getResources().getDimensionPixelSize(
                        R.dimen.com_facebook_loginview_padding_left),
                getResources().getDimensionPixelSize(
                        R.dimen.com_facebook_loginview_padding_top),
                getResources().getDimensionPixelSize(
                        R.dimen.com_facebook_loginview_padding_right),
                getResources().getDimensionPixelSize(
                        R.dimen.com_facebook_loginview_padding_bottom));

        // Order of automatic log-in: a Parse user linked to Facebook comes first, then a name
        // stored through getLoggedInUser("loggedIn"). In both cases startActivity finishes this
        // activity, so the form is never used.
        ParseUser currentUser = ParseUser.getCurrentUser();
        if ((currentUser != null) && ParseFacebookUtils.isLinked(currentUser)) {
            username = currentUser.getUsername();
            startActivity();
        } else {
            // A non-null, non-empty value counts as a stored logged-in name.
            if (NormerioApplicationClass.getLoggedInUser("loggedIn") != null
                    && !NormerioApplicationClass.getLoggedInUser("loggedIn")
                    .equals("")) {
                username = NormerioApplicationClass.getLoggedInUser("loggedIn");
                startActivity();
            } else {
                // Reached only when no automatic log-in happened and the form stays on screen.
                editText_Password.setTypeface(Typeface.DEFAULT);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the Facebook sign-in result to ParseFacebookUtils; the LogInCallback in
        // logInWithFacebook is reached only through this.
        ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
    }

    /**
     * Takes a View so the layout can wire it as a click handler. When offline it only shows the
     * no-connection dialog.
     */
    public void registerUser(View view) {

        if (checkInternetConnection()) {
            Intent intent = new Intent(this, RegisterUserActivity.class);
            this.startActivity(intent);
        }
    }

    /**
     * Looks up the entered name in "userLogin" in the background. The callback handles the
     * outcomes: query error, unknown name, wrong password, or a match that goes on to
     * checkIfUserGeneralExists.
     */
    public void checkLogIn(String username) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("userLogin");
        query.whereEqualTo("username", username);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> results, ParseException e) {
                // The query itself failed, so neither a wrong name nor a wrong password is
                // reported.
                if (e != null) {
                    logInFailed();
                    return;
                }
                Iterator<ParseObject> itr = results.iterator();
                // Only the first matching row is checked; any further rows with the same name are
                // ignored.
                if (itr.hasNext()) {
                    ParseObject login = itr.next();
                    String passwordServer = login.getString("password");
                    String salt = login.getString("salt");
                    // a login saved before passwords were hashed has no salt
                    if (passwordServer.equals(salt == null ? password : NormerioApplicationClass.hashPassword(password, salt))) {


                        // A different name is still stored. Its push channel is unsubscribed and
                        // the Parse user logged out before the new user goes on.
                        if (NormerioApplicationClass.getLoggedInUser("loggedIn") != null && !NormerioApplicationClass.getLoggedInUser("loggedIn").equals("")) {
                            // A different user is already logged in - let's log him/her out!
                            PushService.unsubscribe(context, NormerioApplicationClass.getLoggedInUser("loggedIn"));
                            ParseUser.logOut();
                        }

                        checkIfUserGeneralExists();
                    } else {
                        // Clears the flag before removeProgressBar restarts the screen, so a new
                        // attempt is accepted.
                        logInInProcess = false;
                        removeProgressBar();
                        wrongPassword();
                    }
                } else {
                    logInInProcess = false;
                    removeProgressBar();
                    userNameDoesNotExist();
                }
            }
        });
    }


    /**
     * Shared end of both log-in paths, using the static username. A "userGeneral" row means the
     * profile is complete. With no row, a new profile is started: from Facebook data if a Facebook
     * session is open, otherwise straight into the invitation-code dialog.
     */
    public void checkIfUserGeneralExists() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("userGeneral");
        query.whereEqualTo("username", username);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> results, ParseException e) {
                if (e != null) {
                    logInFailed();
                    return;
                }
                Iterator<ParseObject> itr = results.iterator();
                if (itr.hasNext()) {
                    System.out.println("User General exists: download data and start Main Activity");
                    logInInProcess = false;
                    // Stores the name before the download and the jump to LogInUserActivity, so
                    // the next onCreate logs in automatically.
                    NormerioApplicationClass.saveLoggedInUser(username);
                    NormerioApplicationClass.setUsername(username);
                    NormerioApplicationClass.downloadOwnUserGeneral();
                    startActivity();
                } else {
                    System.out.println("User General does not exist: start Tutorial Activity");
                    // No profile yet. An open Facebook session means the data comes from Facebook
                    // through makeMeRequest; otherwise the gender comes from getData("gender").
                    Session session = ParseFacebookUtils.getSession();
                    if (session != null && session.isOpened()) {
                        makeMeRequest();
                    } else {
                        NormerioApplicationClass.setUsername(username);
                        openCheckInvitationCodeFragment(NormerioApplicationClass.getData("gender"));
                    }
                    // The progress bar stays on screen here, because the dialog or Graph request
                    // takes over; only the flag is cleared.
                    logInInProcess = false;
                }
            }
        });
    }

    private void saveLoggedInUser() {
        NormerioApplicationClass.saveLoggedInUser(username);
        NormerioApplicationClass.setUsername(username);
        PushService.subscribe(this, username, PushHandler.class);

        Intent intent = new Intent(this, LogInUserActivity.class);
        intent.putExtra("username", username);
    }

    /**
     * A no-argument overload next to Activity.startActivity(Intent). It stores the name,
     * subscribes the push channel named after it, and opens LogInUserActivity with the name as the
     * "username" extra.
     */
    public void startActivity() {
        System.out.println("MainActivity: username: " + username);
        try {
            NormerioApplicationClass.saveLoggedInUser(username);
            NormerioApplicationClass.setUsername(username);
            PushService.subscribe(this, username, PushHandler.class);

            Intent intent = new Intent(this, LogInUserActivity.class);
            intent.putExtra("username", username);

            this.startActivity(intent);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            InfoMessage.message(this, "" + "Seems like you were not logged in correctly. Please try to log in again.");
        }
        finish();
    }

    public void userNameDoesNotExist() {
        InfoMessage.message(this, getString(R.string.username_doesnt_exist));
    }

    public void wrongPassword() {
        InfoMessage.message(this, getString(R.string.wrong_password));
    }

    /** The server could not be asked: the log-in screen comes back to try again. */
    private void logInFailed() {
        // Cleared first so that the restarted screen accepts a new attempt.
        logInInProcess = false;
        InfoMessage.message(this, getString(R.string.something_went_wrong));
        removeProgressBar();
    }

    /**
     * Click handler. It runs only when online and no attempt is pending. The name is trimmed and
     * lowercased: "  User1 " becomes "user1", and that value is both queried and later stored.
     */
    public void loginUser(View view) {

        if (checkInternetConnection() && !logInInProcess) {
            setProgressBar();
            logInInProcess = true;
            username = editText_Username.getText().toString().trim();
            username = username.toLowerCase();
            password = editText_Password.getText().toString();
            checkLogIn(username);
        }
    }

    /**
     * Static, so it relies on context and username having been set by an earlier onCreate and
     * log-in. It stores the name and subscribes to push like startActivity, but opens
     * TutorialActivity and does not finish anything.
     */
    public static void startTutorialActivity() {
        System.out.println("MainActivity: username: " + username);

        NormerioApplicationClass.saveLoggedInUser(username);
        NormerioApplicationClass.setUsername(username);
        PushService.subscribe(context, username, PushHandler.class);

        Intent intent = new Intent(context, TutorialActivity.class);
        context.startActivity(intent);
    }

    /**
     * Removing all child views hides the form while the request runs.
     */
    private void setProgressBar() {
        containerMainActivity.removeAllViews();
        containerMainActivity.addView(progressBarLoggingIn);
    }

    /**
     * Does more than remove the bar. It finishes the current instance and starts it again with the
     * same intent, so onCreate resets username and the flag and shows a fresh form, or logs in
     * automatically if a name is stored.
     */
    public static void removeProgressBar() {
        containerMainActivity.removeAllViews();
        ((Activity) context).finish();
        context.startActivity(((Activity) context).getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.stopMethodTracing();
    }

    /**
     * Fetches the Facebook "me" profile. It saves first name, Facebook id, gender and a computed
     * age, then opens the invitation-code dialog with the gender. The age is saved as the
     * "user_age" number.
     */
    private void makeMeRequest() {
        Request request = Request.newMeRequest(ParseFacebookUtils.getSession(),
                new Request.GraphUserCallback() {
                    @Override
                    public void onCompleted(GraphUser user, Response response) {
                        if (user != null) {
                            // Used as a staging map. A missing key makes get throw JSONException,
                            // and the catch below skips every later step.
                            JSONObject userProfile = new JSONObject();
                            try {
                                userProfile.put("private_name",
                                        user.getFirstName());

                                userProfile.put("facebook_id", user.getId());
                                if (user.getProperty("gender") != null) {
                                    userProfile.put("gender", (String) user.getProperty("gender"));
                                }
                                if (user.getBirthday() != null) {
                                    userProfile.put("birthday", user.getBirthday());
                                }
                                NormerioApplicationClass.setUsername(username);
                                // With no gender property this get throws, so none of the saves
                                // below run and gender_registering keeps its earlier value (null
                                // at first).
                                gender_registering = String.valueOf(userProfile.get("gender"));
                                NormerioApplicationClass.saveNumberChange("number_gender_changes", 1);
                                NormerioApplicationClass.saveDataChange("gender", String.valueOf(userProfile.get("gender")));
                                NormerioApplicationClass.saveDataChange("private_name", String.valueOf(userProfile.get("private_name")));
                                NormerioApplicationClass.saveDataChange("facebook_id", String.valueOf(userProfile.get("facebook_id")));

                                // Birthday in the format MM/dd/yyyy
                                String birthday = (String) userProfile.get("birthday");
                                // Fixed positions in MM/dd/yyyy: characters 3–4 are the day, 0–1
                                // the month, 6–9 the year, e.g. "07/15/…" gives day 15 and month
                                // 7.
                                int dayBirth = Integer.valueOf(birthday.substring(3, 5));
                                int monthBirth = Integer.valueOf(birthday.substring(0, 2));
                                int yearBirth = Integer.valueOf(birthday.substring(6, 10));


                                Calendar c = Calendar.getInstance();
                                int day = c.get(Calendar.DAY_OF_MONTH);
                                // Calendar months are zero-based, the birthday month is not
                                int month = c.get(Calendar.MONTH) + 1;
                                int year = c.get(Calendar.YEAR);
                                // Age is year difference minus one until the birthday is reached.
                                // With birth month 7 and day 15: today month 8 gives year −
                                // yearBirth, month 7 day 10 gives year − 1 − yearBirth, month 7
                                // day 15 gives year − yearBirth.
                                if (month > monthBirth) {
                                    NormerioApplicationClass.saveNumberChange("user_age", year - yearBirth);
                                } else if (month == monthBirth) {
                                    if (day >= dayBirth) { // birthday already reached this month
                                        NormerioApplicationClass.saveNumberChange("user_age", year - yearBirth);
                                    } else { // birthday still to come this month
                                        NormerioApplicationClass.saveNumberChange("user_age", year - 1 - yearBirth);
                                    }
                                } else {
                                    NormerioApplicationClass.saveNumberChange("user_age", year - 1 - yearBirth);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                System.out
                                        .println("MainActivity: Error parsing returned user data.");
                            } catch (NullPointerException nlpointer) {
                                nlpointer.printStackTrace();
                                System.out.println("MainActivity: OnCompleted: NullPointerException");
                            }
                            // Runs even after a caught exception, so the dialog opens with
                            // whatever gender was read, possibly null.
                            openCheckInvitationCodeFragment(gender_registering);
                        } else if (response.getError() != null) {
                            InfoMessage.message(context, getString(R.string.we_could_not_connect_to_your_facebook));
                            removeProgressBar();
                        }
                    }
                });
        request.executeAsync();
    }

    /**
     * Click handler. Shows the progress bar and hands log-in to ParseFacebookUtils, whose result
     * comes back through onActivityResult. The callback then continues in
     * checkIfUserGeneralExists.
     */
    public void logInWithFacebook(View view) {
        if (checkInternetConnection()) {

            setProgressBar();
            logInInProcess = true;

            List<String> permissions = Arrays.asList("public_profile",
                    "user_friends", "email");

            // Log in with Facebook and automatically sign up if necessary
            ParseFacebookUtils.logIn(permissions, this, new LogInCallback() {
                @Override
                public void done(ParseUser user, ParseException err) {
                    // A null user is handled as a cancelled log-in: flag cleared and screen
                    // restarted.
                    if (user == null) {
                        System.out
                                .println("Uh oh. The user cancelled the Facebook login.");
                        logInInProcess = false;
                        removeProgressBar();
                    } else if (user.isNew()) {

                        // Only the old push channel is unsubscribed here; unlike checkLogIn there
                        // is no ParseUser.logOut, since the Facebook log-in already supplies the
                        // current user.
                        if (NormerioApplicationClass.getLoggedInUser("loggedIn") != null && !NormerioApplicationClass.getLoggedInUser("loggedIn").equals("")) {
                            PushService.unsubscribe(context, NormerioApplicationClass.getLoggedInUser("loggedIn"));
                        }

                        username = user.getString("username");
                        System.out
                                .println("User signed up and logged in through Facebook!");

                        checkIfUserGeneralExists();

                    } else {

                        if (NormerioApplicationClass.getLoggedInUser("loggedIn") != null && !NormerioApplicationClass.getLoggedInUser("loggedIn").equals("")) {
                            PushService.unsubscribe(context, NormerioApplicationClass.getLoggedInUser("loggedIn"));
                        }

                        username = user.getString("username");
                        System.out.println("User logged in through Facebook!");

                        checkIfUserGeneralExists();

                    }
                }

            });
        }
    }

    /**
     * A network that is still connecting counts as online. With no active network,
     * getActiveNetworkInfo gives null and the result is false.
     */
    public static boolean isOnline() {
        NetworkInfo netInfo = connectivity_manager
                .getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * opens check invitation code fragment, where user gets checked if
     * invitationcode is allowed to be used
     */
    private static void openCheckInvitationCodeFragment(String gender_registered) {
        CheckInvitationCodeFragment frag = new CheckInvitationCodeFragment();
        FragmentTransaction transaction = fragmanager.beginTransaction();
        transaction.setCustomAnimations(android.R.animator.fade_in,
                android.R.animator.fade_out);
        transaction.addToBackStack(null);
        Bundle bundle = new Bundle();
        bundle.putString("gender", gender_registered);
        frag.setArguments(bundle);
        frag.show(transaction, "CheckInvitationCodeFragment");
    }

    // if not online, show a popup
    public static boolean checkInternetConnection() {
        // Callers go on only when this returns true; the offline branch shows the dialog and then
        // falls through to return false.
        if (isOnline()) {
            return true;
        } else {
            NoInternetConnectionFragment frag = new NoInternetConnectionFragment();
            FragmentTransaction transaction = fragmanager
                    .beginTransaction();
            transaction.setCustomAnimations(android.R.animator.fade_in,
                    android.R.animator.fade_out);
            transaction.addToBackStack(null);
            frag.show(transaction, "NoInternetConnectionFragment");
        }
        return false;
    }
}
