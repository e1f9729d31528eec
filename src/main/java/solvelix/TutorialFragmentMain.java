/*
 * A tutorial page whose whole content comes from its layout, created through the no-argument
 * constructor.
 */
package solvelix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import normerio.app.dating.R;

/**
 * Tutorial page telling how a chat works.
 */
public class TutorialFragmentMain extends Fragment {

	/**
	 * Public no-argument constructor, so the system can re-create the fragment.
	 */
	public TutorialFragmentMain() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the view to the container
		// itself.
		View rootView = inflater.inflate(R.layout.fragment_tutorial_main, container, false);

		return rootView;
	}
}
