/*
 * Shows the conversation with one partner and sends new messages as Parse pushes on the partner's
 * channel. onCreate takes the partner's remote id from the "remote_id" argument, derives the
 * conversation id username_remoteId, records the partner as the active fragment and cancels that
 * partner's notification. onCreateView wires the views, titles the action bar from the stored
 * partner and starts PrintConversation to render saved messages. Views and ids live in static
 * fields that the static addMessageToLayout reads, so onCreateView must have run before any call
 * to it. Each new instance overwrites these fields.
 */
package solvelix;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import normerio.app.dating.R;

import zalritec.NormerioApplicationClass;

import melnotra.DatabaseAdapter;
import melnotra.InfoMessage;
import melnotra.Message;
import melnotra.User;

import evnenex.LogInUserActivity;

import com.parse.ParsePush;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.json.JSONException;
import org.json.JSONObject;

public class LogInUserChattingFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Static, so every instance shares one set of views and ids; the most recently created
	 * fragment wins.
	 */
	public static View	rootView;
	static String				remote_id_partner;
	static ScrollView		scroll;
	static String				conversation_id;
	static LinearLayout	container;
	EditText						editText;
	ImageButton					buttonSend;
	volatile boolean		timerRunning = true;
	private static User	partner;
	private static String username;
	public static boolean closeChatCalled = false;
	public static boolean openTopics = false;
	
	static DatabaseAdapter	database_adapter;
	static ListView					listView_topics;
	static RelativeLayout		containerChatpart;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		username = LogInUserActivity.getUsername();
		Bundle bundle = getArguments();
		setHasOptionsMenu(true);
		
		// With no arguments, remote_id_partner and conversation_id keep whatever an earlier
		// instance left in these static fields, or null.
		if (bundle != null)
		{
			remote_id_partner = bundle.getString("remote_id", null);
			conversation_id = username + "_" + remote_id_partner;
		}
		NormerioApplicationClass.saveActiveFragment(remote_id_partner);
		database_adapter = new DatabaseAdapter(getActivity());
		// Remove the partner's notification
		try
		{
			NotificationManager mNotificationManager = (NotificationManager)getActivity().getSystemService(
					Context.NOTIFICATION_SERVICE);
			// The notification id comes from the database id of the partner; any failure is only
			// logged so the chat still opens.
			mNotificationManager.cancel(database_adapter.getId(remote_id_partner));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_log_in_user_chatting, container, false);
		editText = (EditText)rootView.findViewById(R.id.messageText);
		LogInUserChattingFragment.container = (LinearLayout)rootView.findViewById(R.id.messageContainer);
		scroll = (ScrollView)rootView.findViewById(R.id.scrollView1);
		buttonSend = (ImageButton)rootView.findViewById(R.id.buttonSend);
		containerChatpart = (RelativeLayout)rootView.findViewById(R.id.container_chatpart);
		containerChatpart.setVisibility(View.VISIBLE);
		buttonSend.setOnClickListener(this);
		rootView.findViewById(R.id.buttonLike).setOnClickListener(this);
		
		// Runs synchronously on the UI thread; a null partner would throw at getPrivate_name.
		partner = database_adapter.getUser(remote_id_partner);
		LogInUserActivity.setUpActionBarWithName(partner.getPrivate_name());
		
		PrintConversation print_conversation = new PrintConversation();
		print_conversation.execute("");
		return rootView;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.chatting_fragment_actions, menu);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.buttonSend:
				// Without a connection the click does nothing, and the typed text stays in the box
				// because sendMessage is where the box gets cleared.
				if (LogInUserActivity.checkInternetConnection())
				{
					sendMessage(v);
				}
			break;
			case R.id.buttonLike:
				likeWhatYouSaid(v);
			break;
		}
	}
	
	/**
	 * Synchronous counterpart of PrintConversation on the calling thread. Messages are rendered as
	 * "old", so nothing is saved again.
	 */
	public void printConversation()
	{
		List<Message> conversation = database_adapter.getConversation(conversation_id);
		if (conversation != null)
		{
			Iterator<Message> itr = conversation.iterator();
			while (itr.hasNext())
			{
				Message message = itr.next();
				addMessageToLayout(message.getMessage_text(), message.getDirection(), "old", message.getTimestmp());
			}
		}
	}
	
	public static void saveConversation(String remote_id_partner, String direction, String message_text,
			String conversation_id, String timestmp)
	{
		// A new adapter on LogInUserActivity.context lets this static method work without a
		// fragment instance. A negative saveMessage result counts as failure.
		DatabaseAdapter database_adapter = new DatabaseAdapter(LogInUserActivity.context);
		if (database_adapter.saveMessage(remote_id_partner, direction, message_text, conversation_id, timestmp) < 0)
		{
			InfoMessage.message(LogInUserActivity.context, "Sorry. Couldn´t save Message");
		}
	}
	
	public void likeWhatYouSaid(View v)
	{
		// A JSONException only logs; the push is still sent with whatever fields were added before
		// it.
		JSONObject data = new JSONObject();
		try
		{
			data.put("action", "com.example.USER_LIKES_WHAT_YOU_SAID");
			data.put("username", username);
			data.put("private_name", NormerioApplicationClass.getData("private_name" ));
			 
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		// The channel is the partner's remote id; sendInBackground returns without waiting for
		// delivery.
		ParsePush push = new ParsePush();
		push.setChannel(remote_id_partner);
		push.setData(data);
		push.sendInBackground();

	}
	public void openSmileyFragment(View v)
	{
	}
	
	public void sendMessage(View view)
	{
		String text = editText.getText().toString();
		// The box is cleared before the blank check, so whitespace-only input is discarded and
		// never sent or saved.
		editText.setText("");// Clear the input
		
		Date now = new Date();
		// One epoch-millisecond value is used for the displayed time, the saved row and the push
		// payload's "timestmp".
		Long fulltime = now.getTime();
		
		if (text.trim().length() != 0)
		{
			// Rendering and saving happen before the push, so the message is stored locally
			// whatever the push outcome.
			addMessageToLayout(text, "out", "new", String.valueOf(fulltime));
			
			JSONObject data = new JSONObject();
			try
			{
				data.put("action", "com.example.USER_OFFLINE");
				data.put("text", text);
				data.put("timestmp", String.valueOf(fulltime));
				data.put("sender", username);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			ParsePush push = new ParsePush();
			push.setChannel(remote_id_partner);
			push.setData(data);
			push.sendInBackground();
		}
	}
	
	/**
	 * Use "new" to save the message as well as display it; "old" only displays it. Direction "out"
	 * or "in" picks the row layout, and any other value adds no row but still scrolls. timestmp
	 * must parse as epoch milliseconds or parseLong throws.
	 */
	public static void addMessageToLayout(String text, String direction, String age, String timestmp)
	{
		// Locale.GERMAN makes weekday and month names German.
		SimpleDateFormat wochentag = new SimpleDateFormat("EEEE", Locale.GERMAN);
		SimpleDateFormat uhrzeit = new SimpleDateFormat("HH:mm", Locale.GERMAN);
		SimpleDateFormat datum = new SimpleDateFormat("dd MMMM yyyy", Locale.GERMAN);

		Date now = new Date();
		Date past = new Date(Long.parseLong(timestmp));
		
		// Older than a week: full date, today: time only, otherwise weekday
		int days = Days.daysBetween(new LocalDate(past), new LocalDate(now)).getDays();
		String timePrint ="";
		// Days counts calendar days. Eight days ago gives the full date and time, and exactly
		// seven days ago still gives the weekday. A message from 23:00 yesterday viewed at 09:00
		// counts as 1 day and shows the weekday. Future timestamps land in the time-only branch.
		if (days>7)
		{
			String dateString = datum.format(past);
			String timeString = uhrzeit.format(past);
			// The "\n\n" prefix puts two line breaks ahead of the time text in the row's time
			// view.
			timePrint = "\n\n" + dateString + " " + timeString; 
		}
		else if(days<1){
			  String timeString = uhrzeit.format(past);
			  timePrint = "\n\n" +timeString;
		}
		else
		{
		String dateText = wochentag.format(past);
		String timeString = uhrzeit.format(past);
	    timePrint = "\n\n" + dateText + " " + timeString;
		}
		LayoutInflater layoutInflater;
		
		if (direction.equals("out"))
		{
			layoutInflater = (LayoutInflater)LogInUserActivity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			@SuppressLint("InflateParams")
			View addView = layoutInflater.inflate(R.layout.row_message_out, null);
			TextView messageout = (TextView)addView.findViewById(R.id.messageOut);
			messageout.setText(text);
			
			TextView editTextTime = (TextView)addView.findViewById(R.id.time);
			editTextTime.setText(timePrint);

			container.addView(addView);
			// The id is built from the static username and remote_id_partner, so it matches the
			// current conversation_id.
			if (age.equals("new"))
				saveConversation(remote_id_partner, direction, text, username + "_" + remote_id_partner, String.valueOf(timestmp));
		}
		if (direction.equals("in"))
		{
			layoutInflater = (LayoutInflater)LogInUserActivity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			@SuppressLint("InflateParams")
			View addView = layoutInflater.inflate(R.layout.row_message_in, null);
			TextView messageIn = (TextView)addView.findViewById(R.id.messageIn);
			messageIn.setText(text);
			
			TextView editTextTime = (TextView)addView.findViewById(R.id.time);
			editTextTime.setText(timePrint);

			container.addView(addView);
			if (age.equals("new"))
				saveConversation(remote_id_partner, direction, text, username + "_" + remote_id_partner, String.valueOf(timestmp));
		}
		// Posting defers the scroll until after the new row is laid out, so fullScroll reaches the
		// real bottom.
		scroll.post(new Runnable()
		{
			@Override
			public void run()
			{
				scroll.fullScroll(View.FOCUS_DOWN);
			}
		});
	}
	
	public class PrintConversation extends AsyncTask<String, Integer, List<Message>>
	{
		@Override
		protected List<Message> doInBackground(String... arg0)
		{
		 
			// Reads the static conversation_id when the task runs, not when it was created.
			List<Message> conversation = database_adapter.getConversation(conversation_id);
			return conversation;
		}

		@Override
		protected void onPostExecute( List<Message> conversation)
		{
			// A null result leaves the message container empty.
			if (conversation != null)
			{
				Iterator<Message> itr = conversation.iterator();
				while (itr.hasNext())
				{
					Message message = itr.next();
					addMessageToLayout(message.getMessage_text(), message.getDirection(), "old", message.getTimestmp());
				}
				}
		}
	}
	
}
