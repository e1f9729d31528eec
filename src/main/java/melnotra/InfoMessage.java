/*
 * Shows a text as a long-duration Toast in the given Context.
 */
package melnotra;

import android.content.Context;
import android.widget.Toast;

public class InfoMessage {

	public static void message(Context context,String message_text){
		Toast.makeText(context, message_text, Toast.LENGTH_LONG).show();
	}
	
}
