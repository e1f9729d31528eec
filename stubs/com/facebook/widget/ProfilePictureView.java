// Stand-in for Facebook SDK 3's ProfilePictureView (not served): a plain placeholder for the
// profile id given (a solid colour of that id; grey without one). Loads nothing from a network.
package com.facebook.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ProfilePictureView extends FrameLayout {
	private String profileId;

	public ProfilePictureView(Context context) {
		this(context, null);
	}

	public ProfilePictureView(Context context, AttributeSet attrs) {
		// The SDK's preset size and cropping attributes are not read here.
		super(context, attrs);
		setProfileId(null);
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
		setBackgroundColor(profileId == null ? Color.LTGRAY : (0xFF000000 | (profileId.hashCode() & 0x7F7F7F)));
	}

	public String getProfileId() {
		return profileId;
	}
}
