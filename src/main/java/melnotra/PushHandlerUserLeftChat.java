/*
 * Closes the open chat when a push says the partner left, but only while the stored active screen
 * is FirstChattingActivity; otherwise it only logs.
 */
package melnotra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import evnenex.FirstChattingActivity;

public class PushHandlerUserLeftChat extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String help2 = "com.example.test2.ACTIVE_ACTIVITY";
		SharedPreferences sp2 = context.getSharedPreferences(help2, Context.MODE_PRIVATE);
		String activeActivity = sp2.getString("active", null);
		
		if(activeActivity != null && activeActivity.equals("FirstChattingActivity")) {
			InfoMessage.message(context, "Sorry your Partner left the Chat");
			// A NullPointerException from closeChat is caught and logged, so the receiver returns
			// normally after the info message.
			try {
				FirstChattingActivity.closeChat();
			} catch(NullPointerException e) {
				System.out.println("FirstChattingActivity was not open");
			}
			
		}
		else {
			System.out.println("Got Action: UserLeftChat, but FirstChattingActivity is not running");
		}
	}

}
