/*
 * Lists the sites of a region that the user picks through two chained spinners. setControls starts
 * the background country load, and choosing a country runs loadRegions for it. Choosing a region
 * stores its group id in selectedIdGroup and starts a LoadTask, and fetchData reads that id to
 * query the service. Only that LoadTask is kept in the task field, which is the one onPause and
 * onDetach cancel. The options menu adds a search item that opens the activity's search.
 */
package com.ralnelor.market.diarios.core.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.adapters.SiteAdapter;
import com.ralnelor.market.diarios.core.adapters.SpinnerEntityAdapter;
import com.ralnelor.market.diarios.core.data.entities.Country;
import com.ralnelor.market.diarios.core.data.entities.Groups;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.services.ServiceManager;
import com.ralnelor.market.diarios.core.utils.CacheUtils;
import com.ralnelor.market.diarios.core.utils.CompatUtils;

import java.util.List;

public class SearchByRegionFragment extends AbstractListFragment<Sites, ListView> {

	private Spinner spCountries;
	private Spinner spRegions;
	
	/**
	 * Written by the country spinner's listener and read once by loadRegions, which copies it
	 * before going to the background.
	 */
	private int selectedIdCountry;
	/**
	 * Written by the region spinner's listener just before a LoadTask starts. It stays 0 until a
	 * region has been chosen.
	 */
	private int selectedIdGroup;
	
	/**
	 * Holds only the site-loading LoadTask. The country and region loaders are local to their
	 * methods, so nothing cancels them.
	 */
	private AsyncTask<Void, String, Boolean> task;
	
	private SearchView searchView;
	
	public static SearchByRegionFragment newInstance(Bundle bundle){
		SearchByRegionFragment f = new SearchByRegionFragment();
		f.setArguments(bundle);
		return f;
	}
	
	@Override
	protected String getActionBarTitle() {
		return getString(R.string.add_sites);
	}
	
	@Override
	protected void setControls() {
		// Starts the chain of countries, then regions, then sites. Each later step runs from the
		// spinner selection of the earlier one.
		loadCountries();
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (task != null){
			task.cancel(true);
		}
	}
	
	@Override
	protected List<Sites> fetchData() throws Exception {
		List<Sites> sites = new ServiceManager(getActivity()).getSitesByGroup(selectedIdGroup);
		// The service list passes through updateSiteStatus before it is returned, so the adapter
		// gets the list after that call.
		updateSiteStatus(sites);
		return sites;
	}
	
