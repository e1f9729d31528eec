/*
 * Robolectric tests that drive the words-count chat and the long-chat search as Alice, the
 * logged-in user on this phone, while her partner is played by pushes to her channel, by rows
 * saved in the Parse store and by cloud-function calls. The setup step writes Alice's settings
 * through NormerioApplicationClass, subscribes her channel to PushHandler and saves both users'
 * userGeneral rows. Each helper that starts background work then drains the main looper with idle,
 * so pushes, callbacks and activity posts have run before the next assertion. Chats are opened
 * from a built Intent, from a notification's content intent, or from the home screen's lists.
 * Per-partner counters stay in the application settings from one step to the next within a test,
 * so the order of messages decides the numbers asserted.
 */
package wordscount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.PushService;

import org.joda.time.LocalDate;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import evnenex.FirstChattingActivity;
import evnenex.LogInUserActivity;
import evnenex.WordsCountChattingActivity;
import melnotra.DatabaseAdapter;
import melnotra.PushHandler;
import normerio.app.dating.R;
import zalritec.NormerioApplicationClass;

/**
 * The words-count chat and the long-chat search that opens it. Alice is this phone's
 * user; Bob, the partner, is simulated through the server stand-in and pushes to Alice's channel.
 */
@RunWith(RobolectricTestRunner.class)
public class WordsCountChatTest {
	/**
	 * Robolectric's application; settings, notification, broadcast and string lookups in every
	 * test go through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs every task already due on the main looper, such as broadcasts delivered by pushes and
	 * Handler posts made by the activities, so their effects are visible to the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Before
	public void logInAlice() {
		// the chats list loads in an AsyncTask: run it at once
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		NormerioApplicationClass.saveLoggedInUser("alice");
		NormerioApplicationClass.setUsername("alice");
		NormerioApplicationClass.saveDataChange("private_name", "Alice");
		NormerioApplicationClass.saveDataChange("gender", "female");
		NormerioApplicationClass.saveDataChange("lookinggender", "male");
		NormerioApplicationClass.saveDataChange("intentions", "date");
		NormerioApplicationClass.saveNumberChange("user_age", 27);
		NormerioApplicationClass.saveDataChange("picturepath", "/alice.png");
		NormerioApplicationClass.saveNumberChange("topics_ready", 1);
		// Alice answered these two: only Bob's answers to them are revealed
		NormerioApplicationClass.saveDataChange("hairlength", "long");
		NormerioApplicationClass.saveDataChange("own_likes", "books");
		// Alice comes to the chats from the main screen
		NormerioApplicationClass.saveActiveActivity(null);
		NormerioApplicationClass.saveActiveFragment("main_fragment");
		// Subscribing Alice's own channel lets bobPushes and the server-side pushes addressed to
		// "alice" reach PushHandler on this device.
		PushService.subscribe(app, "alice", PushHandler.class);
		userGeneral("alice", "Alice", "female", "male", 27);
		// Bob's extra key/value pairs are profile answers: hairlength is a field Alice answered,
		// eyecolor is one she did not, and own_likes is the quiz's right answer, as the second
		// test checks.
		userGeneral("bob", "Bob", "male", "female", 30, "hairlength", "short", "eyecolor", "green", "own_likes", "hiking");
		// Lets the saves and the subscription queued above finish before any test body runs.
		idle();
	}

	/**
	 * Saves a userGeneral row. The varargs are key/value pairs read two at a time, so an odd count
	 * throws ArrayIndexOutOfBoundsException at fields[i + 1].
	 */
	private static void userGeneral(String username, String name, String gender, String lookinggender, int age, String... fields) {
		ParseObject user = new ParseObject("userGeneral");
		user.put("username", username);
		user.put("private_name", name);
		user.put("gender", gender);
		user.put("lookinggender", lookinggender);
		user.put("intentions", "date");
		user.put("age", age);
		user.put("facebook_id", "null");
		for (int i = 0; i < fields.length; i += 2) {
			user.put(fields[i], fields[i + 1]);
		}
		user.saveInBackground();
	}

