package com.ralnelor.market.diarios.core.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.utils.MessageBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Base list screen as an activity: loads items of type T off the main thread with LoadTask and
 * binds them to the list view with id android.R.id.list. Activity twin of AbstractListFragment.
 */
public abstract class AbstractListActivity<T> extends ActionBarActivity implements AdapterView.OnItemClickListener {

	protected ListView list;

	protected abstract List<T> fetchData(String[] params) throws Exception;

	protected abstract ListAdapter getListAdapter(List<T> items);

	protected abstract void onListItemClicked(T item);

	/**
	 * Sets the activity's layout, which must hold a ListView with id android.R.id.list.
	 */
	protected abstract void setContentView();

	/**
	 * set up controls once the layout and the list are ready
	 */
	protected abstract void setControls();

	/**
	 * Runs after a successful load, just before the adapter is set.
	 */
	protected void executeBeforeSetAdapter(int itemCount) {	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first: findViewById below needs the layout, and a layout without
		// android.R.id.list makes the next line throw.
		setContentView();

		list = (ListView) findViewById(android.R.id.list);
		list.setOnItemClickListener(this);

		// Runs only after the list exists and has its click listener, so subclasses can use the
		// list here.
		setControls();

		// botón 'arriba'; las subclases manejan android.R.id.home
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Read through the list so header and footer positions are counted; a footer added with
		// addFooterView(view) has no data and gives null, so taps on it are ignored here.
		Object item = list.getItemAtPosition(position);
		if (item == null) {
			return;
		}
		// The cast is unchecked. The adapter must hold items of type T, or the failure shows up
		// only where the subclass uses the item.
		onListItemClicked((T) item);
	}

	/**
	 * Fetches items in the background with the given params, then binds an adapter on the main
	 * thread, skipping binding when the task was cancelled or the activity is finishing.
	 */
	protected class LoadTask extends AsyncTask<String, String, Boolean> {

		private Exception exception = null;

		private List<T> items;

		public LoadTask() {}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Runs on a background thread, so fetchData must not touch views.
				items = fetchData(params);
				return true;
			} catch (Exception e) {
				// The exception is kept and reported in onPostExecute, on the main thread, where
				// showing a message is allowed.
				exception = e;
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			//validate if can update ui
			if (isCancelled() || isFinishing()) {
				return;
			}

			if (exception != null) {
				exception.printStackTrace();
				MessageBox.showLongTime(AbstractListActivity.this, getString(R.string.error_message));
			} else {
				// A null result counts as an empty list, so executeBeforeSetAdapter gets 0 and the
				// list still gets an adapter.
				if (items == null) {
					items = new ArrayList<T>();
				}
				executeBeforeSetAdapter(items.size());
				list.setAdapter(getListAdapter(items));
			}
		}
	}
}
