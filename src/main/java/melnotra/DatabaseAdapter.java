/*
 * Keeps chat partners and their messages in a local SQLite database, reached only through
 * getDatabase, which builds the helper on first use and returns a writable database, so no call
 * needs a separate open step. Partner rows are written through userValues and read back through
 * readUser, both tied to the column order fixed in USER_COLUMNS. Message rows are read the same
 * way by position in MESSAGE_COLUMNS. The user column array also generates the user table in
 * onCreate, so the schema, the projection and the positional reads all change together.
 */
package melnotra;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The local store of the chat partners (saved per logged-in owner) and of their messages.
 * The constructor only keeps the context: NormerioApplicationClass builds one before it has a
 * base context, so the database is opened on first use.
 */
public class DatabaseAdapter {
	private Context context;
	/**
	 * Stays null until the first getDatabase call and is then reused for every later query.
	 */
	private DatabaseHelper helper;

	/**
	 * Serves as both the query projection and the schema source. Index 0 must stay the id, because
	 * onCreate skips it and declares every other entry as TEXT. readUser reads by position, so 13
	 * is extra_question1, 27 is extra_question15 and 34 is dressing_style. The literal
	 * extra_question names must match the names userValues builds. Adding or moving a column means
	 * changing readUser and the User constructor in the same order.
	 */
	private static final String[] USER_COLUMNS = { DatabaseHelper.UID, DatabaseHelper.REMOTE_ID, DatabaseHelper.PRIVATE_NAME,
			DatabaseHelper.FACEBOOK_ID, DatabaseHelper.AGE, DatabaseHelper.OWNER, DatabaseHelper.OWN_LIKES,
			DatabaseHelper.OWN_HATES, DatabaseHelper.OWN_DESCRIPTION, DatabaseHelper.LIFE_GOAL,
			DatabaseHelper.MAKES_YOU_LAUGH, DatabaseHelper.TOPICS, DatabaseHelper.GENDER,
			"extra_question1", "extra_question2", "extra_question3", "extra_question4", "extra_question5",
			"extra_question6", "extra_question7", "extra_question8", "extra_question9", "extra_question10",
			"extra_question11", "extra_question12", "extra_question13", "extra_question14", "extra_question15",
			DatabaseHelper.HAIRCOLOR, DatabaseHelper.EYECOLOR, DatabaseHelper.HAIRLENGTH, DatabaseHelper.HEIGHT,
			DatabaseHelper.FIGURE, DatabaseHelper.BODYART, DatabaseHelper.DRESSING_STYLE };

	/**
	 * The order here is the order getMessages reads: id, partner, direction, text, conversation
	 * id, timestamp.
	 */
	private static final String[] MESSAGE_COLUMNS = { DatabaseHelper.UID, DatabaseHelper.REMOTE_ID_PARTNER,
			DatabaseHelper.DIRECTION, DatabaseHelper.MESSAGE_TEXT, DatabaseHelper.CONVERSATION_ID, DatabaseHelper.TIMESTMP };

