package com.parse;

public interface LocationCallback {
	void done(ParseGeoPoint geoPoint, ParseException e);
}
