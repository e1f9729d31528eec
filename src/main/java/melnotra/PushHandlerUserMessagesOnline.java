/*
 * Shows a pushed chat message in the live chat, but only when the stored active screen is
 * FirstChattingActivity; the message is not saved.
 */
package melnotra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import evnenex.FirstChattingActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHandlerUserMessagesOnline extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {

		// initialize Variables
		String text = "";
		String timestmp ="";
		
		// get JSON data
		try {
			JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
			text = json.getString("text");
			timestmp =  json.getString("timestmp");
		}
		catch (JSONException e) {
			Log.d("Test", "JSONException: " + e.getMessage());
		}

		String help2 = "com.example.test2.ACTIVE_ACTIVITY";
		SharedPreferences sp2 = context.getSharedPreferences(help2, Context.MODE_PRIVATE);
		String activeActivity = sp2.getString("active", null); 
		
		// With no stored screen name, equals on null throws and the empty catch drops the message
		// without any log.
		try {
			if(activeActivity.equals("FirstChattingActivity")) {
				FirstChattingActivity.addMessageToLayout(text, "in", "new", timestmp);
			}

		} catch(NullPointerException e) {
		}
	}

}
