package com.facebook;

public class Session {
	public boolean isOpened() {
		return false;
	}
}
