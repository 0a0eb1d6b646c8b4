/*
 * Base activity that owns the drawer layout, the drawer list and the action-bar toggle, and draws
 * NavDrawerItem entries with one row layout per item type. Subclasses supply the entries through
 * getNavigationItems and must call refreshNavigation to show them, since onCreate sets no adapter.
 * A tap on a row runs that item's own onClick, may copy its label to the action bar title, then
 * closes the drawer; opening the drawer calls the onDrawerOpened hook.
 */
package com.ralnelor.market.diarios.core.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnelor.market.diarios.controls.sectionlist.NavDrawerItem;
import com.ralnelor.market.diarios.controls.sectionlist.NavMenuItem;
import com.ralnelor.market.diarios.controls.sectionlist.NavMenuSection;
import com.ralnelor.market.diarios.core.R;

import java.util.List;

/**
 * Activity with a navigation drawer whose list shows {@link NavDrawerItem}s by their type:
 * section headers, items and the exit entry.
 */
public abstract class DrawerActivity extends ActionBarActivity {

	protected DrawerLayout drawerLayout;
	protected ListView drawerList;
	/**
	 * Handles drawer events, the home button and configuration changes; syncState after creation
	 * sets its indicator.
	 */
	private ActionBarDrawerToggle drawerToggle;

	/**
	 * Views of an item row, drawn by NavMenuItem.drawIcon.
	 */
	public static class HolderAdapter {
		public ImageView icon;
		public TextView iconText;
		public TextView label;
	}

	/**
	 * Entries of the drawer, in the order they are shown.
	 */
	protected abstract List<NavDrawerItem> getNavigationItems();

	protected void onDrawerOpened() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NavDrawerItem item = (NavDrawerItem) parent.getItemAtPosition(position);
				// Entries that are not NavMenuItem get null, so their onClick must not rely on the
				// item argument.
				item.onClick(item instanceof NavMenuItem ? (NavMenuItem) item : null, position);
				// Entries can opt out, as Main does for its sort entry, to keep the current title.
				if (item.updateActionBarTitle()) {
					getSupportActionBar().setTitle(item.getLabel());
				}
				closeDrawer();
			}
		});

		// Subclassed only to call this activity's onDrawerOpened hook after the toggle's own
		// handling.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				DrawerActivity.this.onDrawerOpened();
			}
		};
		drawerLayout.setDrawerListener(drawerToggle);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	/**
	 * Builds the drawer list again from getNavigationItems.
	 */
	protected void refreshNavigation() {
		// A new adapter on each call, so calling it again is how subclasses refresh the drawer.
		drawerList.setAdapter(new NavDrawerAdapter(this, getNavigationItems()));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Done after onCreate and state restoration, so the indicator matches whether the drawer
		// is open.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// the home button opens and closes the drawer
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected boolean isDrawerOpen() {
		return drawerLayout.isDrawerOpen(drawerList);
	}

	protected void closeDrawer() {
		drawerLayout.closeDrawer(drawerList);
	}

	private static class NavDrawerAdapter extends ArrayAdapter<NavDrawerItem> {
		private final LayoutInflater inflater;

		NavDrawerAdapter(Context context, List<NavDrawerItem> items) {
			super(context, 0, items);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getViewTypeCount() {
			// section (0), item (1) and exit (3) types
			return 4;
		}

		@Override
		public int getItemViewType(int position) {
			// The item's type is used directly as the view type, so every type must stay below
			// getViewTypeCount; this keeps section and item rows from being recycled into each
			// other.
			return getItem(position).getType();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Makes the list ask isEnabled for each row, so every entry decides on its own whether
			// its row can be tapped.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return getItem(position).isEnabled();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NavDrawerItem item = getItem(position);

			if (item.getType() == NavMenuSection.SECTION_TYPE) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.navdrawer_section, parent, false);
				}
				((TextView) convertView.findViewById(R.id.navmenusection_label)).setText(item.getLabel());
				return convertView;
			}

			// The holder is kept as the row's tag so recycled item rows skip findViewById.
			HolderAdapter holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.navdrawer_item, parent, false);
				holder = new HolderAdapter();
				holder.icon = (ImageView) convertView.findViewById(R.id.navmenuitem_icon);
				holder.iconText = (TextView) convertView.findViewById(R.id.navmenuitem_icontext);
				holder.label = (TextView) convertView.findViewById(R.id.navmenuitem_label);
				convertView.setTag(holder);
			} else {
				holder = (HolderAdapter) convertView.getTag();
			}

			holder.label.setText(item.getLabel());
			if (item instanceof NavMenuItem) {
				((NavMenuItem) item).drawIcon(holder);
			} else {
				// Both views are set because a recycled row may come from an item that drew them
				// differently; entries that are not NavMenuItem get a fixed close icon.
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
				holder.iconText.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
