// Stand-in for the old Parse SDK's FindCallback (callback of the server stand-in, called on the main thread).
package com.parse;

import java.util.List;

public interface FindCallback<T extends ParseObject> {
	void done(List<T> objects, ParseException e);
}
