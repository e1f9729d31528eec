package melnotra;

import android.content.Context;

import java.util.List;

public class DatabaseAdapter {
	private Context context;

	public DatabaseAdapter(Context context) {
		this.context = context;
	}

	public List<User> getAllUser(String owner) {
		return null;
	}

	public User getUser(String remote_id) {
		return null;
	}

	public int getId(String remote_id) {
		return 0;
	}

	public String getPrivate_Name(String remote_id) {
		return null;
	}

	public long saveUser(String remote_id, String private_name, String facebook_id, String age, String owner,
			String own_likes, String own_hates, String own_description, String life_goal, String makes_you_laugh,
			String topics, String gender, String extra_question1, String extra_question2, String extra_question3,
			String extra_question4, String extra_question5, String extra_question6, String extra_question7,
			String extra_question8, String extra_question9, String extra_question10, String extra_question11,
			String extra_question12, String extra_question13, String extra_question14, String extra_question15,
			String haircolor, String eyecolor, String hairlength, String height, String figure, String bodyart,
			String dressing_style) {
		return -1;
	}

	public int updateUser(String remote_id, String private_name, String facebook_id, String age,
			String own_likes, String own_hates, String own_description, String life_goal, String makes_you_laugh,
			String topics, String gender, String extra_question1, String extra_question2, String extra_question3,
			String extra_question4, String extra_question5, String extra_question6, String extra_question7,
			String extra_question8, String extra_question9, String extra_question10, String extra_question11,
			String extra_question12, String extra_question13, String extra_question14, String extra_question15,
			String haircolor, String eyecolor, String hairlength, String height, String figure, String bodyart,
			String dressing_style) {
		return 0;
	}

	public long saveMessage(String remote_id_partner, String direction, String text, String conversation_id, String timestmp) {
		return -1;
	}

	public List<Message> getConversation(String conversation_id) {
		return null;
	}

	public Message getLastMessage(String conversation_id) {
		return null;
	}

	public List<Message> getLastMessages(String conversation_id, int number) {
		return null;
	}
}
