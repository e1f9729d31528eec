package com.facebook;

public class Response {
	public Object getError() {
		return null;
	}
}
