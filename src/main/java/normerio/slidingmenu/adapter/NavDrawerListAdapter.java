/*
 * Fills the slide menu with two kinds of rows: plain separators and entries with an icon, a title
 * and a counter. isSeperator decides the kind for every item. Declaring two view types makes the
 * list recycle rows only within one kind, so a convertView reaching either branch of getView
 * already has the layout that branch expects.
 */
package normerio.slidingmenu.adapter;

import android.app.Activity;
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
 * Rows of the slide menu: an entry (icon, title, counter) or a separator, which
 * LogInUserActivity marks with a remote id starting with "seperator".
 */
public class NavDrawerListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<NavDrawerItem> navDrawerItems;

	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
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
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns, 0 and 1. A type at or
		// above this count breaks row recycling.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A separator is type 1 and an entry is type 0. The type has to agree with isSeperator in
		// getView, or a recycled view of the wrong layout arrives.
		return isSeperator(navDrawerItems.get(position)) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NavDrawerItem item = navDrawerItems.get(position);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		if (isSeperator(item)) {
			if (convertView == null) {
				// Inflating with the parent and false gives the row the parent's layout params
				// without attaching it; the list attaches it itself.
				convertView = mInflater.inflate(R.layout.drawer_seperator_item, parent, false);
			}
			// Separator rows carry no data, so a recycled one is returned unchanged.
			return convertView;
		}

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.drawer_list_item, parent, false);
		}
		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
		TextView txtCount = (TextView) convertView.findViewById(R.id.counter);

		imgIcon.setImageResource(item.getIcon());
		txtTitle.setText(item.getTitle());

		// the counter shows only when the item asks for it
		if (item.getCounterVisibility()) {
			txtCount.setText(item.getCount());
			txtCount.setVisibility(View.VISIBLE);
		} else {
			// Needed because a recycled entry row may still show a counter from another item.
			txtCount.setVisibility(View.GONE);
		}
		return convertView;
	}

	private boolean isSeperator(NavDrawerItem item) {
		// A null remote id means an entry. Matching is by prefix, so both "seperator" and
		// "seperator2" count as separators; the prefix must be spelled exactly as it is here.
		return item.getRemote_id() != null && item.getRemote_id().startsWith("seperator");
	}
}