	/** Bob's phone sends to Alice's channel. */
	private static void bobPushes(String action, String... fields) throws Exception {
		// Uses the same key/value pairing as userGeneral, after the action. The push goes to
		// channel "alice", which logInAlice subscribed, and the idle at the end lets the resulting
		// broadcast run before returning.
		JSONObject data = new JSONObject().put("action", action);
		for (int i = 0; i < fields.length; i += 2) {
			data.put(fields[i], fields[i + 1]);
		}
		ParsePush push = new ParsePush();
		push.setChannel("alice");
		push.setData(data);
		push.sendInBackground();
		idle();
	}

	private static void bobWrites(String text) throws Exception {
		// The timestamp is now in epoch milliseconds as a string, and sender "bob" makes the words
		// count as received from Bob.
		bobPushes("com.example.USER_OFFLINE", "text", text, "timestmp", String.valueOf(System.currentTimeMillis()), "sender", "bob");
	}

	/**
	 * Sends the way Alice would, through the real EditText and send button, then idles so the work
	 * queued by the send completes.
	 */
	private static void aliceWrites(WordsCountChattingActivity chat, String text) {
		((EditText) chat.findViewById(R.id.messageText)).setText(text);
		chat.findViewById(R.id.buttonSend).performClick();
		idle();
	}

	/**
	 * Builds a text of exactly n words, "hi" followed by n - 1 copies of " word"; for example
	 * words(3) is "hi word word". For n of 1 or less it is just "hi", one word.
	 */
	private static String words(int n) {
		StringBuilder text = new StringBuilder("hi");
		for (int i = 1; i < n; i++) {
			text.append(" word");
		}
		return text.toString();
	}

	/**
	 * Reads a posted notification by id from the shadow NotificationManager; the result is null
	 * when nothing was posted under that id.
	 */
	private Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** The activity a tap on the notification opens (the last intent of its back stack). */
	private static Intent opens(Notification notification) {
		// The content intent holds a back stack of intents; the last one is the screen shown on
		// top. An empty array would throw here.
		Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
		return intents[intents.length - 1];
	}

	/**
	 * setup() takes the activity through create, start and resume until it is visible; idle then
	 * runs whatever it posted while starting.
	 */
	private static ActivityController<WordsCountChattingActivity> open(Intent intent) {
		ActivityController<WordsCountChattingActivity> chat = Robolectric.buildActivity(WordsCountChattingActivity.class, intent).setup();
		idle();
		return chat;
	}

	/**
	 * Depth-first, parents before children. Buttons and EditTexts are TextViews too, so their
	 * texts are collected as well, which is how the quiz's right-answer line is found.
	 */
	private static List<String> texts(View view) {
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

	/**
	 * All texts now under the message container, in layout order; the tests check membership only,
	 * never position.
	 */
	private static List<String> chatTexts(WordsCountChattingActivity chat) {
		return texts(chat.findViewById(R.id.messageContainer));
	}

	/** A man's long-chat search from his own phone. */
	private static HashMap<String, Object> search(String username, String name, int age) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("username", username);
		params.put("private_name", name);
		params.put("age", age);
		params.put("gender", "male");
		params.put("lookinggender", "female");
		params.put("intentions", "date");
		return params;
	}

	/**
	 * The logged-in home screen, whose start-chat button, slider menu and chats list the tests
	 * use.
	 */
	private static ActivityController<LogInUserActivity> home() {
		ActivityController<LogInUserActivity> home = Robolectric.buildActivity(LogInUserActivity.class).setup();
		idle();
		return home;
	}