	public DatabaseAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Building the helper here rather than in the constructor means the context is first used on
	 * the first query. When the database file does not exist yet, getWritableDatabase runs
	 * DatabaseHelper.onCreate before returning.
	 */
	private SQLiteDatabase getDatabase() {
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}
		return helper.getWritableDatabase();
	}

	/**
	 * Every partner saved for this owner, in the order they were saved.
	 */
	public List<User> getAllUser(String owner) {
		List<User> allUser = new ArrayList<User>();
		// Ordering by the autoincrement id gives save order. An owner with no partners gets an
		// empty list, never null.
		Cursor cursor = getDatabase().query(DatabaseHelper.TABLE_USER, USER_COLUMNS, DatabaseHelper.OWNER + "=?",
				new String[] { owner }, null, null, DatabaseHelper.UID);
		while (cursor.moveToNext()) {
			allUser.add(readUser(cursor));
		}
		cursor.close();
		return allUser;
	}

	/**
	 * The partner with this remote id, or null when none is saved.
	 */
	public User getUser(String remote_id) {
		User user = null;
		// The schema does not make remote_id unique. If several rows share it, ordering by id and
		// reading only the first row returns the earliest saved one.
		Cursor cursor = getDatabase().query(DatabaseHelper.TABLE_USER, USER_COLUMNS, DatabaseHelper.REMOTE_ID + "=?",
				new String[] { remote_id }, null, null, DatabaseHelper.UID);
		if (cursor.moveToFirst()) {
			user = readUser(cursor);
		}
		cursor.close();
		return user;
	}

	/**
	 * The local id of the partner (used for the partner's notification and unread counter), or 0.
	 */
	public int getId(String remote_id) {
		User user = getUser(remote_id);
		if (user == null) {
			// Row ids from an AUTOINCREMENT key start at 1, so 0 cannot be mistaken for a real
			// partner.
			return 0;
		}
		return user.get_id();
	}

	public String getPrivate_Name(String remote_id) {
		// Each call runs a full query of all 35 columns just to read one name.
		User user = getUser(remote_id);
		if (user == null) {
			return null;
		}
		return user.getPrivate_name();
	}

	/**
	 * @return the row id of the new partner, or -1 on failure
	 */
	public long saveUser(String remote_id, String private_name, String facebook_id, String age, String owner,
			String own_likes, String own_hates, String own_description, String life_goal, String makes_you_laugh,
			String topics, String gender, String extra_question1, String extra_question2, String extra_question3,
			String extra_question4, String extra_question5, String extra_question6, String extra_question7,
			String extra_question8, String extra_question9, String extra_question10, String extra_question11,
			String extra_question12, String extra_question13, String extra_question14, String extra_question15,
			String haircolor, String eyecolor, String hairlength, String height, String figure, String bodyart,
			String dressing_style) {
		// The fifteen answers go in as one array in question order, so element 0 becomes
		// extra_question1.
		ContentValues values = userValues(private_name, facebook_id, age, own_likes, own_hates, own_description,
				life_goal, makes_you_laugh, topics, gender, new String[] { extra_question1, extra_question2,
						extra_question3, extra_question4, extra_question5, extra_question6, extra_question7,
						extra_question8, extra_question9, extra_question10, extra_question11, extra_question12,
						extra_question13, extra_question14, extra_question15 },
				haircolor, eyecolor, hairlength, height, figure, bodyart, dressing_style);
		// Only an insert sets remote id and owner; userValues leaves them out so updateUser can
		// reuse it.
		values.put(DatabaseHelper.REMOTE_ID, remote_id);
		values.put(DatabaseHelper.OWNER, owner);
		// There is no duplicate check, so saving the same remote id twice creates two rows, and
		// getUser then returns the first.
		return getDatabase().insert(DatabaseHelper.TABLE_USER, null, values);
	}

	/**
	 * Updates the saved partner with this remote id; the owner stays.
	 * @return the number of rows changed
	 */
	public int updateUser(String remote_id, String private_name, String facebook_id, String age,
			String own_likes, String own_hates, String own_description, String life_goal, String makes_you_laugh,
			String topics, String gender, String extra_question1, String extra_question2, String extra_question3,
			String extra_question4, String extra_question5, String extra_question6, String extra_question7,
			String extra_question8, String extra_question9, String extra_question10, String extra_question11,
			String extra_question12, String extra_question13, String extra_question14, String extra_question15,
			String haircolor, String eyecolor, String hairlength, String height, String figure, String bodyart,
			String dressing_style) {
		ContentValues values = userValues(private_name, facebook_id, age, own_likes, own_hates, own_description,
				life_goal, makes_you_laugh, topics, gender, new String[] { extra_question1, extra_question2,
						extra_question3, extra_question4, extra_question5, extra_question6, extra_question7,
						extra_question8, extra_question9, extra_question10, extra_question11, extra_question12,
						extra_question13, extra_question14, extra_question15 },
				haircolor, eyecolor, hairlength, height, figure, bodyart, dressing_style);
		// Every row with this remote id is changed, so duplicates are all updated. A result of 0
		// means no partner with this id is saved.
		return getDatabase().update(DatabaseHelper.TABLE_USER, values, DatabaseHelper.REMOTE_ID + "=?",
				new String[] { remote_id });
	}

	/**
	 * @return the row id of the message, or -1 when it could not be saved
	 */
	public long saveMessage(String remote_id_partner, String direction, String text, String conversation_id, String timestmp) {
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.REMOTE_ID_PARTNER, remote_id_partner);
		values.put(DatabaseHelper.DIRECTION, direction);
		values.put(DatabaseHelper.MESSAGE_TEXT, text);
		values.put(DatabaseHelper.CONVERSATION_ID, conversation_id);
		// The timestamp is stored as text and is never used for ordering; the message getters sort
		// by id instead.
		values.put(DatabaseHelper.TIMESTMP, timestmp);
		return getDatabase().insert(DatabaseHelper.TABLE_MESSAGE, null, values);
	}

	/**
	 * The whole conversation, oldest message first.
	 */
	public List<Message> getConversation(String conversation_id) {
		// A null limit returns every row. Ascending id gives the order the messages were saved,
		// which can differ from timestmp order.
		return getMessages(conversation_id, DatabaseHelper.UID, null);
	}

	/**
	 * The newest message of the conversation, or null when there is none.
	 */
	public Message getLastMessage(String conversation_id) {
		// The highest id wins, so "newest" means most recently saved, whatever its timestmp says.
		List<Message> messages = getLastMessages(conversation_id, 1);
		if (messages.isEmpty()) {
			return null;
		}
		return messages.get(0);
	}

	/**
	 * The newest number messages of the conversation, newest first.
	 */
	public List<Message> getLastMessages(String conversation_id, int number) {
		// The limit goes to SQLite as text, so 5 becomes LIMIT 5. SQLite returns no rows for 0 and
		// applies no limit for a negative value.
		return getMessages(conversation_id, DatabaseHelper.UID + " DESC", String.valueOf(number));
	}

	/**
	 * Shared by the conversation getters; only the ordering and the limit differ between them.
	 */
	private List<Message> getMessages(String conversation_id, String orderBy, String limit) {
		List<Message> messages = new ArrayList<Message>();
		Cursor cursor = getDatabase().query(DatabaseHelper.TABLE_MESSAGE, MESSAGE_COLUMNS,
				DatabaseHelper.CONVERSATION_ID + "=?", new String[] { conversation_id }, null, null, orderBy, limit);
		while (cursor.moveToNext()) {
			// The indexes follow MESSAGE_COLUMNS, so index 0 is the id and index 5 the timestamp.
			messages.add(new Message(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getString(5)));
		}
		cursor.close();
		return messages;
	}

	/**
	 * Leaves out remote id and owner, so an update never moves a partner to another owner.
	 */
	private ContentValues userValues(String private_name, String facebook_id, String age, String own_likes,
			String own_hates, String own_description, String life_goal, String makes_you_laugh, String topics,
			String gender, String[] extra_questions, String haircolor, String eyecolor, String hairlength,
			String height, String figure, String bodyart, String dressing_style) {
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.PRIVATE_NAME, private_name);
		values.put(DatabaseHelper.FACEBOOK_ID, facebook_id);
		values.put(DatabaseHelper.AGE, age);
		values.put(DatabaseHelper.OWN_LIKES, own_likes);
		values.put(DatabaseHelper.OWN_HATES, own_hates);
		values.put(DatabaseHelper.OWN_DESCRIPTION, own_description);
		values.put(DatabaseHelper.LIFE_GOAL, life_goal);
		values.put(DatabaseHelper.MAKES_YOU_LAUGH, makes_you_laugh);
		values.put(DatabaseHelper.TOPICS, topics);
		values.put(DatabaseHelper.GENDER, gender);
		// Index i names column extra_question(i+1). The table has only fifteen such columns, so
		// the array must not hold more than fifteen entries.
		for (int i = 0; i < extra_questions.length; i++) {
			values.put("extra_question" + (i + 1), extra_questions[i]);
		}
		values.put(DatabaseHelper.HAIRCOLOR, haircolor);
		values.put(DatabaseHelper.EYECOLOR, eyecolor);
		values.put(DatabaseHelper.HAIRLENGTH, hairlength);
		values.put(DatabaseHelper.HEIGHT, height);
		values.put(DatabaseHelper.FIGURE, figure);
		values.put(DatabaseHelper.BODYART, bodyart);
		values.put(DatabaseHelper.DRESSING_STYLE, dressing_style);
		return values;
	}

	/**
	 * The cursor must come from a query using USER_COLUMNS, because every value is taken by
	 * position from 0 to 34.
	 */
	private User readUser(Cursor c) {
		return new User(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5),
				c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10), c.getString(11),
				c.getString(12), c.getString(13), c.getString(14), c.getString(15), c.getString(16), c.getString(17),
				c.getString(18), c.getString(19), c.getString(20), c.getString(21), c.getString(22), c.getString(23),
				c.getString(24), c.getString(25), c.getString(26), c.getString(27), c.getString(28), c.getString(29),
				c.getString(30), c.getString(31), c.getString(32), c.getString(33), c.getString(34));
	}

	static class DatabaseHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "normeriodatabase";
		/**
		 * SQLiteOpenHelper compares this number with the stored version; raising it makes existing
		 * installs go through onUpgrade instead of onCreate.
		 */
		private static final int DATABASE_VERSION = 1;

		private static final String TABLE_USER = "user";
		private static final String TABLE_MESSAGE = "message";

		private static final String UID = "_id";
		private static final String REMOTE_ID = "remote_id";
		private static final String PRIVATE_NAME = "private_name";
		private static final String FACEBOOK_ID = "facebook_id";
		private static final String AGE = "age";
		private static final String OWNER = "owner";
		private static final String OWN_LIKES = "own_likes";
		private static final String OWN_HATES = "own_hates";
		private static final String OWN_DESCRIPTION = "own_description";
		private static final String LIFE_GOAL = "life_goal";
		private static final String MAKES_YOU_LAUGH = "makes_you_laugh";
		private static final String TOPICS = "topics";
		private static final String GENDER = "gender";
		private static final String HAIRCOLOR = "haircolor";
		private static final String EYECOLOR = "eyecolor";
		private static final String HAIRLENGTH = "hairlength";
		private static final String HEIGHT = "height";
		private static final String FIGURE = "figure";
		private static final String BODYART = "bodyart";
		private static final String DRESSING_STYLE = "dressing_style";

		private static final String REMOTE_ID_PARTNER = "remote_id_partner";
		private static final String DIRECTION = "direction";
		private static final String MESSAGE_TEXT = "message_text";
		private static final String CONVERSATION_ID = "conversation_id";
		private static final String TIMESTMP = "timestmp";

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The loop starts at 1 because the id column is declared above as the primary key. The
			// result reads "CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT, remote_id
			// TEXT, ... , dressing_style TEXT);".
			StringBuilder user = new StringBuilder("CREATE TABLE " + TABLE_USER + " (" + UID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT");
			for (int i = 1; i < USER_COLUMNS.length; i++) {
				user.append(", ").append(USER_COLUMNS[i]).append(" TEXT");
			}
			db.execSQL(user.append(");").toString());
			// These column names must match MESSAGE_COLUMNS, or the message queries name columns
			// the table lacks.
			db.execSQL("CREATE TABLE " + TABLE_MESSAGE + " (" + UID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ REMOTE_ID_PARTNER + " TEXT, " + DIRECTION + " TEXT, " + MESSAGE_TEXT + " TEXT, "
					+ CONVERSATION_ID + " TEXT, " + TIMESTMP + " TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
