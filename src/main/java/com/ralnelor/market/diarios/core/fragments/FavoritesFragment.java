/*
 * Lists the user's favourite sites through AbstractListFragment, supplying the query, the adapter,
 * the progress hooks and the post-bind step. A LoadTask is started on every resume and by
 * sortFavorites, and it is cancelled on pause and detach. Deleting a row asks for confirmation,
 * then clears the favourite flag in the database, the adapter and the cached country list. The
 * listener hears of selections and of whether any favourites remain, and an empty list is swapped
 * for a button that opens search in Main.
 */
package com.ralnelor.market.diarios.core.fragments;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.activities.Main;
import com.ralnelor.market.diarios.core.adapters.SiteAdapter;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.services.ServiceManager;
import com.ralnelor.market.diarios.core.utils.AboutUtils;
import com.ralnelor.market.diarios.core.utils.BannerHelper;
import com.ralnelor.market.diarios.core.utils.CacheUtils;
import com.ralnelor.market.diarios.core.utils.CompatUtils;
import com.ralnelor.market.diarios.core.utils.MessageBox;

import java.sql.SQLException;
import java.util.List;

/**
 * 
 * Favorites List Fragment
 *
 */
public class FavoritesFragment extends AbstractListFragment<Sites, ListView> {

	/**
	 * Optional; every call through it is null-checked.
	 */
	private OnFavoritesListener listener;
	/**
	 * The same object that getListAdapter returns, kept so that removeListItem can drop rows from
	 * it.
	 */
	private ArrayAdapter<Sites> adapter;
	private ProgressBar progress;
	/**
	 * The most recent load, replaced on each resume or sort so that pause and detach cancel the
	 * current one.
	 */
	private AsyncTask<Void, String, Boolean> task;

	public interface OnFavoritesListener {
		public void onSelectedFavorite(Sites site);
		public void onEmptyFavorites();
		public void onPresentFavorites(int count);
	}
	
	public FavoritesFragment() {
		
	}

	
	@Override

	protected void onBindedList() {
		super.onBindedList();
		// After binding, an empty list shows the add button and fires onEmptyFavorites; otherwise
		// the list is shown and the row count is reported.
		if (list.getAdapter().getCount() == 0){
			showNoItemsMessage();
			if(listener!=null){
			listener.onEmptyFavorites();
			}
		}
			
		else{
			showList();
			if(listener!=null){
			listener.onPresentFavorites(list.getAdapter().getCount());
			}
		}
	}

	private void showList (){
		getView().findViewById(R.id.list_host).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.addButton).setVisibility(View.GONE);
	}
	

	
	private void showNoItemsMessage (){
		getView().findViewById(R.id.list_host).setVisibility(View.GONE);
		Button add = (Button) getView().findViewById(R.id.addButton);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Main)getActivity()).setSearchFragment();
				
			}
		});

	}
	
		
	/**
	 * The database update runs first, so an SQLException leaves the adapter and cache untouched.
	 * The cache holds separate Sites objects matched by id, so each match is cleared there too.
	 */
	private void removeListItem(Sites item) throws SQLException{
		item.setFavourite(0);
		DaoFactory.getInstance().getSitesDao().update(item);	
		adapter.remove(item);
		SPHelper.setUpdateNavigation(true);
		new ServiceManager(this.getActivity()).sendFavoriteFromTask(item.getIdSite(),false);
		
		List<Sites> cachedSites = CacheUtils.getSitesByCountry(item.getIdCountry());
		if(cachedSites!=null){
			for (Sites cached : cachedSites) {
				if (cached.getIdSite() == item.getIdSite()){
					cached.setFavourite(0);
				}
			}
		}
		// For example, removing the only favourite leaves a count of 0, so the add button replaces
		// the list.
		if (adapter.getCount() == 0){
			showNoItemsMessage();
			if(listener!=null){
			listener.onEmptyFavorites();
			}
		}
		else{
			if(listener!=null){
			listener.onPresentFavorites(list.getAdapter().getCount());
			}			
		}
	}

	@Override
	protected void setControls() {
		// The progress bar must be found here, before onShowProgress or onHideProgress can use it.
		this.progress = (ProgressBar)this.getView().findViewById(R.id.progress_bar);
		setAboutContainerFortablets();
	}	
		

	

	@Override
	public void onDestroy() {
		BannerHelper.getInstance(getActivity()).destroy();
		
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A reload on every resume brings in favourite changes made on other screens.
		this.task = new LoadTask();
		CompatUtils.startCompatibleTask(this.task, new Void[] {null});
		if (SPHelper.showAds()){
			BannerHelper.getInstance(getActivity()).resume();
			BannerHelper.getInstance(getActivity()).show();
		}
		else {
			BannerHelper.getInstance(getActivity()).hide();
		}
		
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		if(this.task!=null){
			// Cancelling with true lets a running load be interrupted when the fragment leaves its
			// activity.
			this.task.cancel(true);
		}
	}


	@Override
	public void onPause() {
		BannerHelper.getInstance(getActivity()).pause();
		super.onPause();
		if(this.task!=null){
			this.task.cancel(true);
		}
	}
	
	@Override
	protected List<Sites> fetchData() throws SQLException {
		// The sort preference is read on every fetch, which is how sortFavorites changes the
		// order.
		int sort = SPHelper.getSortPreference();
		return DaoFactory.getInstance().getSitesDao().getFavourites(sort);
	}


	@Override
	protected ListAdapter getListAdapter(List<Sites> elements) {
		this.adapter = new SiteAdapter(getActivity(), elements,true);
		((SiteAdapter)this.adapter).setOnDeleteItemListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The row's Sites is read from the clicked view's tag.
				final Sites it = (Sites)v.getTag();
				MessageBox.showYesNo(getActivity(), String.format(getString(R.string.delete_site), it.getShortText()), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							removeListItem(it);							
							adapter.notifyDataSetChanged();
						} catch (SQLException e) {
							e.printStackTrace();
						}
						
					}
				});
				
			}
		});
		return this.adapter;
	}


	@Override
	protected void onListItemClicked(Sites entity, int position) {
		showSite(entity);
	}

	
	private void showSite(Sites site) {
		if(listener!=null){
		listener.onSelectedFavorite(site);
		}
	}


	@Override
	protected View onCreatedContentView(LayoutInflater inflater,ViewGroup container) {
		this.setHasOptionsMenu(true);		
		return inflater.inflate(R.layout.favourites_fragment, container, false);
	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.my_newspapers);
	}

	@Override
	protected void onShowProgress() {
		progress.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onHideProgress() {
		progress.setVisibility(View.GONE);

	}

	
	public void setOnFavoritesListener (OnFavoritesListener listener){
		this.listener = listener;
	}


	/**
	 * Reloads through fetchData, which reads the sort order from preferences, so the new order
	 * must be saved before this call.
	 */
	public void sortFavorites(int id) {
		this.task = new LoadTask();
		CompatUtils.startCompatibleTask(this.task, new Void[] {null});
		SPHelper.setUpdateNavigation(true);
	}
	
	private void setAboutContainerFortablets(){
		// Only layouts that include about_container get the about controls set up.
		if (this.getActivity().findViewById(R.id.about_container)!=null){
			AboutUtils.setControls(getActivity());
		}
	}

	
	
	
}
