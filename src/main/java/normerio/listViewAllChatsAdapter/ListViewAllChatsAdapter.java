/*
 * Fills a chat list with one row per NavDrawerItem, reusing row views the list hands back. The
 * adapter keeps the list it was given rather than a copy, so changes to that list appear once the
 * adapter reports its data changed.
 */
package normerio.listViewAllChatsAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import normerio.app.dating.R;
import normerio.slidingmenu.model.NavDrawerItem;

import java.util.ArrayList;

/**
 * One row per chat partner: gender icon, name and age, the last message, the unread counter and
 * the progress paper.
 */
public class ListViewAllChatsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<NavDrawerItem> navDrawerItems;

	public ListViewAllChatsAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids shift whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; every widget is set again below so values from an
		// earlier row never stay visible.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.listview_item_allchats, null);
		}
		NavDrawerItem item = navDrawerItems.get(position);

		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
		TextView txtInfo = (TextView) convertView.findViewById(R.id.info);
		TextView txtCount = (TextView) convertView.findViewById(R.id.counter);
		ImageView imgPaper = (ImageView) convertView.findViewById(R.id.icon_paper);

		imgIcon.setImageResource(item.getIcon());
		// A title T and age 25 appear as "T, 25".
		txtTitle.setText(item.getTitle() + ", " + item.getAge());
		txtInfo.setText(item.getInfo());
		imgPaper.setImageResource(item.getIcon_paper());

		// the unread counter is shown only when there are new messages
		if (item.getCounterVisibility()) {
			txtCount.setText(item.getCount());
			txtCount.setVisibility(View.VISIBLE);
		} else {
			// Hiding the counter must be explicit, because a recycled row may still show an
			// earlier partner's counter.
			txtCount.setVisibility(View.GONE);
		}
		return convertView;
	}
}
