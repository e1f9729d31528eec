package com.parse;

import java.util.Map;

public class ParseCloud {
	public static <T> void callFunctionInBackground(String name, Map<String, ?> params, FunctionCallback<T> callback) {
	}
}
