/*
 * Tests the logged-in user's saved chats under Robolectric: the drawer's all-chats list, the
 * chatting fragment inside LogInUserActivity, the notifications raised for pushes to a closed
 * chat, and the partner profile screen. Each test starts from alicePhone's local login. Partners
 * are created as server objects by profile and copied onto the phone by getUserGeneralObject. A
 * user_locked value decides whether a partner's chat opens in the app or as a
 * WordsCountChattingActivity. Pushes to "alice" act out incoming messages and likes, and a short
 * subscription to a partner's channel turns alice's outgoing pushes into readable broadcasts.
 * Results of background tasks are awaited by polling with waitFor.
 */
package savedchats;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.PushService;

import org.joda.time.LocalDate;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import evnenex.LogInUserActivity;
import evnenex.WordsCountChattingActivity;
import melnotra.DatabaseAdapter;
import melnotra.Message;
import melnotra.PushHandler;
import normerio.app.dating.R;
import solvelix.LogInUserAllChatsFragment;
import solvelix.LogInUserChattingFragment;
import solvelix.LogInUserMainFragment;
import zalritec.NormerioApplicationClass;

/** The saved chats of alice; her partners act through the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SavedChatsTest {

	/**
	 * The shared Application, used for system services, the recorded broadcasts, strings and
	 * DatabaseAdapter.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void alicePhone() {
		// Runs before every test, so each one starts with alice logged in and pushes to her
		// channel routed with PushHandler as the subscription's class.
		NormerioApplicationClass.saveLoggedInUser("alice");
		NormerioApplicationClass.setUsername("alice");
		NormerioApplicationClass.saveNumberChange("topics_ready", 1);
		NormerioApplicationClass.saveDataChange("private_name", "Alice");
		PushService.subscribe(app, "alice", PushHandler.class);
	}

	static void idle() {
		// Runs every task already due on the main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until background tasks (AsyncTask) have posted their results. */
	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// At most 1000 rounds of a real 10 ms sleep plus an idle, at least ten seconds in all; the
		// sleep gives background threads time to finish, and the final assertTrue fails the test
		// if the condition never became true.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** A partner's profile on the server, taken onto alice's phone as the chats do. */
	static void partner(String name, String gender, boolean unlocked) {
		// facebook_id is the string "null" and likes are shown; fetching the profile stores it
		// locally as alice's partner, and only an unlocked partner has user_locked set to 0, while
		// a locked one keeps what the fetch left.
		profile(name, gender, "null", "show_likes");
		NormerioApplicationClass.getUserGeneralObject(name);
		idle();
		if (unlocked) {
			NormerioApplicationClass.saveNumberChange("user_locked" + name, 0);
		}
	}

	/** A user's profile on the server, with a picture uploaded. */
	static void profile(String name, String gender, String facebookId, String showLikes) {
		ParseObject user = new ParseObject("userGeneral");
		user.put("username", name);
		// The display name is the username with its first letter upper-cased, e.g. "bob" gives
		// "Bob"; an empty name would throw.
		user.put("private_name", name.substring(0, 1).toUpperCase() + name.substring(1));
		user.put("facebook_id", facebookId);
		user.put("show_likes", showLikes);
		// Seven likes, shown later as the profile's "Bobs likes" answer.
		user.put("likes", 7);
		user.put("age", 25);
		user.put("gender", gender);
		// Only own_description and own_hates hold real answers; "no Response" and the empty
		// makes_you_laugh count as unanswered, so a profile with likes shown lists three sections
		// and one with likes hidden lists two.
		user.put("own_description", "I sail");
		user.put("own_likes", "no Response");
		user.put("own_hates", "rain");
		user.put("makes_you_laugh", "");
		user.put("life_goal", "no Response");
		user.saveInBackground();
		// A 4x4 picture; the profile test checks width 4 to prove this upload is what it shows.
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		ParseObject picture = new ParseObject("userPicture");
		picture.put("username", name);
		picture.put("picture", new ParseFile(name + ".png", png.toByteArray()));
		picture.saveInBackground();
		idle();
	}

	/** A push from a partner to alice's channel. */
	static void push(String action, String from, String text) throws Exception {
		// Stamps the push with the current time.
		push(action, from, text, System.currentTimeMillis());
	}

	/** A push sent at the given time. */
	static void push(String action, String from, String text, long time) throws Exception {
		// sender, username and private_name all carry the partner's name, so one payload serves
		// both message pushes (sender, text) and like pushes (username, private_name); passing
		// null as text leaves the field out, because JSONObject.put with null removes the key.
		ParsePush push = new ParsePush();
		push.setChannel("alice");
		push.setData(new JSONObject().put("action", action).put("sender", from).put("username", from)
				.put("private_name", from).put("text", text).put("timestmp", String.valueOf(time)));
		push.sendInBackground();
		idle();
	}

	static ActivityController<LogInUserActivity> start(Intent intent) {
		// Returns the controller rather than the activity, so a test can later pause it.
		ActivityController<LogInUserActivity> controller = Robolectric.buildActivity(LogInUserActivity.class, intent).setup();
		idle();
		return controller;
	}

	static LogInUserActivity open(Intent intent) {
		return start(intent).get();
	}

	static ListView chatsScreen(LogInUserActivity activity) throws InterruptedException {
		// Drawer item 5 opens the all-chats fragment; the list loads in the background, so the
		// wait ends when the list is absent or has its adapter, and the result is null when the
		// fragment shows no list.
		ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
		drawer.performItemClick(null, 5, 5);
		idle();
		LogInUserAllChatsFragment chats = (LogInUserAllChatsFragment) activity.getFragmentManager().findFragmentById(R.id.frame_container);
		final View root = chats.getView();
		waitFor(() -> ((ListView) root.findViewById(R.id.listViewAllChats)) == null
				|| ((ListView) root.findViewById(R.id.listViewAllChats)).getAdapter() != null);
		return (ListView) root.findViewById(R.id.listViewAllChats);
	}

	static int drawn(View view) {
		// The resource id Robolectric recorded for the drawable, which lets an icon be compared
		// with an R.drawable constant; it only works on an ImageView.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Opening the activity first means the partners arrive while it is running.
	 */
	@Test
	public void allChatsListsPartnersAndOpensTheirChat() throws Exception {
		// the partners come while the app is open (as from a words-count chat)
		LogInUserActivity activity = open(new Intent());
		partner("bob", "male", true);
		partner("carol", "female", false);
		// A progress of 55 for bob must show paper_5; carol, with no progress saved, gets paper_1.
		NormerioApplicationClass.saveNumberChange("progress_stoppper" + "bob", 55);
		// One unread message from bob gives his row the text "hi alice" and a visible counter of
		// 1; carol has no messages, so her counter is gone and her info is empty.
		push("com.example.USER_OFFLINE", "bob", "hi alice");

		ListView list = chatsScreen(activity);
		assertEquals(2, list.getAdapter().getCount());
		View bob = list.getAdapter().getView(0, null, list);
		assertEquals("Bob, 25", ((TextView) bob.findViewById(R.id.title)).getText().toString());
		assertEquals("hi alice", ((TextView) bob.findViewById(R.id.info)).getText().toString());
		assertEquals("1", ((TextView) bob.findViewById(R.id.counter)).getText().toString());
		assertEquals(View.VISIBLE, bob.findViewById(R.id.counter).getVisibility());
		assertEquals(R.drawable.icon_male_blue, drawn(bob.findViewById(R.id.icon)));
		assertEquals(R.drawable.paper_5, drawn(bob.findViewById(R.id.icon_paper)));
		View carol = list.getAdapter().getView(1, null, list);
		assertEquals("", ((TextView) carol.findViewById(R.id.info)).getText().toString());
		assertEquals(View.GONE, carol.findViewById(R.id.counter).getVisibility());
		assertEquals(R.drawable.icon_female_pink, drawn(carol.findViewById(R.id.icon)));
		assertEquals(R.drawable.paper_1, drawn(carol.findViewById(R.id.icon_paper)));

		// carol is locked: her words-count chat starts
		list.performItemClick(carol, 1, 1);
		// Clicking a locked partner starts a WordsCountChattingActivity with her id, name and age
		// (as the String "25") instead of opening the saved chat.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WordsCountChattingActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("carol", started.getStringExtra("remote_id_partner"));
		assertEquals("Carol", started.getStringExtra("private_name"));
		assertEquals("25", started.getStringExtra("age"));

		// bob's saved chat opens with his message
		list.performItemClick(bob, 0, 0);
		// An unlocked partner's row swaps in LogInUserChattingFragment inside the same activity.
		idle();
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.frame_container) instanceof LogInUserChattingFragment);
		final LinearLayout messages = (LinearLayout) activity.findViewById(R.id.messageContainer);
		// The messages load in the background, so the test waits for the one stored line.
		waitFor(() -> messages.getChildCount() == 1);
		assertEquals("hi alice", ((TextView) messages.getChildAt(0).findViewById(R.id.messageIn)).getText().toString());
		// Opening the chat resets the unread count kept under bob's local database id.
		assertEquals(0, NormerioApplicationClass.getNumberNotifications(String.valueOf(new DatabaseAdapter(app).getId("bob"))));
	}

	@Test
	public void savedChatShowsHistorySendsReceivesAndLikes() throws Exception {
		partner("bob", "male", true);
		// sent at 23:59 yesterday, less than 24 hours ago
		long lastNight = new LocalDate().toDateTimeAtStartOfDay().getMillis() - 60000;
		push("com.example.USER_OFFLINE", "bob", "hi alice", lastNight);
		push("com.example.USER_OFFLINE", "bob", "are you there?");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the sender's local database id, so each partner has one
		// notification that collects his messages.
		int bobId = new DatabaseAdapter(app).getId("bob");
		Notification notification = shadowOf(manager).getNotification(bobId);
		assertEquals("Bob", notification.extras.getString(Notification.EXTRA_TITLE));
		// Two messages make number 2, and the lines appear in arrival order.
		assertEquals(2, notification.number);
		CharSequence[] lines = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
		assertEquals("hi alice", lines[0].toString());
		assertEquals("are you there?", lines[1].toString());

		// the notification opens bob's chat with both messages
		Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
		// The last saved intent of the pending intent is the one that opens the chat.
		ActivityController<LogInUserActivity> controller = start(intents[intents.length - 1]);
		LogInUserActivity activity = controller.get();
		final LinearLayout messages = (LinearLayout) activity.findViewById(R.id.messageContainer);
		waitFor(() -> messages.getChildCount() == 2);
		assertEquals("are you there?", ((TextView) messages.getChildAt(1).findViewById(R.id.messageIn)).getText().toString());
		// yesterday's message is labelled with its weekday
		assertEquals("\n\n" + new SimpleDateFormat("EEEE HH:mm", Locale.GERMAN).format(new Date(lastNight)),
				((TextView) messages.getChildAt(0).findViewById(R.id.time)).getText().toString());
		// Opening the chat cancels bob's notification.
		assertNull(shadowOf(manager).getNotification(bobId));

		// alice answers: shown, stored, pushed to bob's channel
		PushService.subscribe(app, "bob", PushHandler.class);
		((EditText) activity.findViewById(R.id.messageText)).setText("hello bob");
		activity.findViewById(R.id.buttonSend).performClick();
		// Sending shows the line, stores it as "out", and pushes it; it is the third child, after
		// the two incoming messages.
		idle();
		assertEquals("hello bob", ((TextView) messages.getChildAt(2).findViewById(R.id.messageOut)).getText().toString());
		java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The latest broadcast is alice's message, since the subscription to bob's channel began
		// just before.
		Intent toBob = sent.get(sent.size() - 1);
		assertEquals("com.example.USER_OFFLINE", toBob.getAction());
		assertEquals("bob", toBob.getStringExtra("com.parse.Channel"));
		assertEquals("hello bob", new JSONObject(toBob.getStringExtra("com.parse.Data")).getString("text"));
		assertEquals("alice", new JSONObject(toBob.getStringExtra("com.parse.Data")).getString("sender"));

		// alice likes what bob said
		activity.findViewById(R.id.buttonLike).performClick();
		idle();
		// The like is read from the same broadcast list, as its newest entry.
		Intent like = sent.get(sent.size() - 1);
		assertEquals("com.example.USER_LIKES_WHAT_YOU_SAID", like.getAction());
		assertEquals("alice", new JSONObject(like.getStringExtra("com.parse.Data")).getString("username"));
		PushService.unsubscribe(app, "bob");

		// bob answers into the open chat, and likes what alice said
		push("com.example.USER_OFFLINE", "bob", "fine");
		// A message from the partner whose chat is open is added to the screen at once and raises
		// no notification.
		assertEquals("fine", ((TextView) messages.getChildAt(3).findViewById(R.id.messageIn)).getText().toString());
		assertNull(shadowOf(manager).getNotification(bobId));
		java.util.List<Message> stored = new DatabaseAdapter(app).getConversation("alice_bob");
		// Four rows: two incoming, alice's reply, then "fine".
		assertEquals(4, stored.size());
		assertEquals("hello bob", stored.get(2).getMessage_text());
		assertEquals("out", stored.get(2).getDirection());
		assertEquals("fine", stored.get(3).getMessage_text());
		// The fragment's static rootView is the view whose background flashes on a like.
		final View chat = LogInUserChattingFragment.rootView;
		final int background = ((ColorDrawable) chat.getBackground()).getColor();
		int likes = NormerioApplicationClass.getNumber("likes");
		// A like from carol, whose chat is not open, must leave the background unchanged; the
		// short sleep gives a flash the chance to show if one were started.
		push("com.example.USER_LIKES_WHAT_YOU_SAID", "carol", null);
		Thread.sleep(200);
		idle();
		assertEquals(background, ((ColorDrawable) chat.getBackground()).getColor());
		push("com.example.USER_LIKES_WHAT_YOU_SAID", "bob", null);
		// the chat flashes white, then has its own background again
		waitFor(() -> ((ColorDrawable) chat.getBackground()).getColor() == 0xFFFFFFFF);
		waitFor(() -> ((ColorDrawable) chat.getBackground()).getColor() == background);
		// Both carol's like and bob's count, so the total is two more than before.
		assertEquals(likes + 2, NormerioApplicationClass.getNumber("likes"));
		// a like that comes while the app is in the background still counts
		controller.pause();
		push("com.example.USER_LIKES_WHAT_YOU_SAID", "bob", null);
		// A like pushed while the activity is paused still raises the count, to three more.
		assertEquals(likes + 3, NormerioApplicationClass.getNumber("likes"));
	}

	@Test
	public void closedChatsNotifyPerSenderAndUnknownSenderIsSaved() throws Exception {
		// on the log-in screen: no screen of the logged-in user recorded yet
		NormerioApplicationClass.saveActiveActivity("MainActivity");
		// With the login screen marked as the active one, bob's like is counted anyway, taking a
		// fresh count from 0 to 1.
		partner("bob", "male", true);
		push("com.example.USER_LIKES_WHAT_YOU_SAID", "bob", null);
		assertEquals(1, NormerioApplicationClass.getNumber("likes"));
		partner("carol", "female", false);
		partner("erin", "female", true);
		// dave exists only on the server and is not on the phone yet.
		profile("dave", "male", "null", "show_likes");
		push("com.example.USER_OFFLINE", "bob", "hi alice");
		push("com.example.USER_OFFLINE", "carol", "hey");
		push("com.example.USER_OFFLINE", "erin", "hello");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		DatabaseAdapter database = new DatabaseAdapter(app);
		// Three senders give three separate notifications, each holding one message.
		assertEquals(3, shadowOf(manager).getAllNotifications().size());
		assertEquals(1, shadowOf(manager).getNotification(database.getId("bob")).number);
		// bob's notification opens bob's chat, not that of erin, who wrote later
		Intent[] toBob = shadowOf(shadowOf(manager).getNotification(database.getId("bob")).contentIntent).getSavedIntents();
		// The intent in bob's notification names bob, even though erin wrote after him.
		assertEquals("bob", toBob[toBob.length - 1].getStringExtra("remote_id_partner"));
		// a chat opened for a partner not stored here leaves the main screen
		LogInUserActivity activity = open(new Intent(toBob[toBob.length - 1]).putExtra("remote_id_partner", "zoe"));
		// A chat intent for a partner not stored here, zoe, falls back to LogInUserMainFragment.
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.frame_container) instanceof LogInUserMainFragment);
		Notification carol = shadowOf(manager).getNotification(database.getId("carol"));
		assertEquals("Carol", carol.extras.getString(Notification.EXTRA_TITLE));
		// Messages from a locked partner are stored too.
		assertEquals("hey", database.getLastMessage("alice_carol").getMessage_text());
		// carol is locked: her notification opens the words-count chat
		Intent[] intents = shadowOf(carol.contentIntent).getSavedIntents();
		// A locked partner's notification opens WordsCountChattingActivity for her.
		assertEquals(WordsCountChattingActivity.class.getName(), intents[intents.length - 1].getComponent().getClassName());
		assertEquals("carol", intents[intents.length - 1].getStringExtra("remote_id_partner"));

		// dave is not saved yet: his profile is fetched and saved as a locked partner
		assertNull(database.getUser("dave"));
		// A message from dave, who is unknown here, fetches his server profile and saves him as
		// alice's partner with user_locked 1, storing the message as well.
		push("com.example.USER_OFFLINE", "dave", "hello?");
		assertEquals("Dave", database.getUser("dave").getPrivate_name());
		assertEquals("hello?", database.getLastMessage("alice_dave").getMessage_text());
		assertEquals("alice", database.getUser("dave").getOwner());
		assertEquals(1, NormerioApplicationClass.getNumber("user_locked" + "dave"));
		// bob, carol, erin and dave make four partners owned by alice.
		assertEquals(4, database.getAllUser("alice").size());
	}

	@Test
	public void partnerProfileShowsPictureAgeGenderFoldingAnswersAndLikes() throws Exception {
		partner("bob", "male", true);
		// An intent with this action and a partner id opens that partner's chat fragment directly.
		Intent intent = new Intent("action_chatting_fragment").putExtra("remote_id_partner", "bob");
		LogInUserActivity activity = open(intent);
		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_invite_to_private_chat));
		// The menu item opens bob's profile screen.
		shadowOf(activity).clickMenuItem(R.id.action_open_partner_profile);
		idle();
		assertEquals("25", ((TextView) activity.findViewById(R.id.textView_Age)).getText().toString());
		// Here the gender icon is the white one, unlike the blue one in the chats list.
		assertEquals(R.drawable.icon_male_white, drawn(activity.findViewById(R.id.imageViewGender)));
		ImageView picture = (ImageView) activity.findViewById(R.id.imageProfilePicOwn);
		// Without a Facebook id the uploaded 4x4 picture is shown.
		assertEquals(4, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

		// answers given (not "no Response" or empty), then the likes bob shows
		LinearLayout info = (LinearLayout) activity.findViewById(R.id.container_info);
		// Sections: the description, the dislikes, then the likes header built from the name as
		// "Bobs likes".
		assertEquals(3, info.getChildCount());
		assertEquals(app.getString(R.string.describe_yourself), header(info, 0).getText().toString());
		assertEquals(app.getString(R.string.what_do_you_hate), header(info, 1).getText().toString());
		assertEquals("Bobs likes", header(info, 2).getText().toString());
		TextView answer = (TextView) info.getChildAt(2).findViewById(R.id.textView_answer);
		assertEquals("7", answer.getText().toString());
		// Each answer starts folded, and a click on its header shows or hides it again.
		assertEquals(View.GONE, answer.getVisibility());
		header(info, 2).performClick();
		assertEquals(View.VISIBLE, answer.getVisibility());
		header(info, 2).performClick();
		assertEquals(View.GONE, answer.getVisibility());
	}

	@Test
	public void facebookPartnerWithHiddenLikesShowsFacebookPictureAndNoLikes() throws Exception {
		// With a Facebook id set, the profile shows a ProfilePictureView for it and no uploaded
		// picture; hide_likes drops the likes section, so only two sections remain.
		profile("erin", "female", "4711", "hide_likes");
		NormerioApplicationClass.getUserGeneralObject("erin");
		idle();
		// erin is unlocked so that her chat opens in the app.
		NormerioApplicationClass.saveNumberChange("user_locked" + "erin", 0);
		LogInUserActivity activity = open(new Intent("action_chatting_fragment").putExtra("remote_id_partner", "erin"));
		shadowOf(activity).clickMenuItem(R.id.action_open_partner_profile);
		idle();
		assertEquals("4711", ((ProfilePictureView) activity.findViewById(R.id.profilePicFaceBook)).getProfileId());
		assertNull(activity.findViewById(R.id.imageProfilePicOwn));
		assertEquals(R.drawable.icon_female_white, drawn(activity.findViewById(R.id.imageViewGender)));
		assertEquals(2, ((LinearLayout) activity.findViewById(R.id.container_info)).getChildCount());
	}

	@Test
	public void noPartnersSaysNoChatsYet() throws Exception {
		LogInUserActivity activity = open(new Intent());
		ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
		// The same drawer item 5 as chatsScreen, with no partner stored.
		drawer.performItemClick(null, 5, 5);
		idle();
		final LinearLayout container = (LinearLayout) activity.findViewById(R.id.container_all_chats);
		// Waits for the no-chats text, which appears in place of the list.
		waitFor(() -> container.findViewById(R.id.textView_no_chats_yet) != null);
		assertNull(activity.findViewById(R.id.listViewAllChats));
	}

	@Test
	public void appInformationPushPostsNotificationOpeningTheApp() throws Exception {
		partner("bob", "male", true);
		// A message notification is posted first, so the test can check the info notification
		// carries none of its content.
		push("com.example.USER_OFFLINE", "bob", "hi alice");
		ParsePush push = new ParsePush();
		push.setChannel("alice");
		// An info push carries a header and a text, and no sender.
		push.setData(new JSONObject().put("action", "com.example.APP_INFORMATION")
				.put("info_header", "New version").put("info_text", "Update now"));
		push.sendInBackground();
		idle();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id -3 is where this test looks for the info notification.
		Notification notification = shadowOf(manager).getNotification(-3);
		assertEquals("New version", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Update now", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// nothing of bob's message notification stays on it
		assertNull(notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
		// Neither bob's message lines nor his count of one carry over to it.
		assertEquals(0, notification.number);
		Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
		// The notification opens LogInUserActivity.
		assertEquals(LogInUserActivity.class.getName(), intents[intents.length - 1].getComponent().getClassName());
	}

	static TextView header(LinearLayout info, int i) {
		// The header of section i is a TextView with the id button_header; clicking it folds or
		// unfolds that section's answer.
		return (TextView) info.getChildAt(i).findViewById(R.id.button_header);
	}
}
