/*
 * Shows a dialog with the chat partner's picture next to the user's own. The partner bitmap is
 * read from the static pictureNormal of FirstChattingActivity or WordsCountChattingActivity,
 * whichever NormerioApplicationClass reports as active. The own picture is a Facebook profile
 * picture view when use_own_picture is 0 and the current Parse user is linked to Facebook.
 * Otherwise it is an image decoded from the stored picturepath, which replaces the container's
 * contents.
 */
package solvelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import normerio.app.dating.R;

import zalritec.NormerioApplicationClass;

import evnenex.FirstChattingActivity;
import evnenex.WordsCountChattingActivity;

import com.facebook.widget.ProfilePictureView;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

public class FirstChattingPartnerPictureFragment extends DialogFragment {
	
	public FirstChattingPartnerPictureFragment(){}
	private static ProgressBar progressBarLoading1;
	
	
	@Override
    public void onAttach(Activity activity) {
		
		super.onAttach(activity);
	}
	
	public void onCeate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
	    Dialog dialog = super.onCreateDialog(savedInstanceState);   
	    Window window = dialog.getWindow();
	    window.requestFeature(Window.FEATURE_NO_TITLE);
	    window.setBackgroundDrawableResource(android.R.color.transparent);
	    
	    return dialog;
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragment_first_chatting_picture_partner, null);
		
		//READ IN IMAGE
		ImageView partnerPicture = (ImageView) view.findViewById(R.id.imageViewPartnerPicture);
		// With any other active activity, the partner image keeps whatever the layout gives it.
		if (NormerioApplicationClass.getActiveActivity().equals("FirstChattingActivity")) {
			partnerPicture.setImageBitmap(FirstChattingActivity.pictureNormal);
		}
		else if(NormerioApplicationClass.getActiveActivity().equals("WordsCountChattingActivity")){
			partnerPicture.setImageBitmap(WordsCountChattingActivity.pictureNormal);
		}
		
		//OWN PICTURE
		final LinearLayout pictureContainerOwn = (LinearLayout) view.findViewById(R.id.containerProfilePictureOwnFragment);
		final ProfilePictureView ownProfilePictureFacebook;
		
		// When use_own_picture is 0 but no Facebook-linked user is logged in, the container is
		// left as inflated.
		if (NormerioApplicationClass.getNumber("use_own_picture")==0) {
			
			
			ParseUser currentUser = ParseUser.getCurrentUser();
	
			if ((currentUser != null) && ParseFacebookUtils.isLinked(currentUser)) 
			{
				ownProfilePictureFacebook = (ProfilePictureView)view.findViewById(R.id.profilePicOwnFaceBook);
			
				
				if(NormerioApplicationClass.getData("facebook_id")!=null)
				{
					System.out.println("FirstChattingActivity 3 Minutes over: set big fb picture");
					// setProfileId is posted, so it runs on the UI thread once the view is
					// attached, after onCreateView has returned.
					ownProfilePictureFacebook.post(new Runnable() 
					{
					    public void run() {
					    	ownProfilePictureFacebook.setProfileId(NormerioApplicationClass.getData("facebook_id"));
					    }
					});
				}
				else
				{
					System.out.println("FirstChattingActivity 3 Minutes over: set fb picture default");
					// Without a stored facebook_id the view gets a null id, which matches the
					// default-picture log line above.
					ownProfilePictureFacebook.post(new Runnable() 
					{
					    public void run() {
					    	ownProfilePictureFacebook.setProfileId(null);
					    }
					});
				}
			}						
		}
		else {		
			View profilePicture_middle = inflater.inflate(R.layout.image_profile_picture_middle, null);
			ImageView ownProfilePicture = (ImageView) profilePicture_middle.findViewById(R.id.imageProfilePicOwn);
			// The container's inflated contents are removed first, so only the decoded picture
			// shows.
			pictureContainerOwn.removeAllViews();
			pictureContainerOwn.addView(profilePicture_middle);
			
			// decodeFile reads the whole image at full size. If the path is missing or unreadable
			// it returns null, and the image view then shows nothing.
			Bitmap bitmap = BitmapFactory.decodeFile(NormerioApplicationClass.getData("picturepath"));
			ownProfilePicture.setImageBitmap(bitmap);
		}
			
		return view;
    }
	
	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

}
