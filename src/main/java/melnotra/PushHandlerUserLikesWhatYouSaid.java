/*
 * Handles a push saying the partner liked what the user said. The sender's id, read from the
 * username key, is checked against the stored active fragment. For FirstChattingActivity or
 * WordsCountChattingActivity it is also checked against that activity's static partner, and a
 * match adds an info line to the visible chat. The likes counter is raised on every push, whatever
 * screen is shown.
 */
package melnotra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import normerio.app.dating.R;

import zalritec.NormerioApplicationClass;

import evnenex.FirstChattingActivity;
import evnenex.LogInUserActivity;
import evnenex.WordsCountChattingActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHandlerUserLikesWhatYouSaid extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String private_name = null;
		String remote_id = null;
		
		try {
			JSONObject json = new JSONObject(intent.getExtras().getString(
					"com.parse.Data"));
			private_name = json.getString("private_name");
			remote_id = json.getString("username");
			
		} catch (JSONException e) {
		    e.printStackTrace();
		}
		
		// Load current active Fragment
		String help = "com.example.test2.ACTIVE_FRAGMENT";
		SharedPreferences sp = context.getSharedPreferences(help, Context.MODE_PRIVATE);
		String activeFragment = sp.getString("active", null);
		
		// Load current active Activity
		String help2 = "com.example.test2.ACTIVE_ACTIVITY";
		SharedPreferences sp2 = context.getSharedPreferences(help2, Context.MODE_PRIVATE);
		String activeActivity = sp2.getString("active", null);

		// This check runs separately from the activity checks below, so a matching fragment and a
		// matching chat activity can both react.
		if (activeFragment != null && activeFragment.equals(remote_id)) LogInUserActivity.userLikesWhatISaid();

		// Calling equals on the literal keeps a missing stored screen name from throwing.
		if("FirstChattingActivity".equals(activeActivity)) {
			if(remote_id.equals(FirstChattingActivity.partner.getRemote_id())) {
				FirstChattingActivity.addInfoMessage(private_name + " " + context.getString(R.string.likes_what_you_said), true);
			}
			
		}
		else if("WordsCountChattingActivity".equals(activeActivity)) {
			if(remote_id.equals(WordsCountChattingActivity.partner.getRemote_id())) {
				WordsCountChattingActivity.addInfoMessage(private_name + " " + context.getString(R.string.likes_what_you_said), true);
			}
		}
		
		NormerioApplicationClass.updateLikes(1);

			
	}

}
