/*
 * Reacts to a push saying a partner accepted an invitation, and routes it by the screen name
 * stored under active in the ACTIVE_ACTIVITY preferences. With no stored name it shows a short
 * message. In WordsCountChattingActivity or LogInUserActivity it calls that activity's static
 * openChatAfterPartnerAccepted with the partner's id, name and age.
 */
package melnotra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import evnenex.LogInUserActivity;
import evnenex.WordsCountChattingActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHandlerPartnerAcceptedInvitation extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String remote_id_partner = "";
		String private_name = "";
		String age = "";
		
		// On a parse failure, any value not yet read stays an empty string.
		try {
			JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
			remote_id_partner = json.getString("remote_id_partner");
			age = json.getString("age");
			private_name = json.getString("private_name");

		} catch (JSONException e) {
			Log.d("Test", "JSONException: " + e.getMessage());
		}
		
		String help2 = "com.example.test2.ACTIVE_ACTIVITY";
		SharedPreferences sp2 = context.getSharedPreferences(help2, Context.MODE_PRIVATE);
		String activeActivity = sp2.getString("active", null);
		
		// Any other stored screen name matches no branch, and the push is ignored.
		if(activeActivity == null) {
			InfoMessage.message(context, private_name + " accepted your Invitation");
		}
		else if(activeActivity.equals("WordsCountChattingActivity")) {
			WordsCountChattingActivity.openChatAfterPartnerAccepted(remote_id_partner, private_name, age);
		}
		else if(activeActivity.equals("LogInUserActivity")) {
			LogInUserActivity.openChatAfterPartnerAccepted(remote_id_partner, private_name, age);
		}
		

	}

}
