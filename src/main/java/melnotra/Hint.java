/*
 * Holds one partner answer whose values are set only in the constructor, with header, name and
 * data read back through getters.
 */
package melnotra;

/**
 * One profile answer of a partner as a chat or profile screen shows it: the header asked, the
 * field's name, the answer and whose answer it is. unlocked says whether it is shown yet.
 */
public class Hint {
	private boolean unlocked;
	private String header;
	private String name;
	private String data;
	private String remote_id;

	public Hint(boolean unlocked, String header, String name, String data, String remote_id) {
		this.unlocked = unlocked;
		this.header = header;
		this.name = name;
		this.data = data;
		this.remote_id = remote_id;
	}

	public String getHeader() {
		return header;
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}
}
