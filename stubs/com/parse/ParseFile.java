// Stand-in for the old Parse SDK's ParseFile: a named file's bytes, kept inside the object that
// holds it in the server stand-in's store.
package com.parse;

public class ParseFile {
	final String name;
	final byte[] data;

	public ParseFile(String name, byte[] data) {
		this.name = name;
		this.data = data.clone();
	}

	public void getDataInBackground(final GetDataCallback callback) {
		Parse.post(new Runnable() {
			public void run() {
				// Hands back bytes held in memory, where Parse's downloads the file.
				callback.done(data.clone(), null);
			}
		});
	}
}
