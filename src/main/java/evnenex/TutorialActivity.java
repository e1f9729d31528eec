/*
 * Hosts a six-page swipe tutorial, opened at the end of registration, through a CustomViewPager
 * whose inner adapter builds one fragment per page. Creating some pages has side effects: page 4
 * opens a hint dialog and turns off swiping, and page 5 credits coins and opens another hint.
 * Dialog helpers show a GotItFragment or an AgeFragment over the pager. The pager and the skip
 * menu item are static so hideSkipButton and setPagingEnabled can be called without an instance;
 * they refer to whichever activity was created last.
 */
package evnenex;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import normerio.app.dating.R;

import zalritec.NormerioApplicationClass;

import melnotra.InfoMessage;

import solvelix.AgeFragment;
import solvelix.GotItFragment;
import solvelix.TutorialFragmentBasic;
import solvelix.TutorialFragmentEnd;
import solvelix.TutorialFragmentImpress;
import solvelix.TutorialFragmentMain;
import solvelix.TutorialFragmentPicture;
import solvelix.TutorialFragmentQuiz;

import normerio_view.CustomViewPager;

public class TutorialActivity extends FragmentActivity {

/**
 * Null until onCreate runs, and setPagingEnabled relies on it being set.
 */
static CustomViewPager pager = null;

/**
 * Null until the options menu is created; hideSkipButton catches the exception that a call before
 * then raises.
 */
static MenuItem itemSkip = null;

private static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		
		setContentView(R.layout.activity_tutorial);
		
		FragmentManager fm = getSupportFragmentManager();

		pager = (CustomViewPager)findViewById(R.id.pager);
		pager.setAdapter(new MyAdapter(fm));
		
		
		// The first hint appears at once over page 0.
		openSwipeFragment();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		
		getMenuInflater().inflate(R.menu.tutorial_activity_actions, menu);
		
		itemSkip = menu.findItem(R.id.action_skip);

		ActionBar actionBar = getActionBar();
	
		// Hides the home icon and the title so only the menu items show.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.action_skip:
			skipTutorial();
			break;
		default:
		}
		// Returns true for every item, so none is passed on to the default handling.
		return true;
	}
	
	public static void hideSkipButton(){
		try{
			itemSkip.setVisible(false);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    public static void setPagingEnabled(boolean choice){
    	pager.setPagingEnabled(choice);
    }
   
    public void skipTutorial(){
		// Index 3 is TutorialFragmentBasic, so skipping passes over the quiz, main and impress
		// pages; pages 4 and 5 still run their side effects when created.
		pager.setCurrentItem(3);	
	}

    public void moveUpOneScreen(View view){
		// From page 5, asking for 6 leaves the pager on its last page, because ViewPager clamps
		// the index to getCount() minus 1.
		pager.setCurrentItem(pager.getCurrentItem() + 1);
	}
	
	/**
	 * This helper and the two below differ only in the info_text string given to GotItFragment,
	 * and all three use the same tag.
	 */
	public void uploadPictureFragment(){			
		GotItFragment frag = new GotItFragment();
		android.app.FragmentManager manager = getFragmentManager();
		Bundle bundle = new Bundle();
		bundle.putString("info_text",getString(R.string.upload_your_picture));
		frag.setArguments(bundle);
		
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.setCustomAnimations(android.R.animator.fade_in,android.R.animator.fade_out);
		transaction.addToBackStack(null);
		
		// add to the back stack so the fragment can be dismissed by going back
	
		// start the transaction
		frag.show(transaction, "GotItFragment");
	}
	
	public void fillOutProfileFragment(){		
		GotItFragment frag = new GotItFragment();
		android.app.FragmentManager manager = getFragmentManager();
		Bundle bundle = new Bundle();
		bundle.putString("info_text", getString(R.string.start_filling_out_basic_information));
		frag.setArguments(bundle);
		
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.setCustomAnimations(android.R.animator.fade_in,android.R.animator.fade_out);
		transaction.addToBackStack(null);
		
		// add to the back stack so the fragment can be dismissed by going back
		
		// start the transaction
		frag.show(transaction, "GotItFragment");
	}
	
	public void openSwipeFragment(){		
		GotItFragment frag = new GotItFragment();
		android.app.FragmentManager manager = getFragmentManager();
		Bundle bundle = new Bundle();
		bundle.putString("info_text", getString(R.string.swipe_left_to_continue));
		frag.setArguments(bundle);
		
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.setCustomAnimations(android.R.animator.fade_in,android.R.animator.fade_out);
		transaction.addToBackStack(null);
		
		// add to the back stack so the fragment can be dismissed by going back
	
		// start the transaction
		frag.show(transaction, "GotItFragment");
	}
	
	public void openAgeFragment(View view){		
		AgeFragment frag = new AgeFragment();
		android.app.FragmentManager manager = getFragmentManager();
		// Passes this activity's own intent extras on as the fragment's arguments; with no extras
		// that is null and the fragment gets none.
		frag.setArguments(getIntent().getExtras());
		
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.setCustomAnimations(android.R.animator.fade_in,android.R.animator.fade_out);
		transaction.addToBackStack(null);
		
		// add to the back stack so the fragment can be dismissed by going back
	
		// start the transaction
		frag.show(transaction, "AgeFragment");
	}
	
/**
 * An inner class, so getItem can call the activity's dialog helpers and add the coins message.
 */
class MyAdapter extends FragmentPagerAdapter {

	public MyAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        if (position == 0)
            fragment = new TutorialFragmentQuiz(); 
        if (position == 1)
            fragment = new TutorialFragmentMain(); 
        if (position == 2)
            fragment = new TutorialFragmentImpress(); 
        if (position == 3)
            fragment = new TutorialFragmentBasic(); 
        // Page 4 opens the fill-out hint and turns off swiping, so the user cannot swipe past this
        // page.
        if (position == 4){
        	fragment = new TutorialFragmentPicture(); 
        	fillOutProfileFragment();
        	setPagingEnabled(false);
        }
        if (position == 5){
        	// Passes 250 to saveNumberChange under "coins" and shows the coins message whenever
        	// this page is first created.
        	NormerioApplicationClass.saveNumberChange("coins", 250);
        	InfoMessage.message(TutorialActivity.this, getString(R.string.you_got_coins));
        	fragment = new TutorialFragmentEnd(); 
        	uploadPictureFragment();
        }
        return fragment;
    }
   
	@Override
	public int getCount() {
		// Must equal the highest position handled in getItem plus one.
		return 6;
	 }
  }    
}
