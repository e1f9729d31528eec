/*
 * Receives a chat-invitation push and reads the partner's id, private name and age from the JSON
 * in the "com.parse.Data" extra. It then posts a notification that opens FirstChattingActivity
 * with those values. A shared flag in NormerioApplicationClass lets through one invitation at a
 * time: it is set before posting and cleared by a background thread that cancels the notification
 * about eleven seconds later. Invitations that arrive while the flag is set get no notification.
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

import org.json.JSONException;
import org.json.JSONObject;

public class PushHandlerChatInvitation extends BroadcastReceiver {
	
	/**
	 * A fixed id means a new notification replaces the previous one, and cancel removes whichever
	 * one is current.
	 */
	private static final int NOTIFICATION_ID = -1;
	private static final String ACTION_OPEN_FIRST_CHATTING_ACTIVITY = "action_open_first_chatting_activity";
	
	
	@Override
	public void onReceive(final Context context, Intent intent) {

    	// If parsing fails before a field is read, that field stays an empty string, and the
    	// notification is still posted with it.
    	String remote_id_partner = "";
        String private_name = "";
        String age = "";
            
        try {
			JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
			remote_id_partner = json.getString("remote_id_partner");
			private_name = json.getString("private_name");
	        age = json.getString("age");
	    	System.out.println("PushHandlerChatInventation private name: "+private_name+" age: "+age+ " remote id: "+remote_id_partner);
		} catch (JSONException e) {
			Log.d("Test", "JSONException: " + e.getMessage());
		}
        
        // Setting the flag before posting keeps later invitations out until the background thread
        // clears it.
        if(!NormerioApplicationClass.isShowing_invitation_actively()){
        	NormerioApplicationClass.setShowing_invitation_actively(true);
        	
        	System.out.println("User does not want a big Chatinvitation, so add notificaiton");
	        	generateNotification(context, 0, private_name, remote_id_partner,
	        			NormerioApplicationClass.getLoggedInUser("loggedIn"), age);
	        	
		    // removes the notification again after a few seconds
		    Runnable runnable = new Runnable() {
		    	@Override
		    	public void run() {
		    		// i runs from 0 to 10, which gives eleven one-second sleeps, so the cancel
		    		// comes about 11 seconds after posting; an interrupt cuts short only one
		    		// sleep.
		    		for (int i = 0; i <= 10; i++) {
			            try {
			                Thread.sleep(1000);
			            } catch (InterruptedException e) {
			                e.printStackTrace();
			            }
			        }
			        
				    NotificationManager mNotificationManager =  (NotificationManager)
				        		context.getSystemService(Context.NOTIFICATION_SERVICE);
				    mNotificationManager.cancel(NOTIFICATION_ID);
				    // Clearing the flag after the cancel lets the next invitation through.
				    NormerioApplicationClass.setShowing_invitation_actively(false);
		        }	
		    };
		        
		    Thread t = new Thread(runnable);
		    t.start();
        }
		
	}
	
	@SuppressLint("NewApi")
	public static void generateNotification(Context context, int icon, String private_name_sender, String remote_id_sender, String username, String age_sender) {
		
		NormerioApplicationClass.createNewNotificationBuilder();
		NormerioApplicationClass.mBuilder.setSmallIcon(R.drawable.normerio_magniglass_logo2);
		NormerioApplicationClass.mBuilder.setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(
				R.drawable.normerio_magniglass_logo2)).getBitmap());
		NormerioApplicationClass.mBuilder.setContentTitle(context.getString(R.string.chat_inventation_header));
		NormerioApplicationClass.mBuilder.setContentText(private_name_sender+" ("+age_sender+") "+context.getString(R.string.chat_inventation_push_msg_info));
        
		Intent resultIntent = new Intent(context, FirstChattingActivity.class);
		resultIntent.putExtra("remote_id_partner", remote_id_sender);
		resultIntent.putExtra("username", username);
		resultIntent.putExtra("private_name", private_name_sender);
		resultIntent.putExtra("age", age_sender);
		resultIntent.setAction(ACTION_OPEN_FIRST_CHATTING_ACTIVITY);
		
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // The stack builder object will contain an artificial back stack for the
        // started Activity. This ensures that navigating backward from the Activity
        // leads out of your application to the Home screen.
        stackBuilder.addParentStack(FirstChattingActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // FLAG_UPDATE_CURRENT rewrites the extras of an existing matching PendingIntent (request
        // code 0, same action and component), so a tap delivers the latest invitation's partner.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        		
        // AutoCancel removes the notification on tap, apart from the timed cancel in onReceive.
        NormerioApplicationClass.mBuilder.setAutoCancel(true);
        NormerioApplicationClass.mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =  (NotificationManager)
        		context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id allows you to update the notification later on.
        mNotificationManager.notify(NOTIFICATION_ID, NormerioApplicationClass.mBuilder.build());
       
	}
}
