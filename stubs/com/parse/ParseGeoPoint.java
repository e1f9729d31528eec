// Stand-in for the old Parse SDK's ParseGeoPoint: a latitude/longitude, and this device's position
// as Android's LocationManager last knew it (no fix: a ParseException).
package com.parse;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

public class ParseGeoPoint {
	private final double latitude;
	private final double longitude;

	public ParseGeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Uses Android's ellipsoid distance, so results can differ slightly from Parse's spherical
	 * formula.
	 */
	public double distanceInKilometersTo(ParseGeoPoint point) {
		float[] meters = new float[1];
		Location.distanceBetween(latitude, longitude, point.latitude, point.longitude, meters);
		return meters[0] / 1000.0;
	}

	/**
	 * Ignores timeout and takes only the last known fix, where Parse's waits up to timeout for a
	 * new one.
	 */
	public static void getCurrentLocationInBackground(long timeout, final Criteria criteria, final LocationCallback callback) {
		Parse.post(new Runnable() {
			public void run() {
				Location location = null;
				try {
					LocationManager manager = (LocationManager) Parse.context.getSystemService(Context.LOCATION_SERVICE);
					String provider = manager.getBestProvider(criteria, true);
					if (provider != null) {
						location = manager.getLastKnownLocation(provider);
					}
				} catch (SecurityException e) {
					location = null;
				}
				if (location == null) {
					callback.done(null, new ParseException("Location could not be determined"));
				} else {
					callback.done(new ParseGeoPoint(location.getLatitude(), location.getLongitude()), null);
				}
			}
		});
	}
}
