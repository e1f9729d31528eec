// Stand-in for Facebook SDK 3's GraphUser (not served): the fields the app reads of a signed-in account.
package com.facebook.model;

/**
 * Only four getters here; the SDK's GraphUser extends GraphObject.
 */
public interface GraphUser {
	String getFirstName();

	String getId();

	Object getProperty(String name);

	String getBirthday();
}
