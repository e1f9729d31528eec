/*
 * Activity that reads the partner's id, age and private name, plus the username, from its
 * launching Intent in onCreate. It then shows a ChatInvitationFragment dialog that carries those
 * values as arguments. onCreate must set the fields and the fragment manager before chatInvitation
 * runs, because chatInvitation reads username from the field and uses fragmanager.
 */
package melnotra;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import solvelix.ChatInvitationFragment;

public class ContextForChatinvitationFragment extends Activity {
	private FragmentManager fragmanager;
	private String remote_id_partner;
	private String age_partner;
	private String private_name_partner;
	private String username;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Each extra missing from the Intent leaves its field null, and that null is passed on
		// into the fragment's arguments.
		remote_id_partner = intent.getStringExtra("remote_id_partner");
		age_partner = intent.getStringExtra("age");
		private_name_partner = intent.getStringExtra("private_name");
		username = intent.getStringExtra("username");
				
		fragmanager =  getFragmentManager();
		chatInvitation(remote_id_partner, private_name_partner, age_partner);
	}
	
	/**
	 * The parameters supply the id, name and age, but username always comes from the field set in
	 * onCreate.
	 */
	public void chatInvitation(String remote_id_partner, String private_name, String age){
		

		ChatInvitationFragment fragment = new ChatInvitationFragment();
		Bundle bundle = new Bundle();
		bundle.putString("username", username);
		bundle.putString("remote_id_partner", remote_id_partner);
		bundle.putString("private_name", private_name);
		bundle.putString("age", age);
		fragment.setArguments(bundle);
		
		FragmentTransaction transaction = fragmanager.beginTransaction();
		transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
		// Because the transaction is on the back stack, the back button pops it and dismisses the
		// dialog.
		transaction.addToBackStack(null);
		fragment.show(transaction, "ChatInvitationFragment");
		
	}

}
