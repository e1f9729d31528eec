// Stand-in for the old Parse SDK's FunctionCallback (callback of the server stand-in, called on the main thread).
package com.parse;

public interface FunctionCallback<T> {
	void done(T result, ParseException e);
}
