/*
 * Shows one partner's profile. The partner is read from the local database by the remote id passed
 * in the arguments, and onCreateView then fills in the picture, age, gender and a list of
 * collapsible question-and-answer rows. The picture comes either from a Parse cloud function plus
 * a file download or from a Facebook profile view, depending on the stored Facebook id. The
 * partner's likes arrive separately through the static setLikes, which appends one more row to the
 * same container. Views, the partner and the row list live in static fields, so setLikes and
 * getRemoteIdPartner act on whichever instance last ran onCreate and onCreateView, and setLikes
 * needs onCreateView to have run first.
 */
package solvelix;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import normerio.app.dating.R;

import zalritec.NormerioApplicationClass;

import melnotra.DatabaseAdapter;
import melnotra.Hint;
import melnotra.User;

import evnenex.LogInUserActivity;

import com.facebook.widget.ProfilePictureView;
import com.parse.FunctionCallback;
import com.parse.GetDataCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.HashMap;

public class LogInUserPartnerProfileFragment extends Fragment {

	private static LinearLayout pictureContainer;
	private static LinearLayout infoContainer;
	/**
	 * Filled in onCreate from the local database; read by onCreateView and by setLikes.
	 */
	private static User partner;
	private static LayoutInflater layoutInflater;

	static ProgressBar progressBarPicture;
	public static TextView textViewAge;

	private static ImageView partnerProfilePicture;
	private static ImageView partnerGender;

	private static String remote_id_partner;
	private static DatabaseAdapter database_adapter;
	/**
	 * Holds the Hints behind the rows in the info container; setLikes appends to it after
	 * onCreateView has filled it.
	 */
	private static ArrayList<Hint> infoArray = new ArrayList<>();
	private static View rootView;
	private static String username;

	private static String facebookId;
	private static ProfilePictureView partnerProfilePictureFacebook;

