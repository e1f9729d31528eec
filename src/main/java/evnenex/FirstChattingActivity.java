/*
 * Sets up one three-minute chat in onCreate, then lets the main-looper clock, incoming pushes and
 * profile callbacks drive it through static methods. onCreate must run before any static entry
 * point, because addMessageToLayout, unlockHint, showQuestion and the rest read the views, the
 * partner and the context it stores in static fields. Outgoing messages, likes and the leave
 * notice are pushes on the channel named after the partner's remote id; incoming messages are
 * shown and stored through addMessageToLayout. When the clock reaches the end, timeIsOver closes
 * the input and adds the picture fragment, while pictureNormal is filled in the background by
 * loadPartnerPicture or stays null.
 */
package evnenex;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import normerio.app.dating.R;

import zalritec.NormerioApplicationClass;

import melnotra.ContextForChatinvitationFragment;
import melnotra.DatabaseAdapter;
import melnotra.Hint;
import melnotra.InfoMessage;
import melnotra.InformationHintProcessor;
import melnotra.User;

import solvelix.FirstChattingPartnerPictureFragment;

import com.parse.FunctionCallback;
import com.parse.GetDataCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParsePush;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first chat: 3 minutes with a partner one cannot see. Messages go both ways as
 * com.example.USER_ONLINE pushes; the clock hands the elapsed seconds to InformationHintProcessor,
 * which unlocks the partner's age, appearance hints and quiz questions; when the time is up the
 * partner's picture shows and the partner stays saved (locked) for the words-count chat.
 * As in LogInUserChattingFragment the state is static, so the push handlers reach it.
 */
public class FirstChattingActivity extends Activity implements View.OnClickListener {
	/**
	 * Set anew in each onCreate from the intent extras; the hint builders read its profile getters
	 * and its remote id.
	 */
	public static User partner;
	/**
	 * hintArray holds the appearance hints in the same order as the views in viewAnimatorHints, so
	 * an index in one is the child index in the other; infoArray holds the answers the quiz asks
	 * about.
	 */
	public static ArrayList<Hint> hintArray = new ArrayList<Hint>();
	public static ArrayList<Hint> infoArray = new ArrayList<Hint>();
	/**
	 * Stays null until the background download in loadPartnerPicture decodes an image; reset to
	 * null in each onCreate.
	 */
	public static Bitmap pictureNormal;

	/**
	 * The instance last created or resumed; the static methods inflate views and read strings
	 * through it, and closeChat finishes it.
	 */
	public static Context context;

	/**
	 * The action the chat-invitation notification opens this activity with.
	 */
	private static final String ACTION_OPEN_FIRST_CHATTING_ACTIVITY = "action_open_first_chatting_activity";
	/**
	 * Total chat length: showTime counts down from it, and clockTick stops reposting once
	 * time_in_sec reaches it.
	 */
	private static final int CHAT_TIME_IN_SEC = 180;

	static String username;
	static String conversation_id;
	static LinearLayout container;
	static ScrollView scroll;
	static TextView textViewName;
	static TextView textViewTime;
	static ViewAnimator viewAnimatorHints;
	static LinearLayout containerQuizObject;
	static LinearLayout containerAnswerObjects;
	static DatabaseAdapter database_adapter;
	/**
	 * Seconds elapsed, from 0 to CHAT_TIME_IN_SEC, raised only by clockTick.
	 */
	static int time_in_sec;
	/**
	 * Uptime in milliseconds when the clock started; tick n is always scheduled at clockStart +
	 * n*1000, not relative to the previous tick.
	 */
	static long clockStart;
	/**
	 * Set only by timeIsOver and reset by startClock; onBackPressed uses it to decide whether to
	 * ask before leaving.
	 */
	static boolean timeOver;

	DrawerLayout drawerLayout;
	View sideMenu;
	EditText editText;
	ImageButton buttonSend;
	ImageButton buttonLike;
	Handler clockHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		// Opened from the invitation notification: the invitation is shown to be accepted first,
		// with the notification's extras; accepting then opens the chat.
		if (ACTION_OPEN_FIRST_CHATTING_ACTIVITY.equals(intent.getAction())) {
			Intent invitation = new Intent(this, ContextForChatinvitationFragment.class);
			invitation.putExtras(intent);
			startActivity(invitation);
			// finish and return come before any static field is touched, so the static chat state
			// stays exactly as it was.
			finish();
			return;
		}

