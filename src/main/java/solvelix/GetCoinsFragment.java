/*
 * Shows a non-cancelable dialog where the user buys coin packages through in-app billing, and adds
 * the bought coins to the locally stored balance. onCreateView binds the views and calls
 * setUpInAppBilling. That method shows four spinners and starts the helper's asynchronous setup,
 * whose callback queries details for four SKUs. The inventory listener then replaces the spinners
 * with four buy views, given ids 1 to 4. Releasing a touch on one of those views launches a
 * purchase with a random payload. The purchase listener adds coins only when the returned payload
 * equals the stored referenceSum, and consumeInAction blocks new purchases in between.
 */
package solvelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import normerio.app.dating.R;

import zalritec.NormerioApplicationClass;

import evnenex.LogInUserActivity;

import normerio_trivialdrivesample.util.IabHelper;
import normerio_trivialdrivesample.util.IabResult;
import normerio_trivialdrivesample.util.Inventory;
import normerio_trivialdrivesample.util.Purchase;

import java.util.LinkedList;
import java.util.List;

public class GetCoinsFragment extends DialogFragment implements OnClickListener, OnTouchListener{
	
	private Button button_leave_fragment;
	private TextView textView_coins;
	/**
	 * Static so the inventory listener, which runs later, can inflate buy views; it is set in
	 * onCreateView and is shared by every instance.
	 */
	private static LayoutInflater inflater;
	private LinearLayout container_Coin_Button_1;
	private LinearLayout container_Coin_Button_2;
	/**
	 * Created in setUpInAppBilling and disposed and set to null by the leave button.
	 */
	private IabHelper mHelper;
	/**
	 * True from the launch of a purchase until the purchase listener sees a failure or a matching
	 * payload; while it is true, onTouch ignores taps.
	 */
	private boolean consumeInAction;
	/**
	 * Placeholders that setProgressBar puts into the containers, two in each, while setup and the
	 * price query run.
	 */
	private ProgressBar progressBarLoading1;
	private ProgressBar progressBarLoading2;
	private ProgressBar progressBarLoading3;
	private ProgressBar progressBarLoading4;
	/**
	 * Payload of the last launched purchase: the random request code followed by the username, for
	 * example "4821" plus "u1" gives "4821u1".
	 */
	private String referenceSum;
	
	public GetCoinsFragment(){
		super();
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

	public void onCeate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
  
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		Dialog dialog = super.onCreateDialog(savedInstanceState);
	    // requestFeature has to be called before the dialog gets its content, so it is done here,
	    // before the view returned by onCreateView is attached.
	    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    return dialog;
	}
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	  
		 //MODEL
	    View view = inflater.inflate(R.layout.fragment_get_coins, null);
	      
	    // These must exist before setUpInAppBilling runs, because setProgressBar adds them to the
	    // containers.
	    progressBarLoading1 = new ProgressBar(GetCoinsFragment.this.getActivity());
	    progressBarLoading2 = new ProgressBar(GetCoinsFragment.this.getActivity());
	    progressBarLoading3 = new ProgressBar(GetCoinsFragment.this.getActivity());
	    progressBarLoading4 = new ProgressBar(GetCoinsFragment.this.getActivity());
	    
	    textView_coins = (TextView) view.findViewById(R.id.textView_number_coins);
	    // The balance is read under the key "coins"; updateCoinViews rebuilds the same text after
	    // a purchase.
	    textView_coins.setText(getActivity().getString(R.string.you_have) + " " + NormerioApplicationClass.getNumber("coins") + " " + getActivity().getString(R.string.coins));

	    button_leave_fragment = (Button) view.findViewById(R.id.buttonLeaveFragmentGetCoins);
	    button_leave_fragment.setOnClickListener(this);
	    
	    container_Coin_Button_1 = (LinearLayout) view.findViewById(R.id.container_First_BuyButtons);
	    container_Coin_Button_2 = (LinearLayout) view.findViewById(R.id.container_Second_BuyButtons);
	    
	    // Reset for each new view so a freshly shown dialog accepts taps.
	    consumeInAction = false;
	    
	    // This, the container lookups and the spinners must all be set before setUpInAppBilling,
	    // whose callbacks use them.
	    GetCoinsFragment.inflater = inflater;
	    
