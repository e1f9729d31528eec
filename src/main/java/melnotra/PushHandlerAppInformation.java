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
import evnenex.LogInUserActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHandlerAppInformation extends BroadcastReceiver {
	
	/**
	 * A fixed id means each new info push replaces the previous one. It stays distinct from the
	 * chat invitation's -1.
	 */
	private static final int NOTIFICATION_ID = -3;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String info_text = "";
		String info_header = "";
			
		try {
			// The payload arrives as JSON in the "com.parse.Data" extra. On a JSONException,
			// fields not yet read stay empty strings and the notification is still posted.
			JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
			info_text = json.getString("info_text");
			info_header = json.getString("info_header");
		} catch (JSONException e) {
			Log.d("Test", "JSONException: " + e.getMessage());
		}
	
		generateNotification(context, 0, info_text, info_header);
		
	}
	
	@SuppressLint("NewApi")
	public static void generateNotification(Context context, int icon, String info_text, String info_header) {
				
		// mBuilder is shared application-wide, so a fresh one keeps other notifications' settings
		// off this one.
		NormerioApplicationClass.createNewNotificationBuilder();
		NormerioApplicationClass.mBuilder.setSmallIcon(R.drawable.normerio_magniglass_logo2);
		NormerioApplicationClass.mBuilder.setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(
				R.drawable.normerio_magniglass_logo2)).getBitmap());
		NormerioApplicationClass.mBuilder.setContentTitle(info_header);
		NormerioApplicationClass.mBuilder.setContentText(info_text);
        
		// Tapping opens the login screen, with FirstChattingActivity's parents as the back stack.
		Intent resultIntent = new Intent(context, LogInUserActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // The stack builder object will contain an artificial back stack for the
        // started Activity. This ensures that navigating backward from the Activity
        // leads out of your application to the Home screen.
        stackBuilder.addParentStack(FirstChattingActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes a matching pending intent take this
        // intent's extras instead of being recreated.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        		
        NormerioApplicationClass.mBuilder.setAutoCancel(true);
        NormerioApplicationClass.mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =  (NotificationManager)
        		context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id allows you to update the notification later on.
        mNotificationManager.notify(NOTIFICATION_ID, NormerioApplicationClass.mBuilder.build());
	}

}
