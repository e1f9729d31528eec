package evnenex;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Debug;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import normerio.app.dating.R;
import normerio.slidingmenu.adapter.NavDrawerListAdapter;
import normerio.slidingmenu.model.NavDrawerItem;

import zalritec.NormerioApplicationClass;

import melnotra.DatabaseAdapter;
import melnotra.InfoMessage;
import melnotra.User;

import solvelix.AgeFragment;
import solvelix.AppearanceHintFragment;
import solvelix.ChatLikesFragment;
import solvelix.DescriptionFragment;
import solvelix.GotItFragment;
import solvelix.HateFragment;
import solvelix.InviteFriendFragment;
import solvelix.LanguagesFragment;
import solvelix.LifeGoalFragment;
import solvelix.LikeFragment;
import solvelix.LogInUserAllChatsFragment;
import solvelix.LogInUserChattingFragment;
import solvelix.LogInUserInfoFragment;
import solvelix.LogInUserMainFragment;
import solvelix.LogInUserOwnProfileFragment;
import solvelix.LogInUserPartnerProfileFragment;
import solvelix.LogOutFragment;
import solvelix.LookingAgeFragment;
import solvelix.LookingForInvitationFragment;
import solvelix.MoreQuestionsFragment;
import solvelix.NoInternetConnectionFragment;
import solvelix.SearchingRadiusFragment;
import solvelix.TopicsFragment;
import solvelix.WhatMakesYouLaughFragment;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.PushService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Lint's NewApi check is suppressed for the whole activity, so calls above the minimum API level
 * are not flagged here.
 */
@SuppressLint("NewApi")
public class LogInUserActivity extends Activity{

	// Static, global variables
	public static Context context;
	/**
	 * These static fields are set by the running instance in onCreate and onResume. The static
	 * helpers below read them without a reference to the activity.
	 */
	public static String username;
	public static String id_partner;
	public static String remote_id_partner;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private TypedArray navMenuIcons;
	static DrawerLayout mDrawerLayout;
	private static ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private NavDrawerListAdapter adapter;
	private ArrayList<NavDrawerItem> navDrawerItems;
	static LayoutInflater layoutInflater;
	public static List<User> allUser;
	private static boolean logoutCalled;
	static InputMethodManager inputManager;
	private static ActionBar actionBar;

	// static non-global
	static FragmentManager fragmanager;
	static ConnectivityManager connectivity_manager;
	static DatabaseAdapter database_adapter;

	/**
	 * Intent action that checkAction matches. A notification must set exactly this string to open
	 * a chat directly.
	 */
	private static final String ACTION_CHATTING_FRAGMENT = "action_chatting_fragment";


	/** 
	 * 
	 * 
	 * 			ON CREATE AND INITIALIZING
	 * 
	 * 
	 * 
	 */ 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Steps run in order: static fields, then the database and user list, then the drawer,
		// then the first screen, and the notification action last.
		super.onCreate(savedInstanceState); 
		// get intent which called this Activity
		Intent intent = getIntent();

		// get the logged in user and the partner ids from intent
		username = NormerioApplicationClass.getLoggedInUser("loggedIn");
		// getStringExtra returns null when the extra is absent, so both partner ids may be null
		// after this block.
		try {
			remote_id_partner = intent.getStringExtra("remote_id_partner");
			id_partner=intent.getStringExtra("id");
		} catch (Exception e) {}
		// save context 
		context = this;

		// Marks this screen as the active activity. onPause clears it and onResume sets it again.
		NormerioApplicationClass.saveActiveActivity("LogInUserActivity");



		// The layout must be set before any findViewById call below.
		setContentView(R.layout.activity_log_in_user);

		// save fragment manager in static variable
		fragmanager = getFragmentManager();
		// for checking internet connection
		connectivity_manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// initialize input manager which shows /hides keyboard
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// initialize layoutInflater
		layoutInflater = getLayoutInflater();


		// initialize database_adapter
		database_adapter = new DatabaseAdapter(this);
		// fill conversations set with conversations from DB
		fillConversationsSet();

		// mTitle is shown when the drawer closes and mDrawerTitle while it is open.
		mTitle = getTitle();
		mDrawerTitle = getString(R.string.menu);

