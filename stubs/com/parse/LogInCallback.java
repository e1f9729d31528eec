// Stand-in for the old Parse SDK's LogInCallback (callback of the server stand-in, called on the main thread).
package com.parse;

public interface LogInCallback {
	void done(ParseUser user, ParseException e);
}
