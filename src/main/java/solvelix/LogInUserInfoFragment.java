/*
 * Shows the static info page of the slide menu from its layout and, once its activity exists,
 * records itself as the active fragment.
 */
package solvelix;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import normerio.app.dating.R;

import zalritec.NormerioApplicationClass;

/**
 * The info screen of the slide menu: how Normerio works, credits and imprint.
 */
public class LogInUserInfoFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view to the container
		// itself.
		return inflater.inflate(R.layout.fragment_log_in_user_info, container, false);
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// back goes home from here (LogInUserActivity.onBackPressed)
		NormerioApplicationClass.saveActiveFragment(NormerioApplicationClass.INFO_FRAGMENT);
	}
}
