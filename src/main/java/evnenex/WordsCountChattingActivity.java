/*
 * Opens a chat that goes on from the first chat: onCreate picks the partner, replays the stored
 * conversation without counting it, and asks getUserGeneralObject for the profile, which leads to
 * fillHintAndInfoArray. Every new message, sent or received, passes through addMessageToLayout,
 * which saves it, adds its words and one message to per-partner counters and calls updateProgress.
 * updateProgress turns those counters into a percentage stored per partner, feeds each newly
 * reached step to InformationHintProcessor and unlocks the partner at 100. As in the first chat,
 * the static methods need onCreate to have set context, container and partner first.
 */
package evnenex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import normerio.app.dating.R;

import zalritec.NormerioApplicationClass;

import melnotra.DatabaseAdapter;
import melnotra.Hint;
import melnotra.InfoMessage;
import melnotra.InformationHintProcessor;
import melnotra.Message;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat with a locked partner. Messages go both ways as in the saved chat; the words and messages
 * each side sends raise the progress (0 to 100), which unlocks the partner's hints one by one and
 * at 100 the partner, who then becomes a friend with a normal chat. Most state is static so the
 * push handlers, NormerioApplicationClass and InformationHintProcessor can reach it.
 */
public class WordsCountChattingActivity extends Activity implements View.OnClickListener {
	/**
	 * Resolved in onCreate from the intent or the database; its getters feed addHint.
	 */
	public static User partner;
	public static ArrayList<Hint> hintArray = new ArrayList<Hint>();
	public static ArrayList<Hint> infoArray = new ArrayList<Hint>();
	/**
	 * Null until the download in unlockPartner decodes an image; reset to null in each onCreate.
	 */
	public static Bitmap pictureNormal;

	/**
	 * The progress counts the words of the side that wrote fewer, plus WORDS_PER_MESSAGE for each
	 * message both sides sent; WORDS_TO_UNLOCK of them make 100.
	 */
	static final int WORDS_TO_UNLOCK = 250;
	/**
	 * Example: 80 words counted and 6 messages each way give (80 + 6*5) * 100 / 250 = 44.
	 */
	static final int WORDS_PER_MESSAGE = 5;

	/**
	 * The instance last created or resumed; every static helper inflates views and reads strings
	 * through it.
	 */
	static Context context;
	static String username;
	/**
	 * Always re-read from partner in onCreate, so it matches whichever source the partner came
	 * from.
	 */
	static String remote_id_partner;
	static LinearLayout container;
	static ScrollView scroll;
	static ImageView imageViewProgress;
	/**
	 * False from onCreate until fillHintAndInfoArray has built both lists.
	 */
	static boolean arraysFilled = false;
	EditText editText;
	ImageButton buttonSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		Intent intent = getIntent();

		username = intent.getStringExtra("username");
		if (username == null) {
			// A chat opened without this extra falls back to the logged-in user.
			username = NormerioApplicationClass.getLoggedInUser(NormerioApplicationClass.LOGGED_IN);
		}
		DatabaseAdapter database_adapter = new DatabaseAdapter(this);

		// From a long-chat match the partner comes whole; otherwise it is the saved partner, or
		// one made from the extras until getUserGeneralObject has brought the profile.
		partner = (User) intent.getSerializableExtra("partner");
		if (partner == null) {
			remote_id_partner = intent.getStringExtra("remote_id_partner");
			partner = database_adapter.getUser(remote_id_partner);
			if (partner == null) {
				partner = new User(remote_id_partner, intent.getStringExtra("private_name"), intent.getStringExtra("age"), username);
			}
		}
		remote_id_partner = partner.getRemote_id();

		// The hints of an earlier partner must not stay: getUserGeneralObject fills them anew.
		hintArray.clear();
		infoArray.clear();
		// Reset so that areArraysFilled reports false until this partner's lists are built.
		arraysFilled = false;
		pictureNormal = null;

		setContentView(R.layout.activity_chatting_count_words);
		setTitle(partner.getPrivate_name());
		editText = (EditText) findViewById(R.id.messageText);
		container = (LinearLayout) findViewById(R.id.messageContainer);
		scroll = (ScrollView) findViewById(R.id.scrollView1);
		imageViewProgress = (ImageView) findViewById(R.id.imageView_clip);
		buttonSend = (ImageButton) findViewById(R.id.buttonSend);
		buttonSend.setOnClickListener(this);
		// Shows the stored progress at once, before any message is counted; e.g. a stored 44 shows
		// paper_5.
		showProgress(NormerioApplicationClass.getNumber(NormerioApplicationClass.PROGRESS_STOPPER + remote_id_partner));