		// nav drawer icons from resources
		navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerListener(new CloseKeyboardWhenOpenDrawerListener());
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);

		// navMenuIcons must stay unrecycled until addNavDrawerItems has read every icon it needs.
		navDrawerItems = new ArrayList<NavDrawerItem>();

		addNavDrawerItems();


		// Recycle the typed array
		navMenuIcons.recycle();		

		// setting the nav drawer list item click listener
		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

		// setting the nav drawer list adapter
		adapter = new NavDrawerListAdapter(getApplicationContext(),
				navDrawerItems);		

		// The list indices of this adapter are the positions passed to displayView and
		// setupActionBar.
		mDrawerList.setAdapter(adapter);		

		actionBar = getActionBar();

		// The home button opens and closes the drawer through mDrawerToggle, not through up
		// navigation.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_stripes_wide, //nav menu toggle icon
				R.string.app_name, // nav drawer open - description for accessibility
				R.string.app_name // nav drawer close - description for accessibility
				) {
			public void onDrawerClosed(View view) {
				getActionBar().setTitle(mTitle);
				// calling onPrepareOptionsMenu() to show action bar icons
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				new CloseKeyboardWhenOpenDrawerListener().onDrawerOpened(drawerView);
				getActionBar().setTitle(mDrawerTitle);
				// calling onPrepareOptionsMenu() to hide action bar icons
				invalidateOptionsMenu();
			}
		};
		// DrawerLayout keeps a single drawer listener, so this call replaces the one set above;
		// mDrawerToggle's onDrawerOpened hides the keyboard as that one does.
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// The main screen is only added on a fresh start. After recreation the FragmentManager
		// restores the previous fragments.
		if (savedInstanceState == null) {
			// initially start with main screen
			displayView(1);
		}


		/**
		 * NOTIFICATIONS, PARTNER CHATTING, MATCHES, LIKES ETC
		 */

		// if opened Activity from notification with action set, check which action to call
		if (intent.getAction() != null) {
			// This runs after displayView(1), so the chatting fragment replaces the main screen.
			checkAction(intent.getAction());
		}
	}

	/** 
	 * 
	 * 
	 * 			NOTIFICATIONS DEALING
	 * 
	 * 
	 * 
	 */ 

	/**
	 * When called by notification, method checks for action set, and
	 * performs these actions
	 * @param string
	 */
	public void checkAction(String string) {
		// Unknown actions are ignored and the main screen stays.
		switch (string) {
		case ACTION_CHATTING_FRAGMENT:
			displayChattingFragment(remote_id_partner);
			break;

		default:
			break;
		}
	}

	/**
	 * Opens the chat with the first user in allUser whose remote id equals the argument. The
	 * partner's notification count is reset to 0, keyed by the local _id.
	 */
	public static void displayChattingFragment(String remote_id_partner) {
		// find the user in allUser whose remote id matches the partner
		User item = null;
		for (int i = 0; i < allUser.size(); i++) {
			if (allUser.get(i).getRemote_id().equals(remote_id_partner)) {
				item = allUser.get(i);
				break;
			}
		}
		// a partner not stored on this phone has no chat to open: the current screen stays
		if (item == null) {
			return;
		}
		// The fragment receives the remote id taken from the matched User.
		Fragment fragment = new LogInUserChattingFragment();

		Bundle bundle = new Bundle();
		bundle.putString("remote_id", item.getRemote_id());
		fragment.setArguments(bundle);

		// put name into action bar
		actionBar.setTitle(item.getPrivate_name());

		NormerioApplicationClass.saveNumberNotifications(String.valueOf(item.get_id()), 0);

		fragmanager.beginTransaction().replace(R.id.frame_container, fragment).commit();

		// close drawer
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	/**
	 * Loads every stored user for the logged-in username. If the load throws, allUser keeps its
	 * previous value, which is null on the first run.
	 */
	public void fillConversationsSet() {
		// initialize static list allUser, which will have all User on the phone

		try {
			allUser = database_adapter.getAllUser(username);
		} catch (Exception e) {			
			System.out.println("LogInUser Activity: Filling ConversationsSet, no User existing so far");
			e.printStackTrace();
		}

	}

	/** 
	 * 
	 * 
	 * 			SLIDE MENU DEALING
	 * 
	 * 
	 * 
	 */ 

	public void addNavDrawerItems() {

		// Rebuilds the list from scratch, so calling this again does not duplicate entries.
		navDrawerItems.clear();

		// 1) first seperator
		navDrawerItems.add(new NavDrawerItem("", "seperator_conversations", navMenuIcons.getResourceId(3, -1), false, "", ""));

		// 2) home (main Fragment)
		navDrawerItems.add(new NavDrawerItem(getString(R.string.title_activity_log_in_user_home), "main", navMenuIcons.getResourceId(2, -1), false, "", ""));

		// 3) seperator
		navDrawerItems.add(new NavDrawerItem("", "seperator_conversations", navMenuIcons.getResourceId(3, -1), false, "", ""));

		// 4) own profile
		navDrawerItems.add(new NavDrawerItem(getString(R.string.title_activity_own_profile), "ownprofile", navMenuIcons.getResourceId(1, -1), false, "", ""));	

		// 5) seperator
		navDrawerItems.add(new NavDrawerItem("", "seperator_conversations", navMenuIcons.getResourceId(3, -1), false, "", ""));

		// 6) View for all chats
		navDrawerItems.add(new NavDrawerItem(getString(R.string.title_activity_chats), "chats", navMenuIcons.getResourceId(3, -1), false, "", ""));		

		// 7) seperator
		navDrawerItems.add(new NavDrawerItem("", "seperator_conversations", navMenuIcons.getResourceId(3, -1), false, "", ""));

		// 8) info screen
		navDrawerItems.add(new NavDrawerItem(getString(R.string.title_activity_info), "info", navMenuIcons.getResourceId(4, -1), false, "", ""));

		// 9) seperator
		navDrawerItems.add(new NavDrawerItem("", "seperator_conversations", navMenuIcons.getResourceId(3, -1), false, "", ""));

		// 10) invite a friend
		navDrawerItems.add(new NavDrawerItem(getString(R.string.title_activity_invite_friends), "invite_friends", navMenuIcons.getResourceId(6, -1), false, "", ""));

		// 11) seperator
		navDrawerItems.add(new NavDrawerItem("", "seperator_conversations", navMenuIcons.getResourceId(3, -1), false, "", ""));

		// 12) log out
		navDrawerItems.add(new NavDrawerItem(getString(R.string.title_activity_log_out), "log_out", navMenuIcons.getResourceId(5, -1), false, "", ""));

		// 13) seperator
		navDrawerItems.add(new NavDrawerItem("", "seperator_conversations", navMenuIcons.getResourceId(3, -1), false, "", ""));
	}

	/**
	 * Gives fragments access to the drawer views so they can select items or close the drawer.
	 */
	public static ListView getDrawerList() {
		return mDrawerList;
		
	}
	public static DrawerLayout getDrawerLayout() {
		return mDrawerLayout;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// check whether nav drawer is opened
		@SuppressWarnings("unused")
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Diplaying fragment view for corresponding item in slidemenu
	 * */
	public void displayView(int position) {
		// create Fragment object
		Fragment fragment = null;

		// switch position/ changed ids in slide menu
		switch (position) {
		// Positions are indices into navDrawerItems. Odd indices are entries and even indices are
		// separators. Example: index 5 is "chats", index 4 is a separator.
		case 1:
			// home has position 1
			fragment = new LogInUserMainFragment();
			// second label, if title need to be changed
			setTitle("");
			break;
		// When offline, checkInternetConnection shows its dialog, fragment stays null, and the
		// current screen is kept.
		case 3:
			// check internet connection, open own profile fragment only if connected
			if (checkInternetConnection()) {
				// create own profile Fragment
				fragment = new LogInUserOwnProfileFragment();
				// second label, if title need to be changed
				setTitle("");
			}
			break;
		case 5:
			// create all chats Fragment
			fragment = new LogInUserAllChatsFragment();
			// second label, if title need to be changed
			setTitle("");
			break;
		case 7:
			// create info Fragment
			fragment = new LogInUserInfoFragment();
			// second label, if title need to be changed
			setTitle("");
			break;
		// Invite and log out are dialogs, not screens. They leave fragment null, so the drawer
		// selection and action bar stay unchanged.
		case 9:
			// show invite friend dialog
			InviteFriendFragment inviteFragment = new InviteFriendFragment();
			FragmentTransaction transaction2 = fragmanager.beginTransaction();
			transaction2.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
			transaction2.addToBackStack(null);				
			inviteFragment.show(transaction2, "InviteFriendsFragment");
			break;
		case 11:
			// show log out dialog
			LogOutFragment logOutFragment = new LogOutFragment();
			FragmentTransaction transaction = fragmanager.beginTransaction();

			transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
			transaction.addToBackStack(null);				
			logOutFragment.show(transaction, "LogOutFragment");
			break;
		default:
			break;
		}

		// fragment is null for separators, for the two dialogs and for own profile while offline.
		// All of these reach the error log.
		if (fragment != null) {
			fragmanager.beginTransaction().replace(R.id.frame_container, fragment)
			.commit();	    	

			// update selected item and title, then close the drawer
			mDrawerList.setItemChecked(position, true);
			// This keeps the checked row in sync with the screen shown, using the same index as
			// navDrawerItems.
			mDrawerList.setSelection(position);
			mDrawerLayout.closeDrawer(mDrawerList);

			// setupActionBar expects the same position numbers as the switch above.
			setupActionBar(position);

		} else {
			// error in creating fragment
			Log.e("LogInUserActivity", "Error in creating fragment");
		}
		// always hide keyboard
		hideKeyBoard();
	}

	/**
	 * this method is called from the fragments, and selects the neeeded 
	 * item in the slide menu
	 * @param position
	 */
	public static void selectItemAndCloseDrawer(int position) {
		// update selected item and title, then close the drawer
		mDrawerList.setItemChecked(position, true);
		mDrawerList.setSelection(position);
		mDrawerLayout.closeDrawer(mDrawerList);
	}


	/**
	 * Lets fragments open the drawer, for example to reach the conversations.
	 */
	public static void openMessages() {
		mDrawerLayout.openDrawer(mDrawerList);
	}


	/**
	 * The title is stored in mTitle so onDrawerClosed can restore it after showing the menu title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Slide menu item click listener
	 * */
	private class SlideMenuClickListener implements
	ListView.OnItemClickListener {
		/**
		 * Separator rows are clickable too. They fall into the default case of displayView.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// display view for selected nav drawer item
			displayView(position);	
		}
	}




	/**
	 * Position numbers match displayView: 1 home, 3 own profile, 5 chats, 7 info. Any other value
	 * hides both the custom view and the title.
	 */
	public static void setupActionBar(int position){
		// make action bar icon transparent

		actionBar.setIcon(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
		
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		
		switch (position) {
		// case 1, home, put logo on center
		case 1:

			// Only home sets the logo image. Cases 3, 5 and 7 inflate the same layout without
			// changing it.
			actionBar.setDisplayShowCustomEnabled(true);	            
			actionBar.setDisplayShowTitleEnabled(true);

			View v = layoutInflater.inflate(R.layout.background_actionbar, null);
			ImageView imgv_logo = (ImageView) v.findViewById(R.id.imageView_Header);
			imgv_logo.setBackgroundResource(R.drawable.normerio_magniglass_logo2_big);

			actionBar.setCustomView(v);
			break;
			
			// own profile
		case 3:
	
			actionBar.setDisplayShowCustomEnabled(true);	            
			actionBar.setDisplayShowTitleEnabled(true);
			View v2 = layoutInflater.inflate(R.layout.background_actionbar, null);
			
			actionBar.setCustomView(v2);
			
			break;


			// chats
		case 5:
			actionBar.setDisplayShowCustomEnabled(true);	            
			actionBar.setDisplayShowTitleEnabled(true);
			View v3 = layoutInflater.inflate(R.layout.background_actionbar, null);
			
			
			actionBar.setCustomView(v3);
			break;
			

			// info
		case 7:
			actionBar.setDisplayShowCustomEnabled(true);	            
			actionBar.setDisplayShowTitleEnabled(true);
			View v4 = layoutInflater.inflate(R.layout.background_actionbar, null);
			
			
			actionBar.setCustomView(v4);
			break;

		default:
			actionBar.setDisplayShowCustomEnabled(false);	            
			actionBar.setDisplayShowTitleEnabled(false);

			
			break;
		}
	}

	/**
	 * Replaces the custom action bar view with a layout that shows the given name, used for
	 * partner chat or profile screens.
	 */
	public static void setUpActionBarWithName(String name){
		actionBar.setDisplayShowCustomEnabled(true);	            
		actionBar.setDisplayShowTitleEnabled(true);

		View v = layoutInflater.inflate(R.layout.background_actionbar_partner_chat_profile, null);
		TextView textViewName = (TextView) v.findViewById(R.id.textView_Name);
		textViewName.setText(name);
		actionBar.setCustomView(v);
	}


	/**
	 * Called when invalidateOptionsMenu() is triggered
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(normerio.app.dating.R.menu.log_in_user_activity_actions, menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * mDrawerToggle gets the click first. When it consumes the home button, this method returns
	 * before the switch.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean v = true;

		// toggle nav drawer on selecting action bar app icon/title
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		// Handle action bar actions click
		switch (item.getItemId()) {
		// This case is only reached if the toggle did not consume home. It returns true without
		// further action.
		case android.R.id.home:
			break;
		case R.id.action_open_partner_profile:
			Fragment fragment = new LogInUserPartnerProfileFragment();

			Bundle bundle = new Bundle();
			// While a partner screen is shown, the stored active fragment value is used as the
			// partner's remote id.
			bundle.putString("remote_id", NormerioApplicationClass.getActiveFragment());
			fragment.setArguments(bundle);
			FragmentManager fragmentManager = getFragmentManager();

			fragmentManager
			.beginTransaction()
			.replace(R.id.frame_container, fragment).commit();
			hideKeyBoard();
			break;
		case R.id.action_invite_to_private_chat:
			// Offline, the no-connection dialog is shown and no invitation is sent.
			if (checkInternetConnection()) {
				sendPrivateChatInvitation();
			}
			break;

		default:
			v = super.onOptionsItemSelected(item);
		}

		return v;
	}

	/** 
	 * 
	 * 
	 * 			VIEW HANDLING
	 * 
	 * 
	 * 
	 */ 


	/**
	 * onRadioButton clicked
	 * @param view
	 */

	public void onRadioButtonClicked(View view) {
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();

		// Check which radio button was clicked
		switch(view.getId()) {
		// Each change is saved only for the button that became checked. Callbacks for unchecked
		// buttons are ignored.
		case R.id.RadioButtonMale:
			if (checked) {
				NormerioApplicationClass.saveDataChange("gender", "male");
			}
			break;
		case R.id.RadioButtonFemale:
			if (checked) {
				NormerioApplicationClass.saveDataChange("gender", "female");}
			break;
		case R.id.RadioButtonLookingMale:
			if (checked) {
				NormerioApplicationClass.saveDataChange("lookinggender", "male");
			}
			break;
		case R.id.RadioButtonLookingFemale:
			if (checked) {
				NormerioApplicationClass.saveDataChange("lookinggender", "female");
			}
			break;
		case R.id.RadioButtonLookingDate:
			if (checked) {
				NormerioApplicationClass.saveDataChange("intentions", "date");
			}
			break;
		case R.id.RadioButtonLookingFriends:
			if (checked) {
				NormerioApplicationClass.saveDataChange("intentions", "friends");
			}
			break;
		case R.id.RadioButtonLookingFriendsDate:
			if (checked) {
				NormerioApplicationClass.saveDataChange("intentions", "both");
			}
			break;
		}
	}

	/**
	 * this method is called from xml in fragment
	 * @param view
	 */

	public void changeRealname(View view) {
		// Trimming means a name of only spaces counts as empty and is rejected.
		String realname = String.valueOf(LogInUserOwnProfileFragment.realnameEditText.getText()).trim();
		if (realname.equals("")) {
			InfoMessage.message(context, getString(R.string.you_have_to_put_in_a_name));
		}
		else {
			// save change in text for future use
			NormerioApplicationClass.saveDataChange("private_name", realname);
			// save into header
			LogInUserOwnProfileFragment.textViewNameHeader.setText(realname);
			// make edittext empty, set hint to new realname
			LogInUserOwnProfileFragment.realnameEditText.setText("");
			// The field is cleared and the saved name becomes its hint, so the current value shows
			// as a placeholder.
			LogInUserOwnProfileFragment.realnameEditText.setHint(realname);
		}
		// no matter what, hide keyboard at the end
		hideKeyBoard();
	}

	/** 
	 * 
	 * 
	 * 			SOME STATIC METHODS 
	 * FOR HIDING KEYBOARD
	 * GETTING USERNAME
	 * BACK BUTTON
	 * RESUME
	 * DESTROY
	 * 
	 * 
	 * 
	 */ 

	public static void hideKeyBoard() {
		// first try getting current Focus
		try {
			// getCurrentFocus returns null when no view has focus. The resulting
			// NullPointerException is caught, so the call simply does nothing.
			inputManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (NullPointerException e) {
			// no view has the current focus
			e.printStackTrace();
		}

	}






	/**
	 * Every open* dialog below follows one pattern: fade animations, a back stack entry so Back
	 * removes the dialog, and show with a fixed tag.
	 */
	public void openGetCoins(View v) {
		GotItFragment fragment = new GotItFragment();
		FragmentManager fragmanager = getFragmentManager(); 
		Bundle bundle = new Bundle();
		bundle.putString("info_text", getString(R.string.answer_questions_and_win_coins));
		fragment.setArguments(bundle);

		FragmentTransaction transaction = fragmanager.beginTransaction();

		transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
		transaction.addToBackStack(null);				
		fragment.show(transaction, "GotItFragment");
	}


	public void openEditLikes(View v) {
		ChatLikesFragment fragment = new ChatLikesFragment();

		FragmentManager fragmanager = getFragmentManager(); 

		// getExtras returns null when the launching intent had no extras, in which case the dialog
		// gets no arguments.
		fragment.setArguments(getIntent().getExtras());

		FragmentTransaction transaction = fragmanager.beginTransaction();

		transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
		transaction.addToBackStack(null);				
		fragment.show(transaction, "EditLikesFragment");
	}

	public void openEditLookingForInvitations(View v) {
		LookingForInvitationFragment fragment = new LookingForInvitationFragment();

		FragmentManager fragmanager = getFragmentManager(); 

		fragment.setArguments(getIntent().getExtras());

		FragmentTransaction transaction = fragmanager.beginTransaction();

		transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
		transaction.addToBackStack(null);				
		fragment.show(transaction, "LookingForInvitationFragment");
	}

	/**
	 * This method takes no View parameter, so it cannot be bound from XML. It is called from
	 * buySearchingDistanceRadius.
	 */
	public void openSearchRadiusFragment() {
		SearchingRadiusFragment fragment = new SearchingRadiusFragment();

		FragmentManager fragmanager = getFragmentManager(); 

		fragment.setArguments(getIntent().getExtras());

		FragmentTransaction transaction = fragmanager.beginTransaction();

		transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
		transaction.addToBackStack(null);				
		fragment.show(transaction, "SearchingRadiusFragment");
	}

	public void openAgeFragment(View v) {
		AgeFragment fragment = new AgeFragment();

		FragmentManager fragmanager = getFragmentManager(); 

		fragment.setArguments(getIntent().getExtras());

		FragmentTransaction transaction = fragmanager.beginTransaction();

		transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
		transaction.addToBackStack(null);				
		fragment.show(transaction, "AgeFragment");
	}

	/**
	 * Called from buySearchingAgeRadius after a purchase or when the radius is already unlocked.
	 */
	public void openLookingAgeFragment() {
		LookingAgeFragment fragment = new LookingAgeFragment();

		FragmentManager fragmanager = getFragmentManager(); 

		fragment.setArguments(getIntent().getExtras());

		FragmentTransaction transaction = fragmanager.beginTransaction();

		transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
		transaction.addToBackStack(null);				
		fragment.show(transaction, "LookingAgeFragment");
	}

	public void openLanguagesFragment(View v) {
		LanguagesFragment fragment = new LanguagesFragment();

		FragmentManager fragmanager = getFragmentManager(); 

		fragment.setArguments(getIntent().getExtras());

		FragmentTransaction transaction = fragmanager.beginTransaction();

		transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
		transaction.addToBackStack(null);				
		fragment.show(transaction, "LanguagesFragment");
	}

	public void openDescriptionFragment(View v) {
		DescriptionFragment fragment = new DescriptionFragment();

		FragmentManager fragmanager = getFragmentManager(); 

		fragment.setArguments(getIntent().getExtras());

		FragmentTransaction transaction = fragmanager.beginTransaction();

		transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
		transaction.addToBackStack(null);				
		fragment.show(transaction, "DescriptionFragment");
	}

	public void openLikeFragment(View v) {
		LikeFragment fragment = new LikeFragment();

		FragmentManager fragmanager = getFragmentManager(); 

		fragment.setArguments(getIntent().getExtras());

		FragmentTransaction transaction = fragmanager.beginTransaction();

		transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
		transaction.addToBackStack(null);				
		fragment.show(transaction, "LikeFragment");
	}

	public void openHateFragment(View v) {
		HateFragment fragment = new HateFragment();

		FragmentManager fragmanager = getFragmentManager(); 

		fragment.setArguments(getIntent().getExtras());

		FragmentTransaction transaction = fragmanager.beginTransaction();

		transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
		transaction.addToBackStack(null);				
		fragment.show(transaction, "HateFragment");
	}

	public void openLifeGoalFragment(View v) {
		LifeGoalFragment fragment = new LifeGoalFragment();

		FragmentManager fragmanager = getFragmentManager(); 

		fragment.setArguments(getIntent().getExtras());

		FragmentTransaction transaction = fragmanager.beginTransaction();

		transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
		transaction.addToBackStack(null);				
		fragment.show(transaction, "LifeGoalFragment");
	}

	public void openWhatMakesYouLaughFragment(View v) {
		WhatMakesYouLaughFragment fragment = new WhatMakesYouLaughFragment();

		FragmentManager fragmanager = getFragmentManager(); 
		fragment.setArguments(getIntent().getExtras());

		FragmentTransaction transaction = fragmanager.beginTransaction();

		transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
		transaction.addToBackStack(null);				
		fragment.show(transaction, "LaughFragment");
	}

	public void openAppearanceFragment(View v) {
		AppearanceHintFragment fragment = new AppearanceHintFragment();

		FragmentManager fragmanager = getFragmentManager(); 

		fragment.setArguments(getIntent().getExtras());

		FragmentTransaction transaction = fragmanager.beginTransaction();

		transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
		transaction.addToBackStack(null);				
		fragment.show(transaction, "HintAppearance");
	}

	public void openMoreQuestionsFragment(View v) {
		MoreQuestionsFragment fragment = new MoreQuestionsFragment();
		FragmentManager fragmanager = getFragmentManager(); 
		fragment.setArguments(getIntent().getExtras());
		FragmentTransaction transaction = fragmanager.beginTransaction();
		transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
		transaction.addToBackStack(null);				
		fragment.show(transaction, "MoreQuestions");
	}

	/**
	 * This method is static, so it uses the stored context as the host Activity. Unlike the
	 * others, it passes no arguments.
	 */
	public static void openTopicsFragment(View v) {
		TopicsFragment fragment = new TopicsFragment();

		FragmentManager fragmanager = ((Activity) context).getFragmentManager(); 

		FragmentTransaction transaction = fragmanager.beginTransaction();

		transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
		transaction.addToBackStack(null);				
		fragment.show(transaction, "TopicsFragment");
	}


	/**
	 * 
	 * THIS METHOD UNLOCKS THE SEARCHING DISTANCE AND AGE RADIUS FOR 24H
	 * CALLED FROM the LogInUserOwnProfileFragment
	 * @param v
	 */
	public void buySearchingAgeRadius(View v) {
		// A purchase needs two clicks. The first arms clickTimeAgeRadiusBuy and the second, while
		// the flag is still set, spends the coins.
		if (!LogInUserOwnProfileFragment.ageRadiusUnlocked) {
			if (LogInUserOwnProfileFragment.clickTimeAgeRadiusBuy == false) {
				LogInUserOwnProfileFragment.clickTimeAgeRadiusBuy = true;
				InfoMessage.message(context, context.getString(R.string.press_again_to_unlock_age_radius));
				// second click must come within 5 seconds
				Runnable mRunnableClickTimeUnlockPicture = new Runnable() {

					@Override
					public void run() {
						// Five 1-second sleeps give the 5-second window before the flag is cleared
						// on this background thread.
						for (int i = 0; i < 5; i++) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						LogInUserOwnProfileFragment.clickTimeAgeRadiusBuy = false;
					}
				};

				Thread t = new Thread(mRunnableClickTimeUnlockPicture);
				t.start();
			}
			else {
				// The flag is cleared at once, so a third click starts a new confirmation.
				LogInUserOwnProfileFragment.clickTimeAgeRadiusBuy = false;
				// Costs 500 coins. If the balance is lower, nothing is deducted and the balance is
				// shown instead.
				if (updateCoins(-500)) {
					// The current time in milliseconds is stored under this key.
					NormerioApplicationClass.saveDataChange("use_age_radius_until", String.valueOf(new Date().getTime()));
					LogInUserOwnProfileFragment.buttonUnlockAgeRadius.setText("24h");
					LogInUserOwnProfileFragment.ageRadiusUnlocked = true;
					openLookingAgeFragment();					
				}
				else {
					// not enough coins, tell the user how many he has
					InfoMessage.message(context, context.getString(R.string.not_enough_coins));
					InfoMessage.message(context, context.getString(R.string.you_have)+" "+NormerioApplicationClass.getNumber("coins")+ " " + context.getString(R.string.coins));
				}

			}
		}
		else {
			// Already unlocked: the age dialog opens without any charge.
			openLookingAgeFragment();		
		}
	}

	public void buySearchingDistanceRadius(View v) {
		// This follows the same two-click, 5-second, 500-coin flow as buySearchingAgeRadius, but
		// for the distance radius.
		if (!LogInUserOwnProfileFragment.distanceRadiusUnlocked) {
			if (LogInUserOwnProfileFragment.clickTimeDistanceRadiusBuy == false) {
				LogInUserOwnProfileFragment.clickTimeDistanceRadiusBuy = true;
				InfoMessage.message(context, context.getString(R.string.press_again_to_unlock_distance_radius));
				// second click must come within 5 seconds
				Runnable mRunnableClickTimeUnlockPicture = new Runnable() {

					@Override
					public void run() {
						for (int i = 0; i < 5; i++) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						LogInUserOwnProfileFragment.clickTimeDistanceRadiusBuy = false;
					}
				};

				Thread t = new Thread(mRunnableClickTimeUnlockPicture);
				t.start();
			}
			else {
				LogInUserOwnProfileFragment.clickTimeDistanceRadiusBuy = false;
				if (updateCoins(-500)) {
					NormerioApplicationClass.saveDataChange("use_distance_radius_until", String.valueOf(new Date().getTime()));
					LogInUserOwnProfileFragment.buttonUnlockDistanceRadius.setText("24h");
					LogInUserOwnProfileFragment.distanceRadiusUnlocked = true;
					openSearchRadiusFragment();					
				}
				else {
					// not enough coins, tell the user how many he has
					InfoMessage.message(context, context.getString(R.string.not_enough_coins));
					InfoMessage.message(context, context.getString(R.string.you_have)+" "+NormerioApplicationClass.getNumber("coins")+ " " + context.getString(R.string.coins));
				}

			}
		}
		else {
			openSearchRadiusFragment();		
		}
	}



	/**
	 * The partner's private name is read before the background call so the callback can put it in
	 * the message.
	 */
	private void sendPrivateChatInvitation() {
		final String activeFragment = NormerioApplicationClass.getActiveFragment();
		final String private_name_partner = database_adapter.getPrivate_Name(activeFragment);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("username", username);
		params.put("age", NormerioApplicationClass.getNumber("user_age"));
		params.put("private_name", NormerioApplicationClass.getData("private_name"));
		params.put("remote_id_partner", activeFragment);

		ParseCloud.callFunctionInBackground("sendChatInvitation", params, new FunctionCallback<String>() {
			public void done(String result, ParseException e) {
				// A null result is reported as a connection problem. "failed" means the partner is
				// already chatting, and any other string counts as sent.
				if (result != null) {
					if (result.equals("failed")) {
						InfoMessage.message(context, getString(R.string.too_late)+ " "+private_name_partner+" "+getString(R.string.your_partner_is_chatting));
					}
					else {
						InfoMessage.message(context, getString(R.string.invitation_sent));
					}
				}
				else {
					InfoMessage.message(context, getString(R.string.check_internet_connection));
				}
			}
		});
	}


	/** 
	 * 
	 * 
	 * 			LIFE CYCLE HANDLING
	 * 
	 * 
	 * 
	 */ 

	@Override
	public void onBackPressed() {
		// depending on current chatting window
		final String activeFragment = NormerioApplicationClass.getActiveFragment();

		// Partner profile goes back to its chat and main exits normally. All chats, own profile
		// and info return home, and anything else, such as an open chat, goes to all chats.
		switch (activeFragment) {
		case "partner_profile_fragment":
			displayChattingFragment(LogInUserPartnerProfileFragment.getRemoteIdPartner());
			break;
		case "main_fragment":
			super.onBackPressed();
			break;

		case "all_chats_fragment":
			displayView(1);
			break;
		case "own_profile_fragment":
			displayView(1);
			break;
		case "info_fragment":
			displayView(1);
			break;

		default:
			displayView(5);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// This rebinds the static context so the static helpers target the visible instance.
		context = this;

		NormerioApplicationClass.saveActiveActivity("LogInUserActivity");

		// This uses NormerioApplicationClass.getUsername, while onCreate reads the "loggedIn" value.
		username = NormerioApplicationClass.getUsername();


	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops any method tracing started through android.os.Debug.
		Debug.stopMethodTracing();

		// when this class gets destroyed, there is no active Activity any more
		NormerioApplicationClass.saveActiveActivity(null);

		// The stored active fragment is reset to "main" when the activity is destroyed.
		NormerioApplicationClass.saveActiveFragment("main");
	}

	@Override
	public void onPause() {
		super.onPause();
		// The active activity is stored as null while this screen is not in the foreground.
		NormerioApplicationClass.saveActiveActivity(null);

	}

	/** 
	 * 
	 * 
	 * 			COMMUNICATION WITH SERVER
	 * 
	 * 
	 * 
	 */ 

	/**
	 * Logs out the current user, clears the saved login and
	 * navigates up from this activity
	 */
	public void logoutUser(){
		// The push channel is named after the username. Unsubscribing must happen before the
		// username is cleared below.
		logoutCalled = true;
		// unsubscribe to own username_channel
		PushService.unsubscribe(this, username);

		ParseUser.logOut();

		// The stored login and username are emptied so the next start finds no logged-in user.
		NormerioApplicationClass.saveLoggedInUser("");
		NormerioApplicationClass.setUsername("");

		// Returns to the parent activity declared for this one and finishes this screen. The log-in
		// screen finished itself when it opened this one, so up navigation would not find it.
		startActivity(NavUtils.getParentActivityIntent(this));
		finish();
	}



	/** 
	 * 
	 * 
	 * 			GETTER, SETTER, AND STATIC METHODS THAT MAY BE USED IN OTHER FRAGMENTS
	 * 
	 * 
	 * 
	 */ 

	public static String getUsername() {
		return username;
	}

	/**
	 * Flashes the chat background white for 150 ms, timed on a new thread, then restores the
	 * background read beforehand. The views are changed on the UI thread.
	 */
	public static void userLikesWhatISaid() {
		// Create new thread, which flashes the background and re-sets it after 150 ms
		Runnable r = new Runnable() {

			@Override
			public void run() {
				final View rootView = LogInUserChattingFragment.rootView;
				final Drawable background = rootView.getBackground();
				rootView.post(new Runnable() {
					public void run() {
						rootView.setBackground(new ColorDrawable(Color.WHITE));
					}
				});
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				rootView.post(new Runnable() {
					public void run() {
						rootView.setBackground(background);
					}
				});
			}
		};

		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * Opens FirstChattingActivity for the partner who accepted, passing the logged-in username and
	 * the partner data as extras.
	 */
	public static void openChatAfterPartnerAccepted(String remote_id_partner, String private_name, String age) {
		// With no logged-in screen in this process (the invitation started the app), the
		// application starts the chat.
		Context from = context != null ? context : NormerioApplicationClass.getInstance();
		Intent intent = new Intent(from, FirstChattingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("username", username);
		intent.putExtra("remote_id_partner", remote_id_partner);
		intent.putExtra("age", age);
		intent.putExtra("private_name", private_name);
		from.startActivity(intent);
	}

	/**
	 * A negative update is a cost and a positive update is a gain. Example: balance 400 and update
	 * -500 gives 400 < 500, so it returns false and the balance is unchanged. Balance 700 and
	 * update -500 saves 200. Zero or positive updates are always added and return true.
	 */
	private static boolean updateCoins(int update) {
		boolean accepted = true;
		if (update < 0) {
			if (NormerioApplicationClass.getNumber("coins")<update*-1) {
				accepted = false;
			}
			else {
				NormerioApplicationClass.saveNumberChange("coins", NormerioApplicationClass.getNumber("coins")+update);
			}
		}
		else {
			NormerioApplicationClass.saveNumberChange("coins", NormerioApplicationClass.getNumber("coins")+update);
		}
		return accepted;
	}

	/**
	 * Hides the soft keyboard whenever the drawer opens. The other drawer callbacks do nothing.
	 */
	class CloseKeyboardWhenOpenDrawerListener implements DrawerLayout.DrawerListener {

		@Override
		public void onDrawerClosed(View arg0) {

		}

		@Override
		public void onDrawerOpened(View arg0) {
			// close keyboard when slide menu is called
			InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE); 

			View v = ((Activity) context).getCurrentFocus();
			// With no focused view there is no window token to hide the keyboard from.
			if (v == null)
				return;

			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

		}

		@Override
		public void onDrawerSlide(View arg0, float arg1) {

		}

		@Override
		public void onDrawerStateChanged(int arg0) {

		}

	}

	/**
	 * getActiveNetworkInfo returns null with no default network. A network that is still
	 * connecting also counts as online.
	 */
	public static boolean isOnline() {
		NetworkInfo netInfo = connectivity_manager.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * Offline, the no-connection dialog is shown and false is returned, so callers simply skip
	 * their action.
	 */
	public static boolean checkInternetConnection() {
		boolean success = false;
		// if online, return true, else show a dialog
		if(isOnline()) {
			success = true;
		}
		else {
			// show error that you're not online
			NoInternetConnectionFragment fragment = new NoInternetConnectionFragment();


			FragmentTransaction transaction = fragmanager.beginTransaction();

			transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
			transaction.addToBackStack(null);				
			fragment.show(transaction, "NoInternetConnectionFragment");
		}
		return success;
	}




}
