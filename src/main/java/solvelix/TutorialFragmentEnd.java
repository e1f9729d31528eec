/*
 * The last tutorial page, holding one button. A click sends the collected user data with
 * updateUserGeneral and then starts LogInUserActivity.
 */
package solvelix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import normerio.app.dating.R;

import zalritec.NormerioApplicationClass;

import evnenex.LogInUserActivity;

/**Just the final fragment*/
public class TutorialFragmentEnd extends Fragment implements OnClickListener {

	Button endTutorial;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_tutorial_end, container, false);

		endTutorial = (Button) rootView.findViewById(R.id.buttonEndTutorial);
		endTutorial.setOnClickListener(this);

		return rootView;
	}

	/**
	 * Only endTutorial is registered with this listener, so the view is not checked.
	 */
	@Override
	public void onClick(View v) {
		
		// The data is sent before the next activity starts, so the login screen follows the upload
		// call.
		NormerioApplicationClass.updateUserGeneral();
		
		Intent intent = new Intent(getActivity(), LogInUserActivity.class);
		startActivity(intent);
	}
}
