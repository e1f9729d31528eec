package com.parse;

import android.location.Criteria;

public class ParseGeoPoint {
	public static void getCurrentLocationInBackground(long timeout, Criteria criteria, LocationCallback callback) {
	}
}
