package com.facebook.model;

public interface GraphUser {
	String getFirstName();

	String getId();

	Object getProperty(String name);

	String getBirthday();
}
