package com.parse;

public interface FunctionCallback<T> {
	void done(T result, ParseException e);
}
