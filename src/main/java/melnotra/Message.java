/*
 * Data holder for one chat message: a numeric id, the partner's remote id, a direction, the text,
 * a conversation id and a timestamp kept as a String. The constructor sets all six fields, and
 * each field has a getter and setter with no validation, so any value, null included, is stored as
 * given.
 */
package melnotra;

public class Message {
	private int _id;
	private String remote_id_partner;
	private String direction;
	private String message_text;
	private String conversation_id;
	private String timestmp;
	
	/**
	 * The five String parameters share a type, so the compiler cannot catch arguments passed in
	 * the wrong order.
	 */
	public Message(int _id, String remote_id_partner, String direction, String message_text, String conversation_id, String timestmp){
		this._id = _id;
		this.remote_id_partner = remote_id_partner;
		this.direction = direction;
		this.message_text = message_text;
		this.conversation_id = conversation_id;
		this.timestmp = timestmp;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getRemote_id_partner() {
		return remote_id_partner;
	}

	public void setRemote_id_partner(String remote_id_partner) {
		this.remote_id_partner = remote_id_partner;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getMessage_text() {
		return message_text;
	}

	public void setMessage_text(String message_text) {
		this.message_text = message_text;
	}

	public String getConversation_id() {
		return conversation_id;
	}

	public void setConversation_id(String conversation_id) {
		this.conversation_id = conversation_id;
	}

	public String getTimestmp() {
		return timestmp;
	}

	public void setTimestmp(String timestmp) {
		this.timestmp = timestmp;
	}
	
	
}
