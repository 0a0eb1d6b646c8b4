/*
 * Base for list screens, where subclasses supply the layout, data fetch, adapters, title and item
 * clicks. In onActivityCreated it finds the list view with id android.R.id.list, the activity's
 * progress bar and the action bar, and any error in that setup goes to handleException. LoadTask
 * calls fetchData off the UI thread and stores the result in items. Back on the UI thread it hides
 * the progress bar and either reports the error or binds a plain or expandable adapter, with hooks
 * called before and after binding. An extras bundle is restored in onCreate and saved in
 * onSaveInstanceState, and helpers toggle favourites and open a site in a browser fragment.
 */
package com.ralnelor.market.diarios.core.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.services.ServiceManager;
import com.ralnelor.market.diarios.core.utils.MessageBox;

import java.util.List;

/**
 * T is the item type held in items, and L is the concrete list view class that the view with id
 * android.R.id.list is cast to.
 */
public abstract class AbstractListFragment<T , L extends ListView> extends Fragment implements AdapterView.OnItemClickListener  {

	/**
	 * This same key is used to read extras from the activity intent and to save and restore the
	 * bundle across recreation.
	 */
	protected static final String BUNDLE_EXTRAS = "_extras";

	private ProgressBar progress;

	protected List<T> items;

	protected T itemSelected;

	/**
	 * Defaults to null. Subclasses whose list is an ExpandableListView must override it, because
	 * LoadTask passes its result straight to setAdapter.
	 */
	protected ExpandableListAdapter getExpandableListAdapter( final List<T> items ){ return null; }

	protected abstract String getActionBarTitle();

	protected abstract ListAdapter getListAdapter( List<T> items );

	protected L list;

	/**
	 * Receives the number of fetched items just before the adapter is set.
	 */
	protected void executeBeforeSetAdapter( int dataItems ){	}
	protected void onBindedList(){	}

