package solvelix;

import android.app.Fragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class LogInUserOwnProfileFragment extends Fragment {
	public static boolean profileChanged = false;
	public static EditText realnameEditText;
	public static TextView textViewNameHeader;
	public static TextView textViewAgeHeader;
	public static TextView textViewCoins;
	public static Button buttonUnlockAgeRadius;
	public static Button buttonUnlockDistanceRadius;
	public static boolean ageRadiusUnlocked = false;
	public static boolean distanceRadiusUnlocked = false;
	public static boolean clickTimeAgeRadiusBuy = false;
	public static boolean clickTimeDistanceRadiusBuy = false;
}
