package com.parse;

public class ParseFile {
	public void getDataInBackground(GetDataCallback callback) {
	}
}