	@Override
	protected ListAdapter getListAdapter(List<Sites> items) {
		SiteAdapter adapter = new SiteAdapter(getActivity(), items, false);
		
		adapter.setOnCheckItemListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked view's tag is expected to hold a Sites; any other tag throws
				// ClassCastException here.
				updateSite((Sites) v.getTag());
			}
		});
		return adapter;
	}
	
	@Override
	protected void onListItemClicked(Sites item, int position) {
		openSite(item);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		if (task != null){
			task.cancel(true);
		}
	}
	
	@Override
	protected View onCreatedContentView(LayoutInflater inflater,
			ViewGroup container) {
		return inflater.inflate(R.layout.search_by_region, container, false);
	}
	
	private void loadCountries() {
		AsyncTask<Void, String, Boolean> t = new AsyncTask<Void, String, Boolean>(){
			
			private List<Country> countries;
			private Exception exception;
			
			@Override
			protected Boolean doInBackground(Void... params) {
				
				try {
					
					// The cached list is used when present, and the service is asked only when the
					// cache returns null. Fetched countries are not written back to the cache
					// here.
					countries = CacheUtils.getCountries();
					
					if (countries == null){
						countries = new ServiceManager(getActivity()).getCountries();
					}
					
				} catch (Exception e) {
					// Stored so that onPostExecute, on the UI thread, can report it. Country
					// failures use the two-argument handleException.
					exception = e;
					return false;
				}
				return true;
			}
			
			@Override
			protected void onPreExecute() {
				onShowProgress();
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				onHideProgress();
				
				if (!result){
					handleException(exception, true);
				}else{
					// The fragment may no longer be visible when the task ends, and then its views
					// are left untouched.
					if (isVisible()){
						
						spCountries = (Spinner) getActivity().findViewById(R.id.countries);
						// The listener is attached before the adapter, so selections the spinner
						// reports after the adapter is set, including the one from
						// selectCurrentCountry, reach loadRegions.
						spCountries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
								Country c = (Country) spCountries.getAdapter().getItem(position);
								SearchByRegionFragment.this.selectedIdCountry = c.id;
								loadRegions();
							}
							@Override
							public void onNothingSelected(AdapterView<?> arg0) { }
						});
						spCountries.setAdapter(new SpinnerEntityAdapter(getActivity(), countries));
						
						selectCurrentCountry(countries);
					}
				}
			}
			
			private void selectCurrentCountry(List<Country> countries) {
				
				// The id comes from a string resource, and a non-numeric value throws
				// NumberFormatException. For example, with country ids [3, 7, 9] and a resource of
				// "7", the loop selects index 1. With no match, the spinner keeps its default
				// selection.
				int countryId = Integer.parseInt(getString(R.string.country_id));
				
				for (int i = 0 ; i < countries.size() ; i++) {
					Country country = countries.get(i);
					if (country.id == countryId){
						spCountries.setSelection(i);
						break;
					}
				}
				
			}
			
		};
		
		CompatUtils.startCompatibleTask(t, (Void)null);
	}
	
	/**
	 * Loads the regions of the country selected when it is called. A list fetched from the
	 * service is cached per country id.
	 */
	private void loadRegions() {
		// Copied into a final local so the background thread uses the country chosen at call time,
		// even if selectedIdCountry changes while it runs.
		final int idCountry = selectedIdCountry;
		AsyncTask<Void, String, Boolean> t = new AsyncTask<Void, String, Boolean>(){
			
			private List<Groups> regions;
			private Exception exception;
			
			@Override
			protected Boolean doInBackground(Void... params) {
				
				try {
					
					regions = CacheUtils.getGroupsByCountry(idCountry);
					
					if (regions == null){
						regions = new ServiceManager(getActivity()).getGroupsByCountry(idCountry);
						// Caches the fetched list so that choosing the same country again skips
						// the service.
						CacheUtils.setGroupsByCountry(idCountry, regions);
					}
					
				} catch (Exception e) {
					exception = e;
					return false;
				}
				return true;
			}
			
			@Override
			protected void onPreExecute() {
				onShowProgress();
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				onHideProgress();
				
				if (!result){
					handleException(exception);
				}else{
					if (isVisible()){
						
						// Looked up in the activity on each load, and both the listener and the
						// adapter are replaced, so a new country replaces the old region list.
						spRegions = (Spinner) getActivity().findViewById(R.id.regions);
						spRegions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
								Groups group = (Groups) spRegions.getAdapter().getItem(position);
								SearchByRegionFragment.this.selectedIdGroup = group.getIdGroup(); 
								// Each region change cancels the previous LoadTask, so a stale
								// load cannot show another region's sites; onPause and onDetach
								// cancel the one running.
								if (task != null){
									task.cancel(true);
								}
								task = new LoadTask();
								CompatUtils.startCompatibleTask(task, (Void)null);
							}
							@Override
							public void onNothingSelected(AdapterView<?> arg0) { }
						});
						spRegions.setAdapter(new SpinnerEntityAdapter(getActivity(), regions));
						
					}
				}
			}
			
		};
		
		CompatUtils.startCompatibleTask(t, (Void)null);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		if (item.getItemId() == R.id.menu_search){
			// searchView is assigned in onCreateOptionsMenu, so this relies on the menu having
			// been created first.
			searchView.setIconified(false);
            getActivity().startSearch(null, false, Bundle.EMPTY, false);
		}else{
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // The SearchView is the action view of the search item and is kept so the menu handler can
        // expand it.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
	}
}
