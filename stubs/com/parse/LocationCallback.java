// Stand-in for the old Parse SDK's LocationCallback (callback of the server stand-in, called on the main thread).
package com.parse;

public interface LocationCallback {
	void done(ParseGeoPoint geoPoint, ParseException e);
}
