/*
 * Handles a chat message pushed while the user is not in the live chat. onReceive stores the
 * receiver's context and a new DatabaseAdapter in static fields that every other static method
 * here reads, so those methods depend on onReceive having run first. A message from the partner
 * shown on screen goes straight into that chat layout. Otherwise it is saved under conversation id
 * channel_sender; if the sender is already a stored user of this channel a per-sender notification
 * is posted, else the sender's data is requested.
 */
package melnotra;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import normerio.app.dating.R;

import zalritec.NormerioApplicationClass;

import evnenex.LogInUserActivity;
import evnenex.WordsCountChattingActivity;

import solvelix.LogInUserChattingFragment;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHandlerUserMessagesOffline extends BroadcastReceiver {

	/**
	 * Static, so saveConversation and the preference helpers can use the last receiver's context
	 * without a parameter.
	 */
	private static Context context;
	private static DatabaseAdapter database_adapter;
	private static final String ACTION_CHATTING_FRAGMENT = "action_chatting_fragment";

	@Override
	public void onReceive(Context context, Intent intent) {
		PushHandlerUserMessagesOffline.context = context;
		database_adapter = new DatabaseAdapter(context);
		
		// initialize Variables
		String text = "";
		String timestmp = "";
		String sender = "";
		String channel = "";

		// get JSON data
		try {
			// The channel serves below as the local user's name, both for the user lookup and as
			// the first half of conversation ids.
			channel = intent.getExtras().getString("com.parse.Channel");
			JSONObject json = new JSONObject(intent.getExtras().getString(
					"com.parse.Data"));
			text = json.getString("text");
			timestmp = json.getString("timestmp");
			sender = json.getString("sender");
		} catch (JSONException e) {
			Log.d("Test", "JSONException: " + e.getMessage());
		}

		// Load current active Fragment
		String help = "com.example.test2.ACTIVE_FRAGMENT";
		SharedPreferences sp = context.getSharedPreferences(help, Context.MODE_PRIVATE);
		String activeFragment = sp.getString("active", null);

		// Load current active Activity
		String help2 = "com.example.test2.ACTIVE_ACTIVITY";
		SharedPreferences sp2 = context.getSharedPreferences(help2, Context.MODE_PRIVATE);
		String activeActivity = sp2.getString("active", null);

		// Messages shown live by this branch or the next are not saved by this receiver.
		if ("WordsCountChattingActivity".equals(activeActivity)
				&& WordsCountChattingActivity.partner.getRemote_id().equals(sender)) {
			WordsCountChattingActivity.addMessageToLayout(text, "in", "new", timestmp);
		} 
		// User is in the LogInUserChattingFragment of the sender
		else if (activeActivity != null && sender.equals(activeFragment) == true) {
			LogInUserChattingFragment.addMessageToLayout(text, "in", "new", timestmp);
		}
		else {
			// check if Partner already exists
			if (checkIfPartnerExists(channel, sender) == true) {

				// Sender already exists in DB
				saveConversation(sender, "in", text,
						channel + "_" + sender, timestmp);
				generateNotification(context, 0, text, sender, channel);

			} else {
				// Sender does not exist in DB: the message is kept, and the sender fetched and saved
				saveConversation(sender, "in", text,
						channel + "_" + sender, timestmp);
				NormerioApplicationClass.getUserGeneralObject(sender);
			}
		}
	}

	/**
	 * A negative result from saveMessage is taken as failure and reported to the user; nothing is
	 * retried.
	 */
	public static void saveConversation(String remote_id_partner, String direction,
			String message_text, String conversation_id, String timestmp) {

		long return_value = database_adapter.saveMessage(remote_id_partner,
				direction, message_text, conversation_id, timestmp);

		if (return_value < 0) {
			InfoMessage.message(context, "Sorry. Couldn´t save Message");
		}
	}

	@SuppressLint("NewApi") 
	public static void generateNotification(Context context, int icon, String message, String sender, String username) {
		
		
		int id = database_adapter.getId(sender);
		String private_name = database_adapter.getPrivate_Name(sender);
		User user = database_adapter.getUser(sender);
		String gender = user.getGender();
		
		int number = 0;

		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		
		
		// The counter is keyed by the sender's database id. Zero means no pending count for this
		// sender, so a fresh builder is made and only the new message is listed.
		if (getNumberNotifications(String.valueOf(id)) == 0) {
			
			NormerioApplicationClass.createNewNotificationBuilder();
			saveNumberNotifications(String.valueOf(id), 1);
			number = 1;
			inboxStyle.addLine(message);
		} else {
			
			
			// With a stored count of 2, number becomes 3 and up to 3 messages of conversation
			// username_sender are requested; onReceive saves the new message before calling here.
			number = getNumberNotifications(String.valueOf(id)) + 1;
			saveNumberNotifications(String.valueOf(id), number);
			
			
			List<Message> lastMessages = database_adapter.getLastMessages(username + "_" + sender, number);
			
			// Starting the iterator at the list's end and walking back adds the lines in reverse
			// of the list's order.
			ListIterator<Message> itr = lastMessages.listIterator(lastMessages.size());
			 
			while(itr.hasPrevious()) {
				Message msg = itr.previous();
				inboxStyle.addLine(msg.getMessage_text());
				
			}
			
		}
		
		 
		inboxStyle.setBigContentTitle(private_name);
	
		NormerioApplicationClass.mBuilder.setSmallIcon(R.drawable.normerio_magniglass_logo2);
		// Any gender other than exactly male, including an empty value, gets the pink female icon.
		if(gender.equals("male")) {
			NormerioApplicationClass.mBuilder.setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.drawable.icon_male_blue)).getBitmap());
		}
		else {
			NormerioApplicationClass.mBuilder.setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.drawable.icon_female_pink)).getBitmap());
		}
		
		
		NormerioApplicationClass.mBuilder.setStyle(inboxStyle);
		NormerioApplicationClass.mBuilder.setNumber(number);
		NormerioApplicationClass.mBuilder.setContentTitle(private_name);
		NormerioApplicationClass.mBuilder.setContentText(message);

		Intent resultIntent = null;
		// A user_locked value of 1 sends the tap to WordsCountChattingActivity and adds this
		// message to the sender's running received-words and received-messages counts. Any other
		// value opens LogInUserActivity with the chatting-fragment action.
		if(NormerioApplicationClass.getNumber("user_locked" + sender) == 1) {
			NormerioApplicationClass.saveNumberChange("words_received" + sender, NormerioApplicationClass.getNumber("words_received" + sender) + numberWords(message));
			NormerioApplicationClass.saveNumberChange("messages_received" + sender, NormerioApplicationClass.getNumber("messages_received" + sender) + 1);
			resultIntent = new Intent(context, WordsCountChattingActivity.class);
			resultIntent.putExtra("remote_id_partner", sender);
			resultIntent.putExtra("username", username);
			resultIntent.putExtra("id", id);
		}
		else {
			resultIntent = new Intent(context, LogInUserActivity.class);
			resultIntent.putExtra("remote_id_partner", sender);
			resultIntent.putExtra("username", username);
			resultIntent.putExtra("id", id);
			resultIntent.setAction(ACTION_CHATTING_FRAGMENT);
		}
		

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(LogInUserActivity.class);
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// Extras are not part of PendingIntent matching, so the sender's id as request code keeps
		// each sender's tap carrying its own extras.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT);
		NormerioApplicationClass.mBuilder.setAutoCancel(true);
		NormerioApplicationClass.mBuilder.setContentIntent(resultPendingIntent);
		
		NotificationManager mNotificationManager = (NotificationManager) context
			.getSystemService(Context.NOTIFICATION_SERVICE);
		// Using the sender's database id as the notification id gives each sender one
		// notification, updated in place as the count grows.
		mNotificationManager.notify(id, NormerioApplicationClass.mBuilder.build());

	}

	/**
	 * commit writes synchronously, so the next getNumberNotifications sees the new count.
	 */
	public static void saveNumberNotifications(String id, int data) {
		String help = "com.example.test2.NOTIFICATIONS";
		SharedPreferences sp = context.getSharedPreferences(help, Context.MODE_PRIVATE);

		SharedPreferences.Editor spe;

		spe = sp.edit();
		spe.putInt(id, data);
		spe.commit();
	}

	public static int getNumberNotifications(String id) {
		String help = "com.example.test2.NOTIFICATIONS";
		SharedPreferences sp = context.getSharedPreferences(help, Context.MODE_PRIVATE);

		int data = sp.getInt(id, 0);

		return data;
	}

	/**
	 * Counts runs of non-whitespace: "hi  there" gives 2 and an empty message gives 1. Leading
	 * whitespace adds an empty first element, so " hi" also gives 2.
	 */
	private static int numberWords(String message) {

		// Split the message by whitespace
		
		String[] wordcount =  message.split("\\s+");

		System.out.println("WordsCountChattingActivity Number Words: " + wordcount.length);
		return wordcount.length;
	}
	
	/**
	 * Looks the sender up among the users stored for this username; any exception from getAllUser
	 * counts as not found.
	 */
	private static boolean checkIfPartnerExists(String username, String remote_id_partner) {

		List<User> allUser;

		// alle gespeicherten User werden geholt um zu sehen ob der neue User schon existiert
		try {
			allUser = database_adapter.getAllUser(username);
		} catch (Exception e) {
			System.out.println("FirstChatting Activity: Checking if User exists, no User existing so far");
			e.printStackTrace();
			return false;
		}

		// A linear scan by remote id, where the first match ends the search.
		for (Iterator<User> itr = allUser.iterator(); itr.hasNext();) {
			User user = itr.next();
			if (user.getRemote_id().equals(remote_id_partner)) {
				return true;
			}
		}
		
		return false;
	}
}