		// Remove the partner's message notification and its unread count
		try {
			int id = database_adapter.getId(remote_id_partner);
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
			NormerioApplicationClass.saveNumberNotifications(String.valueOf(id), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The same key the first chat saved under, so its messages appear here too.
		List<Message> conversation = database_adapter.getConversation(username + "_" + remote_id_partner);
		if (conversation != null) {
			Iterator<Message> itr = conversation.iterator();
			while (itr.hasNext()) {
				Message message = itr.next();
				// "old", so the replay neither saves the messages again nor counts their words a
				// second time.
				addMessageToLayout(message.getMessage_text(), message.getDirection(), "old", message.getTimestmp());
			}
		}

		// The answer reaches this activity only while it is the active one
		NormerioApplicationClass.saveActiveActivity(NormerioApplicationClass.WORDS_COUNT_CHATTING_ACTIVITY);
		// Requested last, after the layout and history exist, since its result rebuilds the hint
		// lists and calls updateProgress.
		NormerioApplicationClass.getUserGeneralObject(remote_id_partner);
	}

	@Override
	public void onResume() {
		super.onResume();
		context = this;
		NormerioApplicationClass.saveActiveActivity(NormerioApplicationClass.WORDS_COUNT_CHATTING_ACTIVITY);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cleared on pause, so showPartnerPicture shows nothing while another activity is in
		// front.
		NormerioApplicationClass.saveActiveActivity(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.buttonSend:
				sendMessage(v);
				break;
		}
	}

	public void sendMessage(View view) {
		String text = editText.getText().toString();
		editText.setText("");
		String timestmp = String.valueOf(new Date().getTime());

		if (text.trim().length() != 0) {
			// Shown, saved and counted before the push goes out.
			addMessageToLayout(text, "out", "new", timestmp);

			JSONObject data = new JSONObject();
			try {
				// USER_OFFLINE, where the first chat sends USER_ONLINE.
				data.put("action", "com.example.USER_OFFLINE");
				data.put("text", text);
				data.put("timestmp", timestmp);
				data.put("sender", username);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ParsePush push = new ParsePush();
			push.setChannel(remote_id_partner);
			push.setData(data);
			push.sendInBackground();
		}
	}

	public void likeWhatYouSaid(View v) {
		JSONObject data = new JSONObject();
		try {
			data.put("action", "com.example.USER_LIKES_WHAT_YOU_SAID");
			data.put("username", username);
			data.put("private_name", NormerioApplicationClass.getData(NormerioApplicationClass.PRIVATENAME));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ParsePush push = new ParsePush();
		push.setChannel(remote_id_partner);
		push.setData(data);
		push.sendInBackground();
		// Only an info line, neither stored nor counted.
		addInfoMessage(getString(R.string.you_sent_a_like), false);
	}

	/**
	 * direction "out" or "in" picks the row. age "new" also saves the message and counts its words
	 * for the progress; "old" only shows it. timestmp is epoch milliseconds.
	 */
	public static void addMessageToLayout(String text, String direction, String age, String timestmp) {
		Date past = new Date(Long.parseLong(timestmp));
		// As in the saved chat: time today, weekday within a week, else the date
		int days = Days.daysBetween(new LocalDate(past), new LocalDate(new Date())).getDays();
		// Example: 0 days gives "HH:mm", 3 days "EEEE HH:mm" (the weekday), 8 days the full date;
		// exactly 7 still shows the weekday.
		String format = days > 7 ? "dd MMMM yyyy HH:mm" : (days < 1 ? "HH:mm" : "EEEE HH:mm");
		// The two line breaks start the time text two lines down.
		String timePrint = "\n\n" + new SimpleDateFormat(format, Locale.GERMAN).format(past);

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View addView;
		if (direction.equals("out")) {
			addView = layoutInflater.inflate(R.layout.row_message_out, null);
			((TextView) addView.findViewById(R.id.messageOut)).setText(text);
		} else if (direction.equals("in")) {
			addView = layoutInflater.inflate(R.layout.row_message_in, null);
			((TextView) addView.findViewById(R.id.messageIn)).setText(text);
		} else {
			// Any other direction adds nothing and also skips saving and counting.
			return;
		}
		((TextView) addView.findViewById(R.id.time)).setText(timePrint);
		container.addView(addView);
		scrollDown();

		if (age.equals("new")) {
			// A failed save only shows a notice; counting goes on regardless.
			if (new DatabaseAdapter(context).saveMessage(remote_id_partner, direction, text, username + "_" + remote_id_partner, timestmp) < 0) {
				InfoMessage.message(context, "Sorry. Couldn´t save Message");
			}
			// "out" counts toward words_sent and messages_sent, "in" toward words_received and
			// messages_received, each with the partner's id appended.
			String side = direction.equals("out") ? "sent" : "received";
			NormerioApplicationClass.saveNumberChange("words_" + side + remote_id_partner,
					NormerioApplicationClass.getNumber("words_" + side + remote_id_partner) + numberWords(text));
			NormerioApplicationClass.saveNumberChange("messages_" + side + remote_id_partner,
					NormerioApplicationClass.getNumber("messages_" + side + remote_id_partner) + 1);
			// Called after both counters are raised, so the new message is included.
			updateProgress();
		}
	}

	/**
	 * Counts the words split on whitespace, as PushHandlerUserMessagesOffline counts the messages
	 * that arrive while this chat is closed.
	 */
	static int numberWords(String text) {
		// Example: "see you  soon" gives 3, since a run of spaces is one split.
		return text.split("\\s+").length;
	}

	/**
	 * The progress reached so far is kept under progress_stoppper<id> and never goes back. Every
	 * step it passes now goes to InformationHintProcessor as the first chat's seconds do (5 to 90:
	 * hints, age, quiz questions); reaching 100 unlocks the partner.
	 */
	static void updateProgress() {
		String key = NormerioApplicationClass.PROGRESS_STOPPER + remote_id_partner;
		// before is the highest progress stored so far.
		int before = NormerioApplicationClass.getNumber(key);
		// The smaller side counts, so one side writing a lot cannot raise the progress alone.
		int words = Math.min(NormerioApplicationClass.getNumber(NormerioApplicationClass.WORDS_SENT + remote_id_partner),
				NormerioApplicationClass.getNumber(NormerioApplicationClass.WORDS_RECEIVED + remote_id_partner));
		int messages = Math.min(NormerioApplicationClass.getNumber(NormerioApplicationClass.MESSAGES_SENT + remote_id_partner),
				NormerioApplicationClass.getNumber(NormerioApplicationClass.MESSAGES_RECEIVED + remote_id_partner));
		// Integer division: 249 units give 99; only 250 or more give 100, where min caps the
		// result.
		int progress = Math.min(100, (words + messages * WORDS_PER_MESSAGE) * 100 / WORDS_TO_UNLOCK);
		// Returns with no effect when nothing new is reached, which also keeps unlockPartner from
		// running twice.
		if (progress <= before) {
			return;
		}
		NormerioApplicationClass.saveNumberChange(key, progress);
		showProgress(progress);
		// Example: before 40 and progress 44 send 41, 42, 43 and 44; steps above 90 are never
		// sent.
		for (int step = before + 1; step <= progress && step <= 90; step++) {
			InformationHintProcessor.onTimeReceived(step);
		}
		// True only on the call that first reaches 100, since later calls return at the check
		// above.
		if (progress == 100) {
			unlockPartner();
		}
	}

	/**
	 * The same paper as the chats list shows for this progress.
	 */
	static void showProgress(int progress) {
		int icon_paper;
		// Example: 44 falls in 40 to 59 and shows paper_5; 100 or more shows the heart.
		if (progress >= 100) icon_paper = R.drawable.heart;
		else if (progress >= 90) icon_paper = R.drawable.paper_8;
		else if (progress >= 75) icon_paper = R.drawable.paper_7;
		else if (progress >= 60) icon_paper = R.drawable.paper_6;
		else if (progress >= 40) icon_paper = R.drawable.paper_5;
		else if (progress >= 30) icon_paper = R.drawable.paper_4;
		else if (progress >= 20) icon_paper = R.drawable.paper_3;
		else if (progress >= 10) icon_paper = R.drawable.paper_2;
		else icon_paper = R.drawable.paper_1;
		imageViewProgress.setImageResource(icon_paper);
	}

	/**
	 * The partner is unlocked and a friend: the chats list and the notifications open the saved
	 * chat from now on. The partner's picture is shown once it is downloaded.
	 */
	static void unlockPartner() {
		// Stored per partner id; 0 marks the partner as unlocked.
		NormerioApplicationClass.saveNumberChange(NormerioApplicationClass.USER_LOCKED + remote_id_partner, 0);
		NormerioApplicationClass.addNewFriend(remote_id_partner);
		addInfoMessage(context.getString(R.string.made_a_new_friend), true);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("remote_id_partner", remote_id_partner);
		ParseCloud.callFunctionInBackground("getProfilePicture", params, new FunctionCallback<ParseObject>() {
			public void done(ParseObject result, ParseException e) {
				// An error here is not checked; without a result or picture field the fragment
				// shows with pictureNormal null.
				if (result != null && result.get("picture") != null) {
					((ParseFile) result.get("picture")).getDataInBackground(new GetDataCallback() {
						public void done(byte[] pic, ParseException e) {
							if (e == null) {
								pictureNormal = BitmapFactory.decodeByteArray(pic, 0, pic.length);
							}
							// Runs even when the download failed, with pictureNormal then still
							// null.
							showPartnerPicture();
						}
					});
				} else {
					showPartnerPicture();
				}
			}
		});
	}

	static void showPartnerPicture() {
		// Only while this chat is in front; otherwise the fragment is skipped and nothing shows it
		// later.
		if (NormerioApplicationClass.WORDS_COUNT_CHATTING_ACTIVITY.equals(NormerioApplicationClass.getActiveActivity())) {
			new FirstChattingPartnerPictureFragment().show(((Activity) context).getFragmentManager(), "FirstChattingPartnerPictureFragment");
		}
	}

	static void scrollDown() {
		scroll.post(new Runnable() {
			@Override
			public void run() {
				scroll.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	/**
	 * Opens the first chat with the partner who accepted an invitation, with the extras
	 * LogInUserActivity.openChatAfterPartnerAccepted gives it.
	 */
	public static void openChatAfterPartnerAccepted(String remote_id_partner, String private_name, String age) {
		// Uses this activity's static context and username, so an earlier onCreate is needed.
		Intent intent = new Intent(context, FirstChattingActivity.class);
		intent.putExtra("username", username);
		intent.putExtra("remote_id_partner", remote_id_partner);
		intent.putExtra("age", age);
		intent.putExtra("private_name", private_name);
		context.startActivity(intent);
	}

	/**
	 * A line between the messages: a like, a hint, the unlock. fromPartner marks what the partner
	 * did or revealed.
	 */
	@SuppressLint("InflateParams")
	public static void addInfoMessage(String text, boolean fromPartner) {
		View addView = LayoutInflater.from(context).inflate(R.layout.row_info_message, null);
		((TextView) addView.findViewById(R.id.messageInfo)).setText(text);
		container.addView(addView);
		scrollDown();
	}

	public static boolean areArraysFilled() {
		return arraysFilled;
	}

	/**
	 * Shows the partner's hint of that name (a look), as the partner's answer to it. false when the
	 * partner has no such hint, so InformationHintProcessor tries another.
	 */
	@SuppressLint("InflateParams")
	public static boolean unlockHint(String name) {
		// The first match by name wins.
		for (Hint hint : hintArray) {
			if (hint.getName().equals(name)) {
				View addView = LayoutInflater.from(context).inflate(R.layout.view_answer_quiz_object, null);
				((TextView) addView.findViewById(R.id.textView_QuestionHeader)).setText(hint.getHeader());
				((TextView) addView.findViewById(R.id.textView_QuestionAnswer)).setText(hint.getData());
				// Added to the message list itself, as a card with the hint's header and value.
				container.addView(addView);
				scrollDown();
				return true;
			}
		}
		return false;
	}

	public static void unlockAge() {
		addInfoMessage(partner.getPrivate_name() + " " + context.getString(R.string.is) + " " + partner.getAge() + " "
				+ context.getString(R.string.years_old), true);
	}

	/**
	 * A quiz about the partner's answer to the profile question: the real answer among two other
	 * users' answers, in random order. The choice is told right or wrong, with the real answer.
	 */
	@SuppressLint("InflateParams")
	public static void showQuestion(String question, String answers1, String answers2) {
		// Only the first matching entry gets a quiz; with no match nothing is added.
		for (final Hint hint : infoArray) {
			if (hint.getName().equals(question)) {
				View quiz = LayoutInflater.from(context).inflate(R.layout.view_description_quiz_object, null);
				((TextView) quiz.findViewById(R.id.textView_QuestionHeader)).setText(hint.getHeader());
				List<String> answers = new ArrayList<String>(Arrays.asList(hint.getData(), answers1, answers2));
				Collections.shuffle(answers);
				final Button[] buttons = {(Button) quiz.findViewById(R.id.button_Choice1),
						(Button) quiz.findViewById(R.id.button_Choice2), (Button) quiz.findViewById(R.id.button_Choice3)};
				for (int i = 0; i < buttons.length; i++) {
					final String answer = answers.get(i);
					buttons[i].setText(answer);
					buttons[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							for (Button button : buttons) {
								// All three are disabled on the first click, so only one answer is
								// ever judged.
								button.setEnabled(false);
							}
							// Compared by text, so an identical answer from another user also
							// counts as right.
							if (answer.equals(hint.getData())) {
								addInfoMessage(context.getString(R.string.right_answer), false);
							} else {
								addInfoMessage(context.getString(R.string.wrong_answer) + " " + hint.getData(), false);
							}
						}
					});
				}
				// Added at the bottom of the chat flow, among the messages.
				container.addView(quiz);
				scrollDown();
				return;
			}
		}
	}

	/**
	 * Builds the partner's hints (looks) and infos (answers) from the profile getUserGeneralObject
	 * brought, queues the ones to reveal in InformationHintProcessor and applies the progress made
	 * while the chat was closed.
	 */
	public static void fillHintAndInfoArray() {
		hintArray.clear();
		infoArray.clear();
		addHint(hintArray, R.string.textView_eyecolor, NormerioApplicationClass.EYECOLOR, partner.getEyecolor());
		addHint(hintArray, R.string.textView_haircolor, NormerioApplicationClass.HAIRCOLOR, partner.getHaircolor());
		addHint(hintArray, R.string.textView_hairlength, NormerioApplicationClass.HAIRLENGTH, partner.getHairlength());
		addHint(hintArray, R.string.textView_height, NormerioApplicationClass.HEIGHT, partner.getHeight());
		addHint(hintArray, R.string.textView_figure, NormerioApplicationClass.FIGURE, partner.getFigure());
		addHint(hintArray, R.string.textView_bodyart, NormerioApplicationClass.BODYART, partner.getBodyart());
		addHint(hintArray, R.string.textView_dressing_style, NormerioApplicationClass.DRESSING_STYLE, partner.getDressing_style());

		addHint(infoArray, R.string.describe_yourself, NormerioApplicationClass.OWNDESCRIPTION, partner.getOwn_description());
		addHint(infoArray, R.string.what_do_you_like, NormerioApplicationClass.OWNLIKES, partner.getOwn_likes());
		addHint(infoArray, R.string.what_do_you_hate, NormerioApplicationClass.OWNHATES, partner.getOwn_hates());
		addHint(infoArray, R.string.what_makes_you_laugh, NormerioApplicationClass.MAKESYOULAUGH, partner.getMakes_you_laugh());
		addHint(infoArray, R.string.whats_your_lifegoal, NormerioApplicationClass.LIFEGOAL, partner.getLife_goal());
		String[] extra = {partner.getExtra_question1(), partner.getExtra_question2(), partner.getExtra_question3(),
				partner.getExtra_question4(), partner.getExtra_question5(), partner.getExtra_question6(),
				partner.getExtra_question7(), partner.getExtra_question8(), partner.getExtra_question9(),
				partner.getExtra_question10(), partner.getExtra_question11(), partner.getExtra_question12(),
				partner.getExtra_question13(), partner.getExtra_question14(), partner.getExtra_question15()};
		for (int i = 0; i < extra.length; i++) {
			// The header is looked up by resource name: entry i uses EXTRAQUESTION + (i + 1), so i
			// = 0 gives the name ending in 1.
			addHint(infoArray, context.getResources().getIdentifier(NormerioApplicationClass.EXTRAQUESTION + (i + 1), "string",
					context.getPackageName()), NormerioApplicationClass.EXTRAQUESTION + (i + 1), extra[i]);
		}
		// Set only after both lists are complete, before the processor and updateProgress use
		// them.
		arraysFilled = true;

		InformationHintProcessor.fillArrays();
		updateProgress();
	}

	/**
	 * Only answered fields become hints.
	 */
	static void addHint(ArrayList<Hint> array, int header, String name, String data) {
		if (data != null && !data.equals("no Response") && !data.equals("")) {
			// Tagged with the partner's id and built locked (false).
			array.add(new Hint(false, context.getString(header), name, data, remote_id_partner));
		}
	}
}