		// Set before anything else, since the static helpers called below inflate views and read
		// strings through it.
		context = this;
		NormerioApplicationClass.saveActiveActivity(NormerioApplicationClass.FIRST_CHATTING_ACTIVITY);

		username = intent.getStringExtra("username");
		partner = new User(intent.getStringExtra("remote_id_partner"), intent.getStringExtra("private_name"),
				intent.getStringExtra("age"), username);
		// The same key WordsCountChattingActivity loads the conversation with, e.g. "u1_p7" for
		// username u1 and partner p7, so these messages carry over into that chat.
		conversation_id = username + "_" + partner.getRemote_id();
		// Cleared now because the profile arrives later in the background; until then unlockHint
		// returns false and showQuestion returns without a quiz.
		hintArray.clear();
		infoArray.clear();
		pictureNormal = null;
		// Kept static for addMessageToLayout, which saves every new message through it.
		database_adapter = new DatabaseAdapter(this);

		setContentView(R.layout.activity_chatting_first);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_chatting);
		sideMenu = findViewById(R.id.list_slidermenu2);
		container = (LinearLayout) findViewById(R.id.messageContainer);
		scroll = (ScrollView) findViewById(R.id.scrollView1);
		textViewName = (TextView) findViewById(R.id.textView_name);
		textViewTime = (TextView) findViewById(R.id.textView_time);
		viewAnimatorHints = (ViewAnimator) findViewById(R.id.viewAnimator_AppearanceHints);
		containerQuizObject = (LinearLayout) findViewById(R.id.container_Quiz_Object);
		containerAnswerObjects = (LinearLayout) findViewById(R.id.container_Answer_Objects);
		editText = (EditText) findViewById(R.id.messageText);
		buttonSend = (ImageButton) findViewById(R.id.buttonSend);
		buttonLike = (ImageButton) findViewById(R.id.buttonLike);
		// Both buttons route to onClick, which picks the action by view id.
		buttonSend.setOnClickListener(this);
		buttonLike.setOnClickListener(this);

		// the partner's name; the age follows after 15 seconds
		getActionBar().setTitle(partner.getPrivate_name());
		getActionBar().setDisplayHomeAsUpEnabled(true);
		textViewName.setText(partner.getPrivate_name());

		// the partner's whole profile: saves the partner (locked when new) and calls
		// fillHintAndInfoArray
		NormerioApplicationClass.getUserGeneralObject(partner.getRemote_id());
		// Started now, in the background, so it can finish while the three minutes run.
		loadPartnerPicture();

		// Last, after the views exist, since its first showTime writes to textViewTime at once.
		startClock();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Another instance may have replaced the static context meanwhile; resuming points it back
		// at this one.
		context = this;
		// The chat goes on behind a dialog or another window, so this is not cleared in onPause.
		NormerioApplicationClass.saveActiveActivity(NormerioApplicationClass.FIRST_CHATTING_ACTIVITY);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without removing the pending tick, the clock would keep firing on the main looper after
		// the activity is gone and timeIsOver would still run.
		if (clockHandler != null) {
			clockHandler.removeCallbacks(clockTick);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.chatting_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Home opens and closes the side menu with the partner's hints; the menu item leaves.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			if (drawerLayout.isDrawerOpen(sideMenu)) {
				drawerLayout.closeDrawer(sideMenu);
			}
			else {
				drawerLayout.openDrawer(sideMenu);
			}
			return true;
		case R.id.action_special:
			// Routed through onBackPressed, so leaving from the menu asks the same question as the
			// back key.
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * While the chat runs, leaving asks first; after the time is up the chat just closes.
	 */
	@Override
	public void onBackPressed() {
		if (timeOver) {
			// The default first pops the fragment back stack, where timeIsOver put the picture
			// fragment, so the first back removes the picture and the next one closes the chat.
			super.onBackPressed();
		}
		else {
			showLeaveDialog();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonSend:
			sendMessage();
			break;
		case R.id.buttonLike:
			likeWhatYouSaid();
			break;
		}
	}

	/**
	 * 
	 * 			THE CLOCK
	 * 
	 */

	/**
	 * Drops the hint lists of an earlier chat, then ticks once a second on the main looper. Each
	 * tick is due at a whole second from the start, so late ticks do not slow the clock down.
	 */
	private void startClock() {
		InformationHintProcessor.fillArrays();
		time_in_sec = 0;
		timeOver = false;
		// Shows 3:00 at once, a full second before the first tick.
		showTime();
		// The main looper, because every tick updates views.
		clockHandler = new Handler(Looper.getMainLooper());
		clockStart = SystemClock.uptimeMillis();
		// The first tick is due exactly one second after clockStart.
		clockHandler.postAtTime(clockTick, clockStart + 1000);
	}

	private final Runnable clockTick = new Runnable() {
		@Override
		public void run() {
			// Tick n raises time_in_sec to n, so the processor sees 1, 2, up to 180, each exactly
			// once.
			time_in_sec++;
			showTime();
			InformationHintProcessor.onTimeReceived(time_in_sec);
			if (time_in_sec < CHAT_TIME_IN_SEC) {
				// The next due time is absolute: after tick 5 it is clockStart + 6000, however
				// late tick 5 itself ran.
				clockHandler.postAtTime(this, clockStart + (time_in_sec + 1) * 1000L);
			}
			else {
				// Reached only on tick 180; nothing is reposted, so the clock ends here.
				timeIsOver();
			}
		}
	};

	private void showTime() {
		// Worked: at 65 s, left = 115, shown as 1:55; %02d pads single digits, so 175 s shows
		// 0:05.
		int left = CHAT_TIME_IN_SEC - time_in_sec;
		textViewTime.setText(getString(R.string.timer) + " " + (left / 60) + ":" + String.format(Locale.US, "%02d", left % 60));
	}

	/**
	 * The partner's picture shows; the two become friends on the server, and the partner stays
	 * saved as a locked partner for the words-count chat.
	 */
	private void timeIsOver() {
		// Set first, so back now closes the chat directly instead of opening the leave dialog.
		timeOver = true;
		// No more messages or likes once the time is up.
		editText.setEnabled(false);
		buttonSend.setEnabled(false);
		buttonLike.setEnabled(false);
		// The open-chat mark is cleared, as leaveChat and closeChat also do.
		NormerioApplicationClass.deleteUserHasChat();
		NormerioApplicationClass.addNewFriend(partner.getRemote_id());
		addInfoMessage(partner.getPrivate_name() + " " + getString(R.string.added_to_contacts), false);

		FirstChattingPartnerPictureFragment fragment = new FirstChattingPartnerPictureFragment();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
		transaction.addToBackStack(null);
		// the time may run out while the app is away (its state saved): the picture shows on return
		transaction.add(fragment, "FirstChattingPartnerPictureFragment");
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 
	 * 			LEAVING
	 * 
	 */

	private void showLeaveDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_first_chatting_leave);
		dialog.findViewById(R.id.buttonLeave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before leaveChat finishes the activity, so the dialog's window is not
				// left attached to a finished activity.
				dialog.dismiss();
				leaveChat();
			}
		});
		dialog.findViewById(R.id.buttonStay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Staying only closes the dialog; the clock has kept running meanwhile.
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Tells the partner (PushHandlerUserLeftChat closes the partner's chat) and closes this one.
	 */
	private void leaveChat() {
		JSONObject data = new JSONObject();
		try {
			data.put("action", "com.example.USER_LEFT_CHAT");
			data.put("sender", username);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		ParsePush push = new ParsePush();
		push.setChannel(partner.getRemote_id());
		push.setData(data);
		// Sent in the background, so finish below does not wait for delivery.
		push.sendInBackground();

		// Cleared here too, so no chat stays marked as open after leaving.
		NormerioApplicationClass.deleteUserHasChat();
		finish();
	}

	/**
	 * The partner left (PushHandlerUserLeftChat): the chat closes here too.
	 */
	public static void closeChat() {
		// Finishes whichever instance last set the static context in onCreate or onResume.
		NormerioApplicationClass.deleteUserHasChat();
		((Activity) context).finish();
	}

	/**
	 * 
	 * 			MESSAGES AND LIKES
	 * 
	 */

	private void sendMessage() {
		String text = editText.getText().toString();
		// Cleared before the blank check, so whitespace-only input is simply discarded.
		editText.setText("");
		// One timestamp for the shown row, the stored row and the push.
		Long fulltime = new Date().getTime();

		if (text.trim().length() != 0) {
			// Shown and stored locally first; the push goes out afterwards in the background, and
			// a failed delivery does not remove the row.
			addMessageToLayout(text, "out", "new", String.valueOf(fulltime));

			JSONObject data = new JSONObject();
			try {
				data.put("action", "com.example.USER_ONLINE");
				data.put("text", text);
				data.put("timestmp", String.valueOf(fulltime));
				data.put("sender", username);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			ParsePush push = new ParsePush();
			push.setChannel(partner.getRemote_id());
			push.setData(data);
			push.sendInBackground();
		}
	}

	/**
	 * PushHandlerUserLikesWhatYouSaid reads the sender's id from "username".
	 */
	private void likeWhatYouSaid() {
		JSONObject data = new JSONObject();
		try {
			data.put("action", "com.example.USER_LIKES_WHAT_YOU_SAID");
			data.put("username", username);
			data.put("private_name", NormerioApplicationClass.getData("private_name"));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		ParsePush push = new ParsePush();
		push.setChannel(partner.getRemote_id());
		push.setData(data);
		push.sendInBackground();

		// Only an info line, not stored as a message.
		addInfoMessage(getString(R.string.you_sent_a_like), false);
	}

	/**
	 * direction "out" or "in" picks the row; age "new" also stores the message under
	 * username_partner, where the words-count chat goes on. timestmp: epoch milliseconds.
	 */
	public static void addMessageToLayout(String text, String direction, String age, String timestmp) {
		// A new formatter on each call; times are 24-hour HH:mm.
		SimpleDateFormat uhrzeit = new SimpleDateFormat("HH:mm", Locale.GERMAN);
		String timePrint = uhrzeit.format(new Date(Long.parseLong(timestmp)));
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A direction other than "out" or "in" adds no row, but is still stored when age is "new".
		if (direction.equals("out")) {
			View addView = layoutInflater.inflate(R.layout.row_message_out, null);
			((TextView) addView.findViewById(R.id.messageOut)).setText(text);
			((TextView) addView.findViewById(R.id.time)).setText(timePrint);
			container.addView(addView);
		}
		if (direction.equals("in")) {
			View addView = layoutInflater.inflate(R.layout.row_message_in, null);
			((TextView) addView.findViewById(R.id.messageIn)).setText(text);
			((TextView) addView.findViewById(R.id.time)).setText(timePrint);
			container.addView(addView);
		}
		// Only "new" saves, so messages passed in with any other age are shown without being
		// stored again.
		if (age.equals("new")) {
			// A result below zero counts as a failed save; the row stays shown either way.
			if (database_adapter.saveMessage(partner.getRemote_id(), direction, text, conversation_id, timestmp) < 0) {
				InfoMessage.message(context, "Sorry. Couldn´t save Message");
			}
		}
		scrollDown();
	}

	/**
	 * An info line in the chat (not stored): the partner's ones on the left, the others centred.
	 */
	public static void addInfoMessage(String text, boolean fromPartner) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View addView = layoutInflater.inflate(R.layout.row_info_message, null);
		((TextView) addView.findViewById(R.id.messageInfo)).setText(text);
		if (fromPartner) {
			((LinearLayout) addView).setGravity(Gravity.START);
		}
		container.addView(addView);
		scrollDown();
	}

	private static void scrollDown() {
		// Posted, so the scroll runs after the new row is laid out; scrolling at once would stop
		// short of it.
		scroll.post(new Runnable() {
			@Override
			public void run() {
				scroll.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	/**
	 * 
	 * 			HINTS, AGE AND QUIZ
	 * 
	 */

	/**
	 * Builds the partner's hints (appearance) and infos (answers) from what the partner filled in,
	 * shows the hints locked in the side menu, and queues in InformationHintProcessor those that
	 * this user filled in too.
	 */
	public static void fillHintAndInfoArray() {
		// Cleared first, so another call rebuilds the lists rather than appending to them.
		hintArray.clear();
		infoArray.clear();
		// The order of these calls fixes the order of the views in viewAnimatorHints.
		addHint(hintArray, R.string.textView_eyecolor, "eyecolor", partner.getEyecolor());
		addHint(hintArray, R.string.textView_haircolor, "haircolor", partner.getHaircolor());
		addHint(hintArray, R.string.textView_hairlength, "hairlength", partner.getHairlength());
		addHint(hintArray, R.string.textView_height, "height", partner.getHeight());
		addHint(hintArray, R.string.textView_bodyart, "bodyart", partner.getBodyart());
		addHint(hintArray, R.string.textView_figure, "figure", partner.getFigure());
		addHint(hintArray, R.string.textView_dressing_style, "dressing_style", partner.getDressing_style());

		addHint(infoArray, R.string.describe_yourself, "own_description", partner.getOwn_description());
		addHint(infoArray, R.string.what_do_you_like, "own_likes", partner.getOwn_likes());
		addHint(infoArray, R.string.what_do_you_hate, "own_hates", partner.getOwn_hates());
		addHint(infoArray, R.string.what_makes_you_laugh, "makes_you_laugh", partner.getMakes_you_laugh());
		addHint(infoArray, R.string.whats_your_lifegoal, "life_goal", partner.getLife_goal());
		addHint(infoArray, R.string.extra_question1, "extra_question1", partner.getExtra_question1());
		addHint(infoArray, R.string.extra_question2, "extra_question2", partner.getExtra_question2());
		addHint(infoArray, R.string.extra_question3, "extra_question3", partner.getExtra_question3());
		addHint(infoArray, R.string.extra_question4, "extra_question4", partner.getExtra_question4());
		addHint(infoArray, R.string.extra_question5, "extra_question5", partner.getExtra_question5());
		addHint(infoArray, R.string.extra_question6, "extra_question6", partner.getExtra_question6());
		addHint(infoArray, R.string.extra_question7, "extra_question7", partner.getExtra_question7());
		addHint(infoArray, R.string.extra_question8, "extra_question8", partner.getExtra_question8());
		addHint(infoArray, R.string.extra_question9, "extra_question9", partner.getExtra_question9());
		addHint(infoArray, R.string.extra_question10, "extra_question10", partner.getExtra_question10());
		addHint(infoArray, R.string.extra_question11, "extra_question11", partner.getExtra_question11());
		addHint(infoArray, R.string.extra_question12, "extra_question12", partner.getExtra_question12());
		addHint(infoArray, R.string.extra_question13, "extra_question13", partner.getExtra_question13());
		addHint(infoArray, R.string.extra_question14, "extra_question14", partner.getExtra_question14());
		addHint(infoArray, R.string.extra_question15, "extra_question15", partner.getExtra_question15());

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Old views are removed so that child index i stays equal to hintArray index i, which
		// unlockHint relies on.
		viewAnimatorHints.removeAllViews();
		for (int i = 0; i < hintArray.size(); i++) {
			// Each view starts with only its header; unlockHint fills in the data later.
			View hintView = layoutInflater.inflate(R.layout.view_appearance_hint_object, null);
			((TextView) hintView.findViewById(R.id.textView_hint_header)).setText(hintArray.get(i).getHeader());
			hintView.findViewById(R.id.imageView_previous).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ViewAnimator wraps around, so previous on the first view shows the last one.
					viewAnimatorHints.showPrevious();
				}
			});
			hintView.findViewById(R.id.imageView_next).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewAnimatorHints.showNext();
				}
			});
			viewAnimatorHints.addView(hintView);
		}

		// Run again now that the arrays hold this partner's hints and answers.
		InformationHintProcessor.fillArrays();
	}

	private static void addHint(ArrayList<Hint> array, int header, String name, String data) {
		// E.g. an eyecolor of null, "" or "no Response" adds nothing, so unanswered fields are
		// never offered as hints.
		if (data != null && !data.equals("no Response") && !data.equals("")) {
			// Built locked (false), with the header string resolved now from resources.
			array.add(new Hint(false, context.getString(header), name, data, partner.getRemote_id()));
		}
	}

	/**
	 * Shows the partner's hint of that name in the side menu and tells it in the chat. False when
	 * the partner has no such hint.
	 */
	public static boolean unlockHint(String name) {
		// A linear search by name; the first match wins.
		for (int i = 0; i < hintArray.size(); i++) {
			Hint hint = hintArray.get(i);
			if (hint.getName().equals(name)) {
				// The same index as in hintArray, since fillHintAndInfoArray added one view per
				// hint in order.
				View hintView = viewAnimatorHints.getChildAt(i);
				((TextView) hintView.findViewById(R.id.textView_actual_hint_or_buy)).setText(hint.getData());
				// Turns the animator to the hint just revealed.
				viewAnimatorHints.setDisplayedChild(i);
				addInfoMessage(hint.getHeader() + ": " + hint.getData(), false);
				return true;
			}
		}
		return false;
	}

	public static void unlockAge() {
		// The name label gains the age, e.g. "X (27)" for an age of 27.
		textViewName.setText(partner.getPrivate_name() + " (" + partner.getAge() + ")");
		addInfoMessage(partner.getPrivate_name() + " " + context.getString(R.string.is) + " " + partner.getAge() + " "
				+ context.getString(R.string.years_old), false);
	}

	/**
	 * A quiz on one of the partner's answers (question: the field's name): the partner's answer
	 * among two answers of other users, in random order. The choice is told right or wrong, and
	 * the answer then stays in the side menu.
	 */
	public static void showQuestion(String question, String answers1, String answers2) {
		Hint info = null;
		// There is no break, so with duplicate names the last match is used.
		for (int i = 0; i < infoArray.size(); i++) {
			if (infoArray.get(i).getName().equals(question)) {
				info = infoArray.get(i);
			}
		}
		if (info == null) {
			// A question the partner did not answer gives no quiz and no message.
			return;
		}
		final Hint answer = info;
		final String header = partner.getPrivate_name() + ": " + answer.getHeader();

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View quizView = layoutInflater.inflate(R.layout.view_description_quiz_object, null);
		((TextView) quizView.findViewById(R.id.textView_QuestionHeader)).setText(header);

		List<String> choices = new ArrayList<String>();
		// Exactly three choices, matching the three buttons below; the shuffle decides which
		// button holds the real answer.
		choices.add(answer.getData());
		choices.add(answers1);
		choices.add(answers2);
		Collections.shuffle(choices);
		int[] buttons = { R.id.button_Choice1, R.id.button_Choice2, R.id.button_Choice3 };

		View.OnClickListener choose = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compared by text, so if another user's answer equals the partner's, that button
				// counts as right too.
				if (((Button) v).getText().toString().equals(answer.getData())) {
					addInfoMessage(context.getString(R.string.right_answer) + " " + answer.getData(), false);
				}
				else {
					addInfoMessage(context.getString(R.string.wrong_answer) + " " + answer.getData(), false);
				}
				// The quiz is answered once: its view is removed and an answer card takes its
				// place in the side menu.
				containerQuizObject.removeView(quizView);

				View answerView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.view_answer_quiz_object, null);
				((TextView) answerView.findViewById(R.id.textView_QuestionHeader)).setText(header);
				((TextView) answerView.findViewById(R.id.textView_QuestionAnswer)).setText(answer.getData());
				// Index 0 puts the newest answer on top.
				containerAnswerObjects.addView(answerView, 0);
			}
		};
		for (int i = 0; i < buttons.length; i++) {
			Button button = (Button) quizView.findViewById(buttons[i]);
			button.setText(choices.get(i));
			button.setOnClickListener(choose);
		}
		// Also at index 0, so the newest quiz comes first.
		containerQuizObject.addView(quizView, 0);
		addInfoMessage(context.getString(R.string.new_quiz), false);
	}

	/**
	 * The partner answered questions, but none that this user answered too: no quiz comes.
	 */
	public static void addInfoAboutQuiz() {
		addInfoMessage(context.getString(R.string.here_you_could_take_the_quiz), false);
	}

	/**
	 * The partner's uploaded picture, shown when the time is up.
	 */
	private static void loadPartnerPicture() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The cloud function looks the picture up by the partner's remote id.
		params.put("remote_id_partner", partner.getRemote_id());
		ParseCloud.callFunctionInBackground("getProfilePicture", params, new FunctionCallback<ParseObject>() {
			public void done(ParseObject result, ParseException e) {
				// Any error, no result or no picture field leaves pictureNormal null.
				if (e == null && result != null && result.get("picture") != null) {
					((ParseFile) result.get("picture")).getDataInBackground(new GetDataCallback() {
						public void done(byte[] pic, ParseException e) {
							if (e == null) {
								// decodeByteArray returns null for bytes it cannot decode, so
								// pictureNormal can stay null even after a download.
								pictureNormal = BitmapFactory.decodeByteArray(pic, 0, pic.length);
							}
						}
					});
				}
			}
		});
	}
}