	/**
	 * Builds the adapter's view for the row and clicks it, passing the position as both position
	 * and id. The rows are fixed indexes, so the order of the menu and the chats list must stay as
	 * the tests expect.
	 */
	private static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/**
	 * Alice's search finds nobody and she waits; Bob's search finds her, and her new-partner
	 * notification opens the chat with him. Her next search finds Carl waiting: his chat opens.
	 */
	@Test
	public void longChatSearchPairsTwoUsersAndOpensTheChatOnBothSides() {
		ActivityController<LogInUserActivity> home = home();
		// Nobody is in the long-chat pool yet, so no screen starts and the not-found toast shows,
		// while Alice is left waiting in the pool.
		home.get().findViewById(R.id.ImageButtonStartChat).performClick();
		idle();
		assertNull(shadowOf(home.get()).getNextStartedActivity());
		assertEquals(app.getString(R.string.we_did_not_find_anybody_for_you), ShadowToast.getTextOfLatestToast());
		// Home goes to the background before the partner's search, as when Alice leaves the app
		// while she waits.
		home.pause();

		// Bob's search, as if made from his phone, with no callback. It finds Alice in the pool,
		// takes her out of it and sends her the new-partner push behind the notification below.
		ParseCloud.callFunctionInBackground("getUserLookingForLongChat", search("bob", "Bob", 30), null);
		idle();
		// The new-partner notification is read under id -2, and a tap on it must open the
		// words-count chat.
		Intent intent = opens(notification(-2));
		assertEquals(WordsCountChattingActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<WordsCountChattingActivity> chat = open(intent);
		assertEquals("Bob", chat.get().getTitle().toString());
		// the full profile came from the server and Bob is saved as a locked partner
		assertEquals("short", WordsCountChattingActivity.partner.getHairlength());
		// Per-partner settings keys are a prefix with the partner's username appended, so this
		// reads user_lockedbob.
		assertEquals(1, NormerioApplicationClass.getNumber("user_locked" + "bob"));
		assertEquals("Bob", new DatabaseAdapter(app).getPrivate_Name("bob"));
		assertEquals("WordsCountChattingActivity", NormerioApplicationClass.getActiveActivity());
		chat.pause().stop().destroy();

		// Alice left the pool when Bob was paired with her, so Carl's search finds nobody and puts
		// him in the pool. Alice's next search from home then finds Carl.
		userGeneral("carl", "Carl", "male", "female", 31);
		ParseCloud.callFunctionInBackground("getUserLookingForLongChat", search("carl", "Carl", 31), null);
		home.resume();
		home.get().findViewById(R.id.ImageButtonStartChat).performClick();
		idle();
		home.pause();
		// A partner found by Alice's own search starts the chat straight from home, with no
		// notification.
		intent = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(WordsCountChattingActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Carl", open(intent).get().getTitle().toString());
		assertEquals(1, NormerioApplicationClass.getNumber("user_locked" + "carl"));
	}

	/**
	 * Words both ways are shown, stored, pushed and counted; the progress unlocks Bob's hints
	 * and a quiz one by one, and at 100 Bob himself: friend, picture, saved chat from then on.
	 */
	@Test
	public void wordsBothWaysUnlockTheHintsAndAtHundredThePartner() throws Exception {
		// Carl and Dave are further men with own_likes answers; they supply the two wrong quiz
		// choices next to Bob's hiking.
		userGeneral("carl", "Carl", "male", "female", 31, "own_likes", "chess");
		userGeneral("dave", "Dave", "male", "female", 32, "own_likes", "surfing");
		// Bob's picture is a 4x4 PNG in a userPicture row; the unlock at 100 is expected to load
		// it.
		ParseObject picture = new ParseObject("userPicture");
		picture.put("username", "bob");
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		picture.put("picture", new ParseFile("bob.png", png.toByteArray()));
		picture.saveInBackground();
		// Bob is a locked partner in Alice's chats (as the new-partner push leaves him)
		ActivityController<LogInUserActivity> home = home();
		// Loads Bob's full profile into the app before the chats list is opened.
		NormerioApplicationClass.getUserGeneralObject("bob");
		idle();
		// Slider menu row 5 is expected to open the chats list, and its first row is Bob's chat.
		tap((ListView) home.get().findViewById(R.id.list_slidermenu), 5);
		tap((ListView) home.get().findViewById(R.id.listViewAllChats), 0);
		home.pause();
		ActivityController<WordsCountChattingActivity> controller = open(shadowOf(home.get()).getNextStartedActivity());
		WordsCountChattingActivity chat = controller.get();

		// Alice's message is shown and stored; on Bob's channel it arrives as a USER_OFFLINE push
		// (this phone listens to Bob's channel for a moment, with the chat in the background so
		// that its own receiver leaves the message alone)
		PushService.subscribe(app, "bob", PushHandler.class);
		((EditText) chat.findViewById(R.id.messageText)).setText("Hello Bob how are you");
		chat.findViewById(R.id.buttonSend).performClick();
		controller.pause();
		idle();
		controller.resume();
		// Unsubscribed again so that later pushes to Bob's channel do not come back to this phone.
		PushService.unsubscribe(app, "bob");
		// The newest broadcast is the push Alice's message produced on Bob's channel; its payload
		// is the JSON string under com.parse.Data.
		Intent pushed = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.example.USER_OFFLINE", pushed.getAction());
		assertEquals("bob", pushed.getStringExtra("com.parse.Channel"));
		JSONObject data = new JSONObject(pushed.getStringExtra("com.parse.Data"));
		assertEquals("Hello Bob how are you", data.getString("text"));
		assertEquals("alice", data.getString("sender"));
		bobWrites("Fine thanks and you");
		assertTrue(chatTexts(chat).contains("Hello Bob how are you"));
		assertTrue(chatTexts(chat).contains("Fine thanks and you"));
		// Both messages are stored in the local conversation alice_bob.
		assertEquals(2, new DatabaseAdapter(app).getConversation("alice_bob").size());
		// Alice's message has 5 words and Bob's has 4.
		assertEquals(5, NormerioApplicationClass.getNumber("words_sent" + "bob"));
		assertEquals(4, NormerioApplicationClass.getNumber("words_received" + "bob"));
		// 4 words and 1 message each way: (4 + 5) of 250
		assertEquals(3, NormerioApplicationClass.getNumber("progress_stoppper" + "bob"));

		// 50 words and 2 messages each way: 24, past the low hint, the age and a quiz
		aliceWrites(chat, words(45));
		// Each side now has 50 words in 2 messages, so (50 + 2 × 5) of 250 is 60/250, 24 percent.
		// Before, (4 + 5) of 250 was 3.6 percent and is held as 3.
		bobWrites(words(46));
		assertEquals(24, NormerioApplicationClass.getNumber("progress_stoppper" + "bob"));
		List<String> shown = chatTexts(chat);
		// Only answers to fields Alice filled in are revealed: Bob's hairlength "short" shows,
		// while his eyecolor "green" stays hidden.
		assertTrue(shown.contains("short"));
		assertTrue(shown.contains("Bob is 30 years old"));
		assertFalse(shown.contains("green"));
		// The three choice buttons come in no fixed order, so each is checked. If none shows
		// hiking, right stays null and the click below throws a NullPointerException.
		Button right = null;
		for (int id : new int[] {R.id.button_Choice1, R.id.button_Choice2, R.id.button_Choice3}) {
			Button choice = (Button) chat.findViewById(id);
			assertTrue(choice.getText().toString().matches("hiking|chess|surfing"));
			if (choice.getText().toString().equals("hiking")) {
				right = choice;
			}
		}
		right.performClick();
		assertTrue(chatTexts(chat).contains(app.getString(R.string.right_answer)));
		// Bob is still locked after the right answer; only the progress unlocks him.
		assertEquals(1, NormerioApplicationClass.getNumber("user_locked" + "bob"));

		// enough words: Bob is unlocked, a friend on the server, and his picture shows
		aliceWrites(chat, words(200));
		bobWrites(words(200));
		assertEquals(100, NormerioApplicationClass.getNumber("progress_stoppper" + "bob"));
		assertEquals(0, NormerioApplicationClass.getNumber("user_locked" + "bob"));
		assertTrue(chatTexts(chat).contains(app.getString(R.string.made_a_new_friend)));
		// The activity keeps the picture and the partner in static fields, so the test reads them
		// from the class.
		assertNotNull(WordsCountChattingActivity.pictureNormal);
		assertNotNull(chat.getFragmentManager().findFragmentByTag("FirstChattingPartnerPictureFragment"));
		// Reads Alice's row back from the store. The callback runs during idle, so friends is
		// filled before it is checked.
		final List<Object> friends = new ArrayList<Object>();
		ParseQuery.getQuery("userGeneral").whereEqualTo("username", "alice").findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> users, ParseException e) {
				friends.addAll((List<?>) users.get(0).get("friends"));
			}
		});
		idle();
		assertTrue(friends.contains("bob"));

