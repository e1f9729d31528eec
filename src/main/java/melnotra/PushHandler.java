/*
 * Activity subclass with no members of its own, so all behaviour comes from Activity.
 */
package melnotra;

import android.app.Activity;

public class PushHandler extends Activity {
	
}
