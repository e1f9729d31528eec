// Stand-in for the old Parse SDK's SaveCallback (callback of the server stand-in, called on the main thread).
package com.parse;

public interface SaveCallback {
	void done(ParseException e);
}