		// from then on Bob's messages open the saved chat
		controller.pause().stop().destroy();
		bobWrites("see you");
		// The id of Bob's message notification is his row's id in the local database.
		Intent next = opens(notification(new DatabaseAdapter(app).getId("bob")));
		assertEquals(LogInUserActivity.class.getName(), next.getComponent().getClassName());
		// Once Bob is unlocked, his messages open the home screen at the chatting fragment instead
		// of the words-count chat.
		assertEquals("action_chatting_fragment", next.getAction());
	}

	/**
	 * The progress counts the side that wrote less: Alice writing alone does not raise it; Bob's
	 * words that came while the chat was closed count when his message notification opens it.
	 */
	@Test
	public void progressNeedsBothSidesAndCountsWhatCameWhileTheChatWasClosed() throws Exception {
		// Opens the chat directly with the partner's id, name and age as extras; the age travels
		// as a string.
		Intent intent = new Intent(app, WordsCountChattingActivity.class);
		intent.putExtra("remote_id_partner", "bob").putExtra("private_name", "Bob").putExtra("age", "30");
		ActivityController<WordsCountChattingActivity> controller = open(intent);
		// Alice sends 300 words on her own, yet the progress stays 0 because Bob has sent nothing.
		aliceWrites(controller.get(), words(100));
		aliceWrites(controller.get(), words(100));
		aliceWrites(controller.get(), words(100));
		assertEquals(0, NormerioApplicationClass.getNumber("progress_stoppper" + "bob"));
		controller.pause().stop().destroy();

		// sent at 23:59 yesterday, less than 24 hours ago
		long lastNight = new LocalDate().toDateTimeAtStartOfDay().getMillis() - 60000;
		bobPushes("com.example.USER_OFFLINE", "text", words(100), "timestmp", String.valueOf(lastNight), "sender", "bob");
		// The words are counted when the push arrives, while the chat is closed.
		assertEquals(100, NormerioApplicationClass.getNumber("words_received" + "bob"));
		// While Bob is still locked, his message notification opens the words-count chat.
		Intent fromNotification = opens(notification(new DatabaseAdapter(app).getId("bob")));
		assertEquals(WordsCountChattingActivity.class.getName(), fromNotification.getComponent().getClassName());
		WordsCountChattingActivity chat = open(fromNotification).get();
		// (100 + 5) of 250
		assertEquals(42, NormerioApplicationClass.getNumber("progress_stoppper" + "bob"));
		// The clip image follows the progress; at 42 the test expects paper_5.
		assertEquals(R.drawable.paper_5, shadowOf(((ImageView) chat.findViewById(R.id.imageView_clip)).getDrawable()).getCreatedFromResId());
		assertEquals("Bob", chat.getTitle().toString());
		assertTrue(chatTexts(chat).contains(words(100)));
		// The message carries a time header: two newlines, then the German weekday name and 23:59,
		// for example "Montag 23:59". The date and the formatting both use the default time zone.
		assertTrue(chatTexts(chat).contains("\n\n" + new SimpleDateFormat("EEEE HH:mm", Locale.GERMAN).format(new Date(lastNight))));
	}

	/** Likes both ways as in the saved chat, and an invitation Bob accepts opens the first chat. */
	@Test
	public void likesBothWaysAndAnAcceptedInvitationOpensTheFirstChat() throws Exception {
		Intent intent = new Intent(app, WordsCountChattingActivity.class);
		intent.putExtra("remote_id_partner", "bob").putExtra("private_name", "Bob").putExtra("age", "30");
		WordsCountChattingActivity chat = open(intent).get();

		// Alice's own like shows the sent line at once; Bob's like push shows his name before the
		// likes text and raises the likes counter to 1.
		chat.findViewById(R.id.buttonLike).performClick();
		assertTrue(chatTexts(chat).contains(app.getString(R.string.you_sent_a_like)));
		bobPushes("com.example.USER_LIKES_WHAT_YOU_SAID", "username", "bob", "private_name", "Bob");
		assertTrue(chatTexts(chat).contains("Bob " + app.getString(R.string.likes_what_you_said)));
		assertEquals(1, NormerioApplicationClass.getNumber("likes"));

		// An invitation Bob accepted starts the first chat with his id, name and age, plus Alice's
		// username.
		bobPushes("com.example.PARTNER_ACCEPTED_INVITATION", "remote_id_partner", "bob", "private_name", "Bob", "age", "30");
		Intent first = shadowOf(chat).getNextStartedActivity();
		assertEquals(FirstChattingActivity.class.getName(), first.getComponent().getClassName());
		assertEquals("bob", first.getStringExtra("remote_id_partner"));
		assertEquals("Bob", first.getStringExtra("private_name"));
		assertEquals("30", first.getStringExtra("age"));
		assertEquals("alice", first.getStringExtra("username"));
	}
}
