/*
 * Drives FirstChattingActivity under Robolectric through a whole timed first chat, through leaving
 * it, and through running out of time while the app is away. The static helpers first set the
 * logged-in user's local settings through NormerioApplicationClass and the profiles on the server
 * through ParseCloud calls. They then open the activity with the intent extras an accepted
 * invitation carries. Pushes sent to the "anna" channel act out the partner's moves. Briefly
 * subscribing to the "ben" channel makes the activity's own outgoing pushes show up as app
 * broadcasts, which lastBroadcast reads back. Nothing runs until the main looper is idled, so each
 * helper idles after starting background work, and the tests move the chat clock with idleFor.
 */
package firstchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.PushService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evnenex.FirstChattingActivity;
import melnotra.DatabaseAdapter;
import melnotra.Message;
import normerio.app.dating.R;
import zalritec.NormerioApplicationClass;

/**
 * The 3-minute first chat between Anna (this phone) and Ben (the server stand-in and pushes
 * to Anna's channel), opened as the accepted invitation opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstChatTest {

	/**
	 * The one Application of the test run, used for push subscriptions, string resources, the
	 * recorded broadcasts and DatabaseAdapter.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs every task already due on the main looper without moving the clock; Parse callbacks and
	 * push deliveries only take effect here, so assertions placed after a helper see their
	 * results.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * keyValues are read as alternating key/value pairs, e.g. ("f", "username", "anna", "age", 27)
	 * sends {username=anna, age=27}; an odd count throws ArrayIndexOutOfBoundsException on the
	 * last key, and a non-String key throws ClassCastException.
	 */
	static void cloud(String function, Object... keyValues) {
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put((String) keyValues[i], keyValues[i + 1]);
		}
		// The result and any ParseException are dropped, so a failing cloud call shows up only
		// through a later assertion.
		ParseCloud.callFunctionInBackground(function, params, new FunctionCallback<Object>() {
			public void done(Object result, ParseException e) {
			}
		});
		idle();
	}

	/**
	 * Builds the push payload from "action" plus the same alternating pairs as cloud;
	 * JSONObject.put replaces an existing key, so a pair named "action" would override the action
	 * argument.
	 */
	static void push(String channel, String action, Object... keyValues) throws Exception {
		JSONObject data = new JSONObject().put("action", action);
		for (int i = 0; i < keyValues.length; i += 2) {
			data.put((String) keyValues[i], keyValues[i + 1]);
		}
		ParsePush push = new ParsePush();
		push.setChannel(channel);
		push.setData(data);
		// The idle below delivers the push to this device when the channel is subscribed here.
		push.sendInBackground();
		idle();
	}

	/** Anna logged in on this phone, listening to her channel, with her answers saved. */
	static void logInAnna(Application app) {
		// This must run before the activity is built, because the chat reads these saved answers
		// when it compares them with the partner's.
		NormerioApplicationClass.saveLoggedInUser("anna");
		NormerioApplicationClass.setUsername("anna");
		NormerioApplicationClass.saveActiveFragment("main_fragment");
		NormerioApplicationClass.saveDataChange("private_name", "Anna");
		NormerioApplicationClass.saveDataChange("gender", "female");
		// Hair length is the only appearance answer both users have, so the 5-second hint later
		// shows Ben's "short" and never his eye color.
		NormerioApplicationClass.saveDataChange("hairlength", "long");
		// own_likes and extra_question3 are the two answers Anna shares with Ben, so they give the
		// chat's two quiz questions; the third test turns both into "no Response" to get no quiz.
		NormerioApplicationClass.saveDataChange("own_likes", "cats");
		NormerioApplicationClass.saveDataChange("extra_question3", "Dune");
		NormerioApplicationClass.saveNumberChange("user_age", 27);
		NormerioApplicationClass.saveNumberChange("use_own_picture", 1);
		// Subscribes this device to the "anna" channel, so the test's push helper reaches the open
		// chat.
		PushService.subscribe(app, "anna", FirstChattingActivity.class);
		// Anna's profile on the server, looking for a male partner.
		cloud("updateUserGeneral", "username", "anna", "age", 27, "private_name", "Anna", "gender", "female",
				"lookinggender", "male", "intentions", "date");
	}

	/** Ben's profile on the server, and two other men's answers for the quiz. */
	static void benOnServer() {
		// Ben's server profile supplies everything the chat later reveals: age 30 for the
		// 15-second hint, hair length and eye color for the appearance hint, and own_likes and
		// extra_question3 for the quiz.
		cloud("updateUserGeneral", "username", "ben", "age", 30, "private_name", "Ben", "gender", "male",
				"lookinggender", "female", "intentions", "date", "hairlength", "short", "eyecolor", "green",
				"own_likes", "jazz", "extra_question3", "Ulysses", "own_hates", "rain");
		// carl's and dave's answers (golf/Emma, chess/Kim) appear as the wrong choices beside
		// Ben's, which is why each quiz question shows exactly three options.
		cloud("updateUserGeneral", "username", "carl", "age", 31, "gender", "male", "own_likes", "golf",
				"extra_question3", "Emma");
		cloud("updateUserGeneral", "username", "dave", "age", 32, "gender", "male", "own_likes", "chess",
				"extra_question3", "Kim");
	}

	static FirstChattingActivity openChatWithBen() {
		// Age travels as the String "30" and shows up later as "Ben (30)"; the partner's name
		// "Ben" becomes the action bar title.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirstChattingActivity.class);
		intent.putExtra("username", "anna");
		intent.putExtra("remote_id_partner", "ben");
		intent.putExtra("private_name", "Ben");
		intent.putExtra("age", "30");
		// setup() runs the lifecycle up to a visible activity; the idle after it lets background
		// work started on the way deliver its results before any assertion.
		FirstChattingActivity chat = Robolectric.buildActivity(FirstChattingActivity.class, intent).setup().get();
		idle();
		return chat;
	}

	/**
	 * Collects texts depth-first, a parent before its children; buttons and edit fields are
	 * TextViews too, so quiz choices and typed text are included, and a view holding no text gives
	 * an empty list.
	 */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	@Before
	public void setUp() {
		// A static flag on the application class is set here before each test, so a value left
		// behind by an earlier test cannot change how the chat opens.
		NormerioApplicationClass.setShowing_invitation_actively(false);
	}

	@Test
	public void threeMinuteChatWithMessagesLikesAgeHintsQuizAndPictureAtTheEnd() throws Exception {
		logInAnna(app);
		benOnServer();
		// A 4x4 opaque red PNG is uploaded as Ben's picture before the chat opens; at the end,
		// pixel (0,0) of the shown image proves the dialog displays this very upload.
		Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		red.eraseColor(0xFFFF0000);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		ParseObject picture = new ParseObject("userPicture");
		picture.put("username", "ben");
		picture.put("picture", new ParseFile("ben.png", png.toByteArray()));
		picture.saveInBackground();
		idle();

		FirstChattingActivity chat = openChatWithBen();
		View messages = chat.findViewById(R.id.messageContainer);
		assertEquals("Ben", chat.getActionBar().getTitle());
		assertEquals("Ben", ((TextView) chat.findViewById(R.id.textView_name)).getText().toString());
		// The clock starts at three minutes and counts down in whole seconds, shown as m:ss.
		assertEquals("Time left 3:00", ((TextView) chat.findViewById(R.id.textView_time)).getText().toString());

		// Ben writes; Anna answers (the push goes to Ben's channel, listened to here for a moment)
		push("anna", "com.example.USER_ONLINE", "text", "Hi Anna", "timestmp", String.valueOf(System.currentTimeMillis()));
		assertTrue(texts(messages).contains("Hi Anna"));
		// Subscribing to Ben's channel only now means Anna's outgoing message comes back as a
		// broadcast; Ben's "Hi Anna" was sent to "anna" and has the same action, so lastBroadcast
		// takes the latest match.
		PushService.subscribe(app, "ben", FirstChattingActivity.class);
		((EditText) chat.findViewById(R.id.messageText)).setText("Hi Ben");
		chat.findViewById(R.id.buttonSend).performClick();
		idle();
		Intent sent = lastBroadcast("com.example.USER_ONLINE");
		assertEquals("ben", sent.getStringExtra("com.parse.Channel"));
		assertEquals("Hi Ben", new JSONObject(sent.getStringExtra("com.parse.Data")).getString("text"));
		// The conversation key is the own username, then the partner's, joined by "_"; rows come
		// back in arrival order, so index 0 is Ben's incoming line and index 1 is Anna's reply.
		List<Message> stored = new DatabaseAdapter(app).getConversation("anna_ben");
		assertEquals("in", stored.get(0).getDirection());
		assertEquals("Hi Anna", stored.get(0).getMessage_text());
		assertEquals("out", stored.get(1).getDirection());

		// Anna likes what Ben said; Ben's like shows here as an info line and counts
		chat.findViewById(R.id.buttonLike).performClick();
		idle();
		// The like push Anna sends names herself as the liker in "username".
		assertEquals("anna", new JSONObject(lastBroadcast("com.example.USER_LIKES_WHAT_YOU_SAID")
				.getStringExtra("com.parse.Data")).getString("username"));
		// Both of Anna's outgoing pushes are checked, so the device stops listening on Ben's
		// channel.
		PushService.unsubscribe(app, "ben");
		assertTrue(texts(messages).contains(app.getString(R.string.you_sent_a_like)));
		// The count is read before Ben's like arrives, so the next check proves exactly one
		// increment.
		int likes = NormerioApplicationClass.getNumber("likes");
		push("anna", "com.example.USER_LIKES_WHAT_YOU_SAID", "username", "ben", "private_name", "Ben");
		assertTrue(texts(messages).contains("Ben likes what you said"));
		assertEquals(likes + 1, NormerioApplicationClass.getNumber("likes"));

		// 5 s: the hair length both filled in, and a quiz question; 15 s: the age
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Five seconds off 180 leaves 175 s, shown as 2:55.
		assertEquals("Time left 2:55", ((TextView) chat.findViewById(R.id.textView_time)).getText().toString());
		assertTrue(texts(messages).contains("Hair length: short"));
		assertTrue(texts(chat.findViewById(R.id.viewAnimator_AppearanceHints)).contains("short"));
		// Ben's eye color stays hidden because Anna gave none.
		assertFalse(texts(chat.findViewById(R.id.viewAnimator_AppearanceHints)).contains("green"));
		// the two questions both filled in come in random order
		ViewGroup quiz = (ViewGroup) chat.findViewById(R.id.container_Quiz_Object);
		// Only one question is shown at a time; which shared question comes first is random, so
		// the test branches on likesFirst to know the right answer and both wrong ones.
		assertEquals(1, quiz.getChildCount());
		boolean likesFirst = texts(quiz).contains("Ben: " + app.getString(R.string.what_do_you_like));
		assertTrue(likesFirst || texts(quiz).contains("Ben: " + app.getString(R.string.extra_question3)));
		assertTrue(texts(quiz).containsAll(likesFirst ? java.util.Arrays.asList("jazz", "golf", "chess")
				: java.util.Arrays.asList("Ulysses", "Emma", "Kim")));
		String first = likesFirst ? "jazz" : "Ulysses";
		// Picking Ben's own answer posts the right-answer line with that answer, removes the
		// question, and moves the answer to the answers container.
		choose(quiz, first);
		assertTrue(texts(messages).contains(app.getString(R.string.right_answer) + " " + first));
		assertEquals(0, quiz.getChildCount());
		assertTrue(texts(chat.findViewById(R.id.container_Answer_Objects)).contains(first));

		// Ten more seconds make 15 s, when the age is revealed in the name line and as a message.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("Ben (30)", ((TextView) chat.findViewById(R.id.textView_name)).getText().toString());
		assertTrue(texts(messages).contains("Ben is 30 years old"));

		// 20 s: the next question, answered wrong
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(texts(quiz).contains("Ben: " + app.getString(likesFirst ? R.string.extra_question3 : R.string.what_do_you_like)));
		// A wrong choice (Emma where Ulysses is right, golf where jazz is right) posts the
		// wrong-answer line followed by Ben's real answer.
		choose(quiz, likesFirst ? "Emma" : "golf");
		assertTrue(texts(messages).contains(app.getString(R.string.wrong_answer) + (likesFirst ? " Ulysses" : " jazz")));

		// 3 minutes: Ben's picture; Ben stays saved, locked, and is Anna's friend on the server
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(160));
		// 20 s elapsed plus 160 s reach the full 180 s, so the clock reads 0:00.
		assertEquals("Time left 0:00", ((TextView) chat.findViewById(R.id.textView_time)).getText().toString());
		// The end dialog is found by its fragment tag, and its image view must hold Ben's uploaded
		// red bitmap.
		DialogFragment end = (DialogFragment) chat.getFragmentManager().findFragmentByTag("FirstChattingPartnerPictureFragment");
		assertNotNull(end);
		Bitmap shown = ((BitmapDrawable) ((ImageView) end.getDialog().findViewById(R.id.imageViewPartnerPicture)).getDrawable()).getBitmap();
		assertEquals(0xFFFF0000, shown.getPixel(0, 0));
		assertFalse(chat.findViewById(R.id.buttonSend).isEnabled());
		// At the end Ben is kept in the local database, and his user_locked flag (key
		// "user_locked" plus the username) is 1.
		assertEquals("Ben", new DatabaseAdapter(app).getUser("ben").getPrivate_name());
		assertEquals(1, NormerioApplicationClass.getNumber("user_lockedben"));
		// A one-element array lets the anonymous callback hand its result out; it is filled only
		// during the idle below, and a null or failing answer would make the final cast or
		// contains fail.
		final Object[] friends = new Object[1];
		ParseCloud.callFunctionInBackground("getUserGeneralObject", map("remote_id", "anna"), new FunctionCallback<ParseObject>() {
			public void done(ParseObject anna, ParseException e) {
				friends[0] = anna.get("friends");
			}
		});
		idle();
		assertTrue(((List<?>) friends[0]).contains("ben"));

		// after the time is up, back closes the chat without asking
		chat.onBackPressed();
		// Once the time is up, back finishes the activity at once, with no stay-or-leave dialog.
		assertTrue(chat.isFinishing());
	}

	@Test
	public void leavingAsksFirstThenTellsBenAndBenLeavingClosesTheChat() throws Exception {
		logInAnna(app);
		benOnServer();
		// Sets up the accepted invitation on the server before the chat opens; after Anna leaves,
		// no userHasChat row for her may remain.
		cloud("acceptChatInvitation", "remote_id_partner", "ben", "private_name", "Ben", "age", "30",
				"remote_id_searcher", "anna");
		FirstChattingActivity chat = openChatWithBen();

		chat.onBackPressed();
		// The first back press asks; Stay dismisses the dialog and keeps the activity running.
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonStay).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(chat.isFinishing());

		// Listening on Ben's channel catches the USER_LEFT_CHAT push Anna's leaving sends to him.
		PushService.subscribe(app, "ben", FirstChattingActivity.class);
		chat.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonLeave).performClick();
		idle();
		PushService.unsubscribe(app, "ben");
		assertTrue(chat.isFinishing());
		assertEquals("ben", lastBroadcast("com.example.USER_LEFT_CHAT").getStringExtra("com.parse.Channel"));
		// Filled by the query callback during the next idle; an empty list means the server no
		// longer records a chat for Anna.
		final List<ParseObject> chatting = new ArrayList<ParseObject>();
		ParseQuery.<ParseObject>getQuery("userHasChat").whereEqualTo("username", "anna").findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> found, ParseException e) {
				chatting.addAll(found);
			}
		});
		idle();
		assertEquals(0, chatting.size());

		// in the next chat Ben leaves: Anna's chat closes with its message
		FirstChattingActivity next = openChatWithBen();
		// Clears earlier toasts so the check below sees only the one caused by Ben leaving.
		ShadowToast.reset();
		push("anna", "com.example.USER_LEFT_CHAT", "sender", "ben");
		// A partner's leave push shows this toast and finishes Anna's chat.
		assertEquals("Sorry your Partner left the Chat", ShadowToast.getTextOfLatestToast());
		assertTrue(next.isFinishing());
	}

	@Test
	public void annaAnsweredNoneOfBensQuestionsSoNoQuizComes() throws Exception {
		logInAnna(app);
		// Overriding both quiz answers with "no Response" after logInAnna leaves Anna no answered
		// question shared with Ben, so the chat shows the could-take-the-quiz line instead of
		// questions.
		NormerioApplicationClass.saveDataChange("own_likes", "no Response");
		NormerioApplicationClass.saveDataChange("extra_question3", "no Response");
		benOnServer();
		FirstChattingActivity chat = openChatWithBen();
		assertTrue(texts(chat.findViewById(R.id.messageContainer)).contains(app.getString(R.string.here_you_could_take_the_quiz)));
		// a message from a user not saved here comes meanwhile: his profile is saved, Ben's stays
		push("anna", "com.example.USER_OFFLINE", "sender", "carl", "text", "hi anna", "timestmp", "1");
		// The static partner still holds Ben's profile (own_likes "jazz") after carl's message
		// arrives and carl's profile is saved.
		assertEquals("jazz", FirstChattingActivity.partner.getOwn_likes());
		// 25 s pass both quiz times (5 s and 20 s), yet the quiz container stays empty; the
		// hair-length hint still comes, because that answer is still shared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
		assertEquals(0, ((ViewGroup) chat.findViewById(R.id.container_Quiz_Object)).getChildCount());
		assertTrue(texts(chat.findViewById(R.id.messageContainer)).contains("Hair length: short"));
	}

	@Test
	public void timeRunningOutWhileTheAppIsAwayShowsThePictureOnReturn() {
		logInAnna(app);
		benOnServer();
		Intent intent = new Intent(app, FirstChattingActivity.class).putExtra("username", "anna")
				.putExtra("remote_id_partner", "ben").putExtra("private_name", "Ben").putExtra("age", "30");
		ActivityController<FirstChattingActivity> chat = Robolectric.buildActivity(FirstChattingActivity.class, intent).setup();
		// Pausing, saving state and stopping mimic leaving the app; the whole 180 s then pass
		// while the activity is stopped.
		chat.pause().saveInstanceState(new Bundle()).stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
		chat.start().resume();
		idle();
		// Coming back after the time is up shows the end-picture dialog.
		assertNotNull(chat.get().getFragmentManager().findFragmentByTag("FirstChattingPartnerPictureFragment"));
	}

	/**
	 * A one-entry parameter map for a single cloud call.
	 */
	static Map<String, Object> map(String key, Object value) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(key, value);
		return map;
	}

	/**
	 * Looks only at the first child, the one question on screen, and clicks each choice whose
	 * label equals answer; when none matches, nothing is clicked and the next assertion fails.
	 */
	static void choose(ViewGroup quiz, String answer) {
		View question = quiz.getChildAt(0);
		for (int id : new int[] { R.id.button_Choice1, R.id.button_Choice2, R.id.button_Choice3 }) {
			Button button = (Button) question.findViewById(id);
			if (button.getText().toString().equals(answer)) {
				button.performClick();
			}
		}
	}

	/**
	 * Scans every broadcast recorded since the test began and keeps the last one with the given
	 * action; returns null when none has it.
	 */
	private Intent lastBroadcast(String action) {
		Intent last = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				last = intent;
			}
		}
		return last;
	}
}
