/*
 * Tutorial page that lets the user pick a picture from the media store and marks the step as done.
 * onClick starts the picker, onActivityResult turns the returned URI into a file path, and
 * uploadPicture reads and sends the file. Only after a successful read are the path and
 * use_own_picture saved and the picture shown. setPictureReady swaps the waiting text for the
 * ready button; this happens at once when a path or a Facebook id is already saved.
 */
package solvelix;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import normerio.app.dating.R;

import zalritec.NormerioApplicationClass;

import melnotra.InfoMessage;

import com.parse.ParseFile;
import com.parse.ParseObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Tutorial page where the user chooses the own picture from the phone's pictures. The picture is
 * kept as "picturepath", "use_own_picture" set to 1 and the file uploaded as the user's
 * "userPicture". A Facebook user may go on with the Facebook picture.
 */
public class TutorialFragmentPicture extends Fragment implements OnClickListener {

	/**
	 * Request code that ties the picker's result back to onActivityResult.
	 */
	private static final int PICK_PICTURE = 1;

	private Button buttonPictureSource;
	private Button buttonPictureReady;
	private TextView textViewPictureReady;
	private ImageView imageViewPicture;

	/**
	 * Public no-argument constructor, so the system can re-create the fragment.
	 */
	public TutorialFragmentPicture() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_tutorial_picture, container, false);

		imageViewPicture = (ImageView) rootView.findViewById(R.id.imageProfilePicOwn);
		buttonPictureSource = (Button) rootView.findViewById(R.id.button_Picture_Source);
		buttonPictureSource.setOnClickListener(this);
		buttonPictureReady = (Button) rootView.findViewById(R.id.buttonPictureReady);
		textViewPictureReady = (TextView) rootView.findViewById(R.id.textViewPictureReady);

		// Hidden until there is a picture: the pager cannot be swiped on from here
		buttonPictureReady.setVisibility(Button.GONE);

		// A saved path is shown and counts as ready; a Facebook id alone counts as ready without a
		// picture.
		if (NormerioApplicationClass.getData("picturepath") != null) {
			imageViewPicture.setImageBitmap(BitmapFactory.decodeFile(NormerioApplicationClass.getData("picturepath")));
			setPictureReady();
		} else if (NormerioApplicationClass.getData("facebook_id") != null) {
			setPictureReady();
		}

		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_Picture_Source) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, PICK_PICTURE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick, a missing intent or another request code is ignored.
		if (requestCode == PICK_PICTURE && resultCode == Activity.RESULT_OK && data != null) {
			Uri selectedPicture = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// Fallback for when the content resolver gives no row: the URI's own path is used.
			String picturePath = selectedPicture.getPath();

			// A picture of the media store: its file path is in the DATA column
			Cursor cursor = getActivity().getContentResolver().query(selectedPicture, filePathColumn, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
				}
				cursor.close();
			}
			System.out.println("TutorialFragmentPicture: picture chosen " + picturePath);

			// Saving waits for the local read to succeed, not for the upload, which runs in the
			// background.
			if (uploadPicture(picturePath)) {
				NormerioApplicationClass.saveDataChange("picturepath", picturePath);
				NormerioApplicationClass.saveNumberChange("use_own_picture", 1);
				imageViewPicture.setImageBitmap(BitmapFactory.decodeFile(picturePath));
				setPictureReady();
			}
		}
	}

	/**
	 * Uploads the picture file, so that chat partners get it through getProfilePicture; false if
	 * the file cannot be read.
	 */
	private boolean uploadPicture(String picturePath) {
		File file = new File(picturePath);
		// The buffer takes the file's length cast to int, and readFully throws if the stream ends
		// early. A file that cannot be opened raises an IOException too, and both cases end here
		// with a message and false.
		byte[] picture = new byte[(int) file.length()];
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(picture);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			InfoMessage.message(getActivity(), getString(R.string.something_went_wrong));
			return false;
		}

		// The record holds the username and the bytes as a file named like the local one.
		// saveInBackground returns at once, so its outcome does not reach the return value.
		ParseObject userPicture = new ParseObject("userPicture");
		userPicture.put("username", NormerioApplicationClass.getUsername());
		userPicture.put("picture", new ParseFile(file.getName(), picture));
		userPicture.saveInBackground();
		return true;
	}

	private void setPictureReady() {
		textViewPictureReady.setVisibility(TextView.GONE);
		buttonPictureReady.setVisibility(Button.VISIBLE);
	}
}