	protected abstract List<T> fetchData() throws Exception;


	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return onCreatedContentView(inflater, container);
	}


	protected abstract View onCreatedContentView(LayoutInflater inflater , ViewGroup container );

	/***************************************************//**
	 * Handle errors with no cause finish
	 * @param exception
	  ******************************************************/
	public void handleException( Exception exception ) {
		exception.printStackTrace();
		if ( isVisible() ) {
			MessageBox.showLongTime( getActivity() , getString( R.string.error_message ) );
		}
	}

	/**
	 * The finish flag is passed to MessageBox.showError. Like the one-argument variant, it prints
	 * the stack trace and shows UI only while the fragment is visible.
	 */
	public void handleException( Exception exception , boolean finish ) {
		exception.printStackTrace();
		if ( isVisible() ) {
			MessageBox.showError( getActivity() , finish );
		}
	}


	protected Bundle bundle;

	/**
	 * load extras
	 * @param savedInstanceState
	 */
	private void getBundle(Bundle savedInstanceState) {
		// On first creation the intent extras are used, with an empty bundle when they are absent
		// so that bundle is not null. On recreation the bundle is taken from the saved state under
		// the same key written by onSaveInstanceState.
		if (savedInstanceState == null) {
			Bundle bundle = getActivity().getIntent().getBundleExtra( BUNDLE_EXTRAS );
			if(bundle == null){
				bundle = new Bundle();
			}
			this.bundle = bundle;
		} else {
			this.bundle = savedInstanceState.getBundle( BUNDLE_EXTRAS );
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle( BUNDLE_EXTRAS ,  this.bundle);
	}

	protected void onCreateScreen(){}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getBundle(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// This is an unchecked cast, so the subclass layout must contain a list with id
			// android.R.id.list of type L.
			list = (L) getView().findViewById( android.R.id.list );
			list.setOnItemClickListener( this );
			// The progress bar belongs to the activity and may be missing; onShowProgress and
			// onHideProgress check it for null.
			progress = (ProgressBar) getActivity().findViewById( R.id.progress_bar );
			setControls();
			onCreateScreen();
			ActionBarActivity actionBarActivity = (ActionBarActivity) getActivity();
			actionBarActivity.getSupportActionBar().setTitle(getActionBarTitle());
		} catch (Exception e) {
			handleException(e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		final T entity = (T) list.getAdapter().getItem(position);
		onListItemClicked(entity, position);
	}

	protected abstract void onListItemClicked( T entity , int position );

	/**
	 * set up controls while fragment is started
	 */
	protected abstract void setControls();

	protected class LoadTask extends AsyncTask<Void, String, Boolean> {

		/**
		 * A failure in the background is kept here and reported on the UI thread in onPostExecute,
		 * since handleException touches the UI.
		 */
		private Exception exception = null;

		public LoadTask() {}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean success;
			try {
				// The items field is written on the background thread and read by onPostExecute
				// after doInBackground returns.
				items = fetchData();
				success = true;
			} catch (Exception e) {
				exception = e;
				success = false;
			}
			return success;
		}

		@Override
		protected void onPreExecute() {
			AbstractListFragment.this.onShowProgress();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			//validate if can update ui
			if(getActivity() != null && isAdded()){
				//close progress
				AbstractListFragment.this.onHideProgress();

				// Adapters are bound only when the fetch succeeded, the task was not cancelled and
				// the fragment still has a view.
				if ( exception != null ) {
					AbstractListFragment.this.handleException( exception );
				} else if ( getActivity() != null && !isCancelled() && AbstractListFragment.this.getView() != null  ) {
					AbstractListFragment.this.executeBeforeSetAdapter( items.size() );
					// The adapter source depends on the runtime list type:
					// getExpandableListAdapter for an ExpandableListView, and getListAdapter
					// otherwise.
					if (list instanceof ExpandableListView) {
						((ExpandableListView) list).setAdapter(getExpandableListAdapter(items));
					} else {
						list.setAdapter( getListAdapter(items));
					}
					onBindedList();
				}
			}
		}

	}


	protected void onShowProgress(){
		if( getActivity() != null && progress != null ){
			progress.setVisibility( View.VISIBLE );
		}
	}



	protected void onHideProgress(){
		if( getActivity() != null && progress != null ){
			progress.setVisibility( View.GONE );
		}
	}

	/**
	 * Update site flags in site entity
	 * @param items
	 */
	protected void updateSiteStatus( final List<Sites> items) {

		try {
			//verify favourites
			List<Sites> favs = DaoFactory.getInstance().getSitesDao().getFavourites();
			// Favourites are keyed by site id for lookup. For example, with favourites 3 and 7, an
			// item with id 7 gets flag 1 and one with id 5 gets 0.
			SparseArray<Sites> favsMap = new SparseArray<Sites>();
			for( Sites fav : favs ){
				favsMap.put(fav.getIdSite() , fav);
			}

			for(final Sites item : items){
				item.setFavourite( favsMap.get(item.getIdSite() , null) == null ? 0 : 1 );
			}
		} catch (Exception e) {
			// Any failure is only printed, and the items keep their previous flags.
			e.printStackTrace();
		}

	}

	/**
	 * open site on browser
	 * @param site
	 */
	protected void openSite( Sites site ){
		Bundle bundle = new Bundle();
		// The site is passed as a Parcelable under "id_site" to BrowserViewFragment.
		bundle.putParcelable("id_site", site);
		Fragment fragment = BrowserViewFragment.newInstance( bundle );
		setFragment(fragment);
	}


	/**
	 * open fragment
	 * @param fragment
	 */
	protected void setFragment(Fragment fragment){
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.content_frame, fragment );

		// Earlier pending transactions are flushed before this replace is committed. The replace
		// is added to the back stack so that Back returns to this list.
		fragmentManager.executePendingTransactions();
		ft.addToBackStack(null);
		ft.commit();
	}



	protected void updateSite(Sites site) {
		try {
			
			// Toggles the flag and shows the remove or add message formatted with the site's short
			// text.
			if(site.isFavourite()){
				site.setFavourite(0);
				MessageBox.shortTimeShow(getActivity(), String.format(getString(R.string.browser_remove_favourite), site.getShortText()));
			}else{
				site.setFavourite(1);
				MessageBox.shortTimeShow(getActivity(), String.format(getString(R.string.browser_add_favourite), site.getShortText()));
			}
			
			
			//update
			DaoFactory.getInstance().getSitesDao().update(site);

			//refresh navigation drawer
			SPHelper.setUpdateNavigation(true);
			
			// Steps run in order: the site is persisted, the navigation refresh flag is set, the
			// change is sent, and the adapter is refreshed. The refresh cast requires the list's
			// adapter to be an ArrayAdapter.
			new ServiceManager( getActivity()).sendFavoriteFromTask(site.getIdSite(), site.isFavourite());
			
			
			//update list adapter
			((ArrayAdapter)list.getAdapter()).notifyDataSetChanged();				
			


		} catch (Exception e) {
			// A failure at any step is only printed, and steps already done are not undone.
			e.printStackTrace();
		}

	}

}
