/*
 * Turns a new-chat-partner push into a status-bar notification. onReceive reads the partner's
 * remote id, private name and age from the push's JSON extra and hands them, with the logged-in
 * user, to generateNotification. generateNotification fills the application-wide builder in
 * NormerioApplicationClass and posts it. Tapping the notification opens WordsCountChattingActivity
 * with those four values as extras, above a back stack built for FirstChattingActivity. After
 * posting, onReceive passes the partner's remote id to
 * NormerioApplicationClass.getUserGeneralObject.
 */
package melnotra;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import normerio.app.dating.R;

import zalritec.NormerioApplicationClass;

import evnenex.FirstChattingActivity;
import evnenex.WordsCountChattingActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHandlerNewChatPartner extends BroadcastReceiver{

	private static final int NOTIFICATION_ID = -2;

	@Override
	public void onReceive(Context context, Intent intent) {	
		
		String remote_id_partner = "";
		String private_name = "";
		String age = "";

		// On a JSONException the fields read so far keep their values and the rest stay empty
		// strings; a notification is still posted with them.
		try {
			JSONObject json = new JSONObject(intent.getExtras().getString(
					"com.parse.Data"));
			remote_id_partner = json.getString("remote_id_partner");
			private_name = json.getString("private_name");
			age = json.getString("age");
			
			System.out.println("PushHandlerNewChatPartner private name: " + private_name + " age: " + age + " remote id: " + remote_id_partner);

		} catch (JSONException e) {
			Log.d("Test", "JSONException: " + e.getMessage());
		}

		generateNotification(context, 0, private_name, remote_id_partner, NormerioApplicationClass.getLoggedInUser("loggedIn"), age);
		NormerioApplicationClass.getUserGeneralObject(remote_id_partner);

	}

	@SuppressLint("NewApi") 
	public static void generateNotification(Context context, int icon, String private_name_sender, String remote_id_sender, String username, String age_sender) {
	
		// mBuilder is shared application state, so a fresh one keeps style and number set by other
		// handlers off this one.
		NormerioApplicationClass.createNewNotificationBuilder();
		NormerioApplicationClass.mBuilder.setSmallIcon(R.drawable.heart);
		
		// The cast requires the heart resource to be a BitmapDrawable; any other drawable type
		// throws ClassCastException here.
		NormerioApplicationClass.mBuilder.setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.drawable.heart)).getBitmap());
		NormerioApplicationClass.mBuilder.setContentTitle(context.getString(R.string.new_chat_partner_header));
		// With private name X and age 30, the text is X, the is string, 30, the years_old string
		// and the info string, joined by single spaces.
		NormerioApplicationClass.mBuilder.setContentText(private_name_sender + " " + context.getString(R.string.is) + " " + age_sender + " " + context.getString(R.string.years_old) + " " + context.getString(R.string.new_chat_partner_push_msg_info));
	
		Intent resultIntent = new Intent(context, WordsCountChattingActivity.class);
		
		resultIntent.putExtra("remote_id_partner", remote_id_sender);
		resultIntent.putExtra("username", username);
		resultIntent.putExtra("private_name", private_name_sender);
		resultIntent.putExtra("age", age_sender);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(FirstChattingActivity.class);
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT means a later new-partner notification rewrites
		// the extras of the same PendingIntent.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		NormerioApplicationClass.mBuilder.setAutoCancel(true);
		NormerioApplicationClass.mBuilder.setContentIntent(resultPendingIntent);
		
		NotificationManager mNotificationManager = (NotificationManager) context
			.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id makes each new-partner notification replace the previous one instead of
		// stacking.
		mNotificationManager.notify(NOTIFICATION_ID, NormerioApplicationClass.mBuilder.build());
	
	}

}
