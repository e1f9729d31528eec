/*
 * Loads the logged-in user's chat partners from the local database on a background task and shows
 * them as a list, or shows a "no chats yet" view if there are none. onCreate reads the username
 * and opens the DatabaseAdapter. onCreateView wires the views and starts GetUser, whose
 * onPostExecute builds one NavDrawerItem per partner. Each item carries a gender icon, unread
 * counter, last-message preview, lock flag, age and progress icon, and the items go into
 * ListViewAllChatsAdapter. The click listener uses the list position as an index into the same
 * navDrawerItems list and branches on the item's lock flag.
 */
package solvelix;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import normerio.app.dating.R;
import normerio.listViewAllChatsAdapter.ListViewAllChatsAdapter;
import normerio.slidingmenu.model.NavDrawerItem;

import zalritec.NormerioApplicationClass;

import melnotra.DatabaseAdapter;
import melnotra.Message;
import melnotra.User;

import evnenex.LogInUserActivity;
import evnenex.WordsCountChattingActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LogInUserAllChatsFragment  extends Fragment
{
	private DatabaseAdapter	database_adapter;
	private String					username;
	private List<User>			allUser;
	/**
	 * Row models in display order; positions reported by the ListView index straight into this
	 * list, so it must stay the same list instance that was handed to the adapter.
	 */
	private ArrayList<NavDrawerItem>	navDrawerItems;
	private ListViewAllChatsAdapter		adapter;
	private ListView									listView;
	private LinearLayout							container_all_chats;
	private LayoutInflater layoutInflater;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Read once per fragment instance; it is the owner key for getAllUser and the prefix of
		// every conversation id "username_remoteId".
		username = evnenex.LogInUserActivity.getUsername();
		database_adapter = new DatabaseAdapter(getActivity());
		NormerioApplicationClass.saveActiveFragment("all_chats_fragment");
		// Without this flag onCreateOptionsMenu is never invoked and the fragment's action items
		// do not appear.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_log_in_user_all_chats, container, false);
		listView = (ListView)rootView.findViewById(R.id.listViewAllChats);
		container_all_chats = (LinearLayout)rootView.findViewById(R.id.container_all_chats);
		// Kept in a field because onPostExecute needs an inflater for the empty-state view after
		// onCreateView has returned.
		layoutInflater = (LayoutInflater)evnenex.LogInUserActivity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh list on each view creation keeps rows from an earlier view from being appended
		// twice when GetUser runs again.
		navDrawerItems = new ArrayList<NavDrawerItem>();



		// The string argument is ignored; onPostExecute runs on the UI thread and relies on
		// listView and container_all_chats already being assigned above.
		GetUser getUser = new GetUser();
		getUser.execute("");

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
		inflater.inflate(R.menu.all_chats_fragment_actions, menu);
	}
	
	public class GetUser extends AsyncTask<String, Integer, List<User>>
	{
		@Override
		protected List<User> doInBackground(String... arg0)
		{
			allUser = database_adapter.getAllUser(username);
			return allUser;
		}

		@Override
		protected void onPostExecute(List<User> allUser)
		{
			// a tap opens the chat through LogInUserActivity.allUser: give it the partners listed here
			LogInUserActivity.allUser = allUser;
			if(allUser!= null)
			{
					Iterator<User> itr = allUser.iterator();
					// An empty list goes to the same placeholder view as a null list.
					if (allUser.size()>0)
					{
						while (itr.hasNext())
						{
							// Per-user guard: an exception for one partner, such as a null gender
							// making equals throw, logs it and skips only that row. Any gender
							// other than exactly "male" gets the female icon.
							try
							{
								int numberNotifications = 0;
								User user = itr.next();
								int icon = R.drawable.icon_female_pink;
								if (user.getGender().equals("male"))
								{
									icon = R.drawable.icon_male_blue;
								}
								boolean counterVisible;
								// The counter is shown only for a positive count. Otherwise
								// numberNotifications stays 0 and is passed as "0" with the
								// counter hidden.
								if (NormerioApplicationClass.getNumberNotifications(String.valueOf(user.get_id())) > 0)
								{
									counterVisible = true;
									numberNotifications = NormerioApplicationClass.getNumberNotifications(String.valueOf(user.get_id()));
								}
								else counterVisible = false;
								System.out.println("Number Notifications: " + user.getPrivate_name() + " "
										+ NormerioApplicationClass.getNumberNotifications(String.valueOf(user.get_id())));

								// Pick the paper icon matching the chat progress
								int progress_stopper = NormerioApplicationClass.getNumber("progress_stoppper" + user.getRemote_id());
								int icon_paper;
								// Example: a stored value of 65 fails the 100, 90 and 75 checks
								// and passes 60, giving paper_6; any value below 10, including
								// negatives, gives paper_1.
								if (progress_stopper >= 100) icon_paper = R.drawable.heart;
								else
									if (progress_stopper >= 90) icon_paper = R.drawable.paper_8;
									else
										if (progress_stopper >= 75) icon_paper = R.drawable.paper_7;
										else
											if (progress_stopper >= 60) icon_paper = R.drawable.paper_6;
											else
												if (progress_stopper >= 40) icon_paper = R.drawable.paper_5;
												else
													if (progress_stopper >= 30) icon_paper = R.drawable.paper_4;
													else
														if (progress_stopper >= 20) icon_paper = R.drawable.paper_3;
														else
															if (progress_stopper >= 10) icon_paper = R.drawable.paper_2;
															else icon_paper = R.drawable.paper_1;
								
								// Any exception while fetching the last message, for example a
								// null result, falls back to an empty preview so the partner still
								// gets a row.
								try
								{
									Message lastMessage = database_adapter.getLastMessage(username + "_" + user.getRemote_id());
									navDrawerItems.add(new NavDrawerItem(user.getPrivate_name(), user.getRemote_id(), icon,
											counterVisible, String.valueOf(numberNotifications), lastMessage.getMessage_text(),
											NormerioApplicationClass.getNumber("user_locked" + user.getRemote_id()), user.getAge(), icon_paper));
								}
								catch (Exception e)
								{
									navDrawerItems.add(new NavDrawerItem(user.getPrivate_name(), user.getRemote_id(), icon,
											counterVisible, String.valueOf(numberNotifications), "",
											NormerioApplicationClass.getNumber("user_locked" + user.getRemote_id()), user.getAge(), icon_paper));
									e.printStackTrace();
								}
								
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						} // End while
						
						// Built once, after the loop, over the complete item list.
						adapter = new ListViewAllChatsAdapter(getActivity(), navDrawerItems);
						listView.setAdapter(adapter);
						
						ListViewClickListener listViewClickListener = new ListViewClickListener();
						listView.setOnItemClickListener(listViewClickListener);
					}
					else
					{
					System.out.println("Add Info about All Chats Fragment");
					
					@SuppressLint("InflateParams")
					View addView = layoutInflater.inflate(R.layout.view_no_chats_yet, null);
					// Clearing the container also removes the ListView, leaving only the
					// placeholder.
					container_all_chats.removeAllViews();
					container_all_chats.addView(addView);
				}
	}
			
			else
			{	System.out.println("Add Info about All Chats Fragment");
			
				@SuppressLint("InflateParams")
				View addView = layoutInflater.inflate(R.layout.view_no_chats_yet, null);
				container_all_chats.removeAllViews();
				container_all_chats.addView(addView);
			}
			
			
		}
	}

	private class ListViewClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// An is_locked value of 0 opens the chat inside LogInUserActivity by remote id. Any
			// other value starts WordsCountChattingActivity with the partner's id, name and age as
			// extras.
			if (navDrawerItems.get(position).getIs_locked()==0)
				{//wenn user ist nicht locked
				evnenex.LogInUserActivity.displayChattingFragment(navDrawerItems.get(position).getRemote_id());
			 
			}
			else
			{
				Intent intent = new Intent(getActivity(), WordsCountChattingActivity.class);
				intent.putExtra("remote_id_partner", navDrawerItems.get(position).getRemote_id());
				intent.putExtra("private_name", navDrawerItems.get(position).getTitle());
				intent.putExtra("age", navDrawerItems.get(position).getAge());
				getActivity().startActivity(intent);
			}
		}
	}
	
}