	/**
	 * Android Fragment Events
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		username = LogInUserActivity.getUsername();

		Bundle bundle = this.getArguments();
		// Without this, onCreateOptionsMenu is not called and the partner menu does not appear.
		setHasOptionsMenu(true);

		// The id is static, so if a later instance gets no arguments it reuses the id of the
		// profile opened before.
		if (bundle != null)
		{
			/* @param: remote_id: set the remote id of the user you want to see profile */
			remote_id_partner = bundle.getString("remote_id", null);
		}

		NormerioApplicationClass.saveActiveFragment("partner_profile_fragment");

		NormerioApplicationClass.getUserGeneralObject(remote_id_partner);

		database_adapter = new DatabaseAdapter(getActivity());
		// The next line dereferences the result, so remote_id_partner must name a user in the
		// local database.
		partner = database_adapter.getUser(remote_id_partner);

		facebookId = partner.getFacebook_id();

		// Shown in the picture container while a Parse picture downloads; the download callback
		// swaps it for the picture view.
		progressBarPicture = new ProgressBar(getActivity());
		infoArray.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		//initialize views
		rootView = inflater.inflate(R.layout.fragment_log_in_user_partner_profile, container, false);
		pictureContainer = (LinearLayout) rootView.findViewById(R.id.containerProfilePicture);
		infoContainer = (LinearLayout) rootView.findViewById(R.id.container_info);
		// Drops entries left over from an earlier creation of this view; the answers and likes
		// are added anew below.
		infoContainer.removeAllViews();
		infoArray.clear();

		/**
		 * Either take the picture from Parse or from Facebook
		 */
		if (facebookId != null && facebookId.equals("null"))
		{
			// This branch is taken when the stored Facebook id is the text "null"; a real null id
			// falls to the Facebook branch below, where setProfileId(null) is used.
			final View pictureView = inflater.inflate(R.layout.image_profile_picture, null);

			pictureContainer.removeAllViews();
			pictureContainer.addView(progressBarPicture);
			partnerProfilePicture = (ImageView) pictureView.findViewById(R.id.imageProfilePicOwn);

			// The cloud function gets the partner's remote id; the cast below requires the
			// result's "picture" field to be a ParseFile.
			HashMap<String, Object> params = new HashMap<>();
			params.put("remote_id_partner", remote_id_partner);
			ParseCloud.callFunctionInBackground("getProfilePicture", params, new FunctionCallback<ParseObject>() {
				public void done(ParseObject result, ParseException e) {
					// If the cloud call fails or returns nothing, the progress bar is left in
					// place.
					if (e == null)
					{
						if (result != null)
						{
							if (result != null)
							{
								ParseFile fileObject = (ParseFile) result.get("picture");

								// Second asynchronous step: the file bytes are fetched only after
								// the cloud call returns, and the progress bar stays until they
								// arrive.
								fileObject.getDataInBackground(new GetDataCallback() {
									public void done(byte[] pic, ParseException e) {
										if (e == null)
										{
											// decodeByteArray returns null for bytes it cannot
											// decode, which leaves the image view empty.
											Bitmap picture = BitmapFactory.decodeByteArray
													(pic, 0, pic.length);

											pictureContainer.removeAllViews();
											pictureContainer.addView(pictureView);
											partnerProfilePicture.setImageBitmap(picture);
										}
										else
										{
											System.out.println("LogInUserPartnerProfileFragment getPicture: Could not get Picture");
										}
									}
								});
							}
						}
					}
				}
			});
		}
		else
		{
			// Facebook branch: the profile view from the root layout shows the picture for the
			// stored id.
			partnerProfilePictureFacebook = (ProfilePictureView) rootView.findViewById(R.id.profilePicFaceBook);

			if (facebookId != null)
			{
				partnerProfilePictureFacebook.setProfileId(facebookId);
			}
			else
			{
				partnerProfilePictureFacebook.setProfileId(null);
			}
		}

		/**
		 * set textView from the user you displays
		 */
		{
			//Age
			textViewAge = (TextView) rootView.findViewById(R.id.textView_Age);
			textViewAge.setText(partner.getAge());
		}

		//request the partner's likes; they are added to the view through setLikes
		NormerioApplicationClass.getPartnerLikes(remote_id_partner);

		//Gender
		try
		{
			partnerGender = (ImageView) rootView.findViewById(R.id.imageViewGender);

			// Any gender other than "male" shows the female icon; a null gender throws before
			// either icon is set, and the catch below leaves the view as the layout defines it.
			if (partner.getGender().equals("male"))
			{
				partnerGender.setImageResource(R.drawable.icon_male_white);
			}
			else
			{
				partnerGender.setImageResource(R.drawable.icon_female_white);
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}

		/*
		 * Get the Layout from the User
		 */
		layoutInflater = (LayoutInflater) LogInUserActivity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		try
		{
			// Each answer becomes a row only if it is neither the placeholder "no Response" nor
			// empty. A null answer throws out of this block, so no later answer is added and no
			// rows are built.
			if (!partner.getOwn_description().equals("no Response") && !(partner.getOwn_description().equals("")))
			{
				Hint own_description = new Hint(false, LogInUserActivity.context.getString(R.string.describe_yourself),
						"own_description", partner.getOwn_description() , partner.getRemote_id());
				infoArray.add(own_description);
			}

			if (!partner.getOwn_likes().equals("no Response") && !(partner.getOwn_likes().equals("")))
			{
				Hint own_likes = new Hint(false, LogInUserActivity.context.getString(R.string.what_do_you_like),
						"own_likes", partner.getOwn_likes(), partner.getRemote_id());
				infoArray.add(own_likes);
			}

			if (!partner.getOwn_hates().equals("no Response") && !(partner.getOwn_hates().equals("")))
			{
				Hint own_hates = new Hint(false, LogInUserActivity.context.getString(R.string.what_do_you_hate),
						"own_hates", partner.getOwn_hates(), partner.getRemote_id());
				infoArray.add(own_hates);
			}

			if (!partner.getMakes_you_laugh().equals("no Response") && !(partner.getMakes_you_laugh().equals("")))
			{
				Hint makes_you_laugh = new Hint(false, LogInUserActivity.context.getString(R.string.what_makes_you_laugh),
						"makes_you_laugh", partner.getMakes_you_laugh(), partner.getRemote_id());
				infoArray.add(makes_you_laugh);
			}

			if (!partner.getLife_goal().equals("no Response") && !(partner.getLife_goal().equals("")))
			{
				Hint lifegoal = new Hint(false, LogInUserActivity.context.getString(R.string.whats_your_lifegoal),
						"life_goal", partner.getLife_goal(), partner.getRemote_id());
				infoArray.add(lifegoal);
			}

			// Rows start collapsed: the header shows the question and the answer stays hidden
			// until the header is tapped. Example: with only own_description and life_goal filled
			// in, two rows are added in that order.
			for (int i = 0; i<infoArray.size(); i++)
			{
				//Pre: We suppose that Hints given into the InfoArray only have data, which is not "no Response" or not ""
				final View addView = layoutInflater.inflate(R.layout.view_partner_profile_questions, null);
				final Button header = (Button) addView.findViewById(R.id.button_header);
				final TextView data = (TextView) addView.findViewById(R.id.textView_answer);
				header.setText(infoArray.get(i).getHeader());
				data.setText(infoArray.get(i).getData());
				data.setVisibility(View.GONE);
				header.setOnClickListener(new HeaderOnClickListener(data));
				infoContainer.addView(addView);
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}

		return rootView;
	}

	/**
	 * Adds the partner's likes as a collapsible entry to the info container, unless likes is "X"
	 */
	public static void setLikes(String likes)
	{
		// The likes request made in onCreateView reports through here; the text "X" adds no row.
		// It relies on the static partner, inflater and container set by onCreate and
		// onCreateView, so those must have run first.
		if (!likes.equals("X"))
		{
			// The header is the private name plus "s " plus the likes label; a private name X
			// gives "Xs " followed by the label.
			Hint hintlikes = new Hint(false, partner.getPrivate_name() + "s " + LogInUserActivity.context.getString(R.string.likes),
					"likes", likes, partner.getRemote_id());
			infoArray.add(hintlikes);

			//Add TextViews
			View addView = layoutInflater.inflate(R.layout.view_partner_profile_questions, null);
			final Button header = (Button) addView.findViewById(R.id.button_header);
			final TextView data = (TextView) addView.findViewById(R.id.textView_answer);
			header.setText(hintlikes.getHeader());
			data.setText(hintlikes.getData());
			data.setVisibility(View.GONE);

			// HeaderOnClickListener is an inner class and needs an enclosing instance; this static
			// method has none, so it creates a fragment only for that purpose.
			LogInUserPartnerProfileFragment fragment = new LogInUserPartnerProfileFragment();
			header.setOnClickListener(fragment.new HeaderOnClickListener(data));
			infoContainer.addView(addView);
		}
	}

	// User interaction methods
	class HeaderOnClickListener implements View.OnClickListener
	{
		/**
		 * Each row has its own flag; it starts false to match the answer being GONE when the row
		 * is built, and each tap flips both the flag and the visibility.
		 */
		boolean drawerOpen = false;
		TextView data;

		HeaderOnClickListener(TextView data)
		{
			this.data = data;
		}

		public void onClick(View v)
		{
			if (!drawerOpen)
			{
				data.setVisibility(View.VISIBLE);
				drawerOpen = true;
			}
			else if (drawerOpen)
			{
				data.setVisibility(View.GONE);
				drawerOpen = false;
			}
		}
	}

	/**
	 * Returns the id saved by the latest onCreate, or null if no instance has read one.
	 */
	public static String getRemoteIdPartner()
	{
		return remote_id_partner;
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.partner_profile_fragment_actions, menu);
	}
}