	    //SETUP
	    setUpInAppBilling();
	    return view;
	 }
	 
	 @Override
	 @SuppressLint("NewApi")
	 public void onActivityCreated(Bundle savedInstanceState){
	    super.onActivityCreated(savedInstanceState);
	 }
	 
	 /**
	  * Asks the helper for details of the four SKUs (true requests details as well as owned
	  * items); the answer arrives in mQueryFinishedListener. These SKU strings must match the ones
	  * in onTouch and the purchase listener.
	  */
	 private void setUpCoinButtons(){
		 List<String> additionalSkuList = new LinkedList<String>();
		 additionalSkuList.add("normerio_coins_s_package");
		 additionalSkuList.add("normerio_coins_m_package");
		 additionalSkuList.add("normerio_coins_l_package");
		 additionalSkuList.add("normerio_coins_xl_package");
		 mHelper.queryInventoryAsync(true, additionalSkuList, mQueryFinishedListener);
		
		 // Back and outside taps no longer close the dialog, so the only way out is the leave
		 // button, which also disposes the helper.
		 setCancelable(false);
	 }


	   
	 /**
	  * All four buy views share this fragment as touch listener; onTouch tells them apart by the
	  * ids 1 to 4 set in the inventory listener.
	  */
	 private void setFieldsOnTouchListener(View s, View m, View l, View xl){

		 s.setOnTouchListener(this);
		 m.setOnTouchListener(this);
		 l.setOnTouchListener(this);
		 xl.setOnTouchListener(this);
	 }
	 
	 private void setUpInAppBilling(){
		 // Spinners go up first and stay until the inventory listener replaces them or setup
		 // fails.
		 setProgressBar();
		
		 // Public key is assembled from string resources
	     String base64EncodedPublicKey = getString(R.string.google_developer_licence_key_part1)+getString(R.string.google_developer_licence_key_part2)+getString(R.string.google_developer_licence_key_part3)+getString(R.string.google_developer_licence_key_part4);
		
		 mHelper = new IabHelper(getActivity(), base64EncodedPublicKey);   
		 // Start setup. This is asynchronous.
		 mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			 @Override
			 public void onIabSetupFinished(IabResult result) {
		    // On failure the containers are emptied, so no spinners or buttons remain; control
		    // still continues to setUpCoinButtons.
		    if (!result.isSuccess()) {
		    	removeProgressBar();
		    	System.out.println("UserProfileActivity setUpInAppBilling: Problem setting up In-app Billing: " + result);
		    }
		    setUpCoinButtons();
		 }
		 });
}
	  
	  @Override
	  public void onClick(View view){
		// Only the leave button is registered with this listener.
		if(view.getId() == R.id.buttonLeaveFragmentGetCoins){
			// Release the billing helper before closing
			if(mHelper != null){
				mHelper.dispose();
			}
			// Cleared after dispose so the helper is not disposed twice if this runs again.
			mHelper = null;
			dismiss();
		}
	  }
	  
	  @Override
	  public boolean onTouch(View view, MotionEvent event){
		  // Acting only on ACTION_UP gives one purchase per tap, and the flag stops a second
		  // purchase while one is pending; returning false leaves the event to the view's own
		  // handling.
		  if(!consumeInAction && event.getAction() == MotionEvent.ACTION_UP){
			  // Cases 1 to 4 are the ids the inventory listener gave to the s, m, l and xl views.
			  switch (view.getId()) {
			   case 1: //Buy s-package
				   consumeInAction = true;
				   System.out.println("GetCoinsFragment buying s package");
				   // Math.random() is in [0,1), so rand is 0 to 9999, e.g. 0.48213 gives 4821; it
				   // serves as the request code and as the prefix of the payload.
				   int rand = (int) (Math.random()*10000);
				   // Stored before the launch so the purchase listener can compare the payload
				   // that comes back.
				   referenceSum = String.valueOf(rand)+LogInUserActivity.username;
				   mHelper.launchPurchaseFlow(getActivity(), "normerio_coins_s_package", rand,
				                mPurchaseFinishedListener, String.valueOf(rand)+LogInUserActivity.username);
				   break;
				   
			   case 2: //Buy m-package
				   consumeInAction = true;
				   System.out.println("GetCoinsFragment buying m package");
				   int rand2 = (int)(Math.random()*10000);
				   referenceSum = String.valueOf(rand2)+LogInUserActivity.username;
				   mHelper.launchPurchaseFlow(getActivity(), "normerio_coins_m_package", rand2,
			                mPurchaseFinishedListener, String.valueOf(rand2)+LogInUserActivity.username);
				   break;
			   
			   case 3: //Buy l-package
				   consumeInAction = true;
				   System.out.println("GetCoinsFragment buying l package");
				   int rand3 = (int)(Math.random()*10000);
				   referenceSum = String.valueOf(rand3)+LogInUserActivity.username;
				   mHelper.launchPurchaseFlow(getActivity(), "normerio_coins_l_package", rand3,
			                mPurchaseFinishedListener, String.valueOf(rand3)+LogInUserActivity.username);
				   break;
				   
			   case 4: //Buy xl-package
				   consumeInAction = true;
				   System.out.println("GetCoinsFragment buying xl package");
				   int rand4 = (int)(Math.random()*10000);
				   referenceSum = String.valueOf(rand4)+LogInUserActivity.username;
				   mHelper.launchPurchaseFlow(getActivity(), "normerio_coins_xl_package", rand4,
			                mPurchaseFinishedListener, String.valueOf(rand4)+LogInUserActivity.username);
			   break;
			  }
		  }

		  return false;
	  }
	  
	  /**
	   * Negative changes apply only if the balance covers them: with a balance of 500, -800 saves
	   * nothing and returns false, while -300 saves 200 and returns true. Non-negative changes are
	   * always added, and the return value is then always true.
	   */
	  private boolean updateCoins(int change){
			boolean sufficient;
			if(change < 0){
				if(NormerioApplicationClass.getNumber("coins") < change*-1){
					sufficient = false;
				}
				else{
					NormerioApplicationClass.saveNumberChange("coins", NormerioApplicationClass.getNumber("coins")+change);
					sufficient = true;
				}
			}
			else{
				NormerioApplicationClass.saveNumberChange("coins", NormerioApplicationClass.getNumber("coins")+change);
				sufficient = true;
			}
			return sufficient;
	  }
	  
	  /**
	   * Refreshes both this dialog's label and the static textViewCoins of
	   * LogInUserOwnProfileFragment from the saved balance.
	   */
	  private void updateCoinViews(){
		  textView_coins.setText(getActivity().getString(R.string.you_have) + " " + NormerioApplicationClass.getNumber("coins") + " " + getActivity().getString(R.string.coins));
		  LogInUserOwnProfileFragment.textViewCoins.setText(getActivity().getString(R.string.coins) + ": " + String.valueOf(NormerioApplicationClass.getNumber("coins")));
	  }
	  
	  private void setProgressBar(){
		  // removeAllViews first, so the spinners are detached and can be added again on a repeat
		  // call without already having a parent.
		  container_Coin_Button_1.removeAllViews();
		  container_Coin_Button_1.addView(progressBarLoading1);
		  container_Coin_Button_1.addView(progressBarLoading2);
		  container_Coin_Button_2.removeAllViews();
		  container_Coin_Button_2.addView(progressBarLoading3);
		  container_Coin_Button_2.addView(progressBarLoading4);
	  }
	  /**
	   * Used when setup fails and just before the buy views go in.
	   */
	  private void removeProgressBar(){
		  container_Coin_Button_1.removeAllViews();
		  container_Coin_Button_2.removeAllViews();
	  }
	  
	  IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
	        @Override
	        public void onQueryInventoryFinished(IabResult result,  Inventory inventory) {
	        	
	        	// On failure nothing changes, so the spinners keep showing.
	        	if (result.isFailure()) {
	            } else {
	            	
	            	try{
	            		// If any lookup or view here yields null, the NullPointerException is
	            		// caught and printed before any spinner is removed, so no buttons appear.
	            		String coins_s_package_price = inventory.getSkuDetails("normerio_coins_s_package").getPrice();
	            		String coins_m_package_price = inventory.getSkuDetails("normerio_coins_m_package").getPrice();
	            		String coins_l_package_price = inventory.getSkuDetails("normerio_coins_l_package").getPrice();
	            		String coins_xl_package_price = inventory.getSkuDetails("normerio_coins_xl_package").getPrice();
	            		
	            		// Each buy view comes from the same layout and gets its own image,
	            		// coin-count text and label, with the store price in parentheses.
	            		View s = inflater.inflate(R.layout.view_buy_coins_button, null);
		            	TextView s_package_number_coins = (TextView) s.findViewById(R.id.textView_Coins_Number);
		            	TextView s_package_cost_coins = (TextView) s.findViewById(R.id.textView_Coins_Cost);
		            	ImageView s_package_coins = (ImageView) s.findViewById(R.id.imageView_Coins_Image);
		            	s_package_coins.setImageResource(R.drawable.ic_1000coins);
		            	s_package_number_coins.setText(getActivity().getString(R.string.coins_1000));
		            	s_package_cost_coins.setText(getActivity().getString(R.string.coins_s_package) +" (" + coins_s_package_price + ")");
		            	
		            	View m = inflater.inflate(R.layout.view_buy_coins_button, null);
		            	TextView m_package_number_coins = (TextView) m.findViewById(R.id.textView_Coins_Number);
		            	TextView m_package_cost_coins = (TextView) m.findViewById(R.id.textView_Coins_Cost);
		            	ImageView m_package_coins = (ImageView) m.findViewById(R.id.imageView_Coins_Image);
		            	m_package_coins.setImageResource(R.drawable.ic_2000coins);
		            	m_package_number_coins.setText(getActivity().getString(R.string.coins_2000));
		            	m_package_cost_coins.setText(getActivity().getString(R.string.coins_m_package) +" (" + coins_m_package_price + ")");
		            	
		            	View l = inflater.inflate(R.layout.view_buy_coins_button, null);
		            	TextView l_package_number_coins = (TextView) l.findViewById(R.id.textView_Coins_Number);
		            	TextView l_package_cost_coins = (TextView) l.findViewById(R.id.textView_Coins_Cost);
		            	ImageView l_package_coins = (ImageView) l.findViewById(R.id.imageView_Coins_Image);
		            	l_package_coins.setImageResource(R.drawable.ic_8500coins);
		            	l_package_number_coins.setText(getActivity().getString(R.string.coins_8500));
		            	l_package_cost_coins.setText(getActivity().getString(R.string.coins_l_package) +" (" + coins_l_package_price + ")");
		            	
		            	View xl = inflater.inflate(R.layout.view_buy_coins_button, null);
		            	TextView xl_package_number_coins = (TextView) xl.findViewById(R.id.textView_Coins_Number);
		            	TextView xl_package_cost_coins = (TextView) xl.findViewById(R.id.textView_Coins_Cost);
		            	ImageView xl_package_coins = (ImageView) xl.findViewById(R.id.imageView_Coins_Image);
		            	xl_package_coins.setImageResource(R.drawable.ic_30000coins);
		            	xl_package_number_coins.setText(getActivity().getString(R.string.coins_30000));
		            	xl_package_cost_coins.setText(getActivity().getString(R.string.coins_xl_package) +" (" + coins_xl_package_price + ")");
		            	
		            	// These ids must match the switch cases in onTouch.
		            	s.setId(1);
		            	m.setId(2);
		            	l.setId(3);
		            	xl.setId(4);
		            	
		            	// Spinners are removed only after all four views are built.
		            	removeProgressBar();
		            	
		            	// s and l go into the first container, m and xl into the second.
		            	container_Coin_Button_1.addView(s);
		            	container_Coin_Button_2.addView(m);
		            	container_Coin_Button_1.addView(l);
		            	container_Coin_Button_2.addView(xl);
		            	
		            	setFieldsOnTouchListener(s, m, l, xl);
	            	}catch(NullPointerException e){
	            		e.printStackTrace();
	            	}
	            }
	        }
	    };
	  
	  /**
	   * Adds 1000, 2000, 8500 or 30000 coins for the s, m, l or xl SKU, and only when the returned
	   * payload equals referenceSum. If the payload differs, nothing is added and consumeInAction
	   * stays true, so onTouch ignores taps until the view is created again.
	   */
	  IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	        @Override
	        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	            
	        	try{
		        	if (result.isFailure()) {
		                System.out.println("Error purchasing: " + result);
		                // A failed or cancelled purchase frees the flag so another tap can start a
		                // new purchase.
		                consumeInAction = false;
		                return;
		            }        
		            
		            if (purchase.getSku().equals("normerio_coins_s_package")) {
		            	// For example, referenceSum "4821u1" must equal the payload stored with
		            	// the purchase.
		            	if(purchase.getDeveloperPayload().equals(referenceSum)){
			            	// Save the purchased coins
			            	updateCoins(1000);
			            	updateCoinViews();
			            	consumeInAction = false;
		            	}
		            }else if (purchase.getSku().equals("normerio_coins_m_package")) {
		            	if(purchase.getDeveloperPayload().equals(referenceSum)){
			            	// Save the purchased coins
			            	updateCoins(2000);
			            	updateCoinViews();
			            	consumeInAction = false;
		            	}
		            }else if (purchase.getSku().equals("normerio_coins_l_package")) {
		            	if(purchase.getDeveloperPayload().equals(referenceSum)){
			            	// Save the purchased coins
			            	updateCoins(8500);
			            	updateCoinViews();
			            	consumeInAction = false;
		            	}
		            }else if (purchase.getSku().equals("normerio_coins_xl_package")) {
		            	if(purchase.getDeveloperPayload().equals(referenceSum)){
			            	// Save the purchased coins
			            	updateCoins(30000);
			            	updateCoinViews();
			            	consumeInAction = false;
		            	}
		            }
	        	}catch(NullPointerException e){
	        		e.printStackTrace();
	        	}
	        }
	    };
}
