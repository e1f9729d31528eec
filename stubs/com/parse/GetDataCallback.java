// Stand-in for the old Parse SDK's GetDataCallback (callback of the server stand-in, called on the main thread).
package com.parse;

public interface GetDataCallback {
	void done(byte[] data, ParseException e);
}
