/*
 * Searches sites by free text within the country given by a string resource. An IME search action
 * with at least two characters marks a search in progress, sets the global CacheUtils.searchOnce
 * flag, hides the keyboard and reruns LoadTask, and onResume reruns it too. fetchData reads the
 * field's text at fetch time. Before each bind, a footer with a suggest button is added when a
 * search was just submitted or results exist, and onBindedList ends the searching state.
 */
package com.ralnelor.market.diarios.core.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.adapters.SiteAdapter;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.dialogs.SuggestDialog;
import com.ralnelor.market.diarios.core.services.ServiceManager;
import com.ralnelor.market.diarios.core.utils.CacheUtils;
import com.ralnelor.market.diarios.core.utils.CompatUtils;
import com.ralnelor.market.diarios.core.utils.DeviceHelper;

import java.util.List;

public class SearchResultsFragment extends AbstractListFragment<Sites, ListView> {

	private ProgressBar progressBar;
	/**
	 * runTask cancels the previous LoadTask before starting a new one, and onPause and onDetach
	 * cancel the current one.
	 */
	private AsyncTask<Void, String, Boolean> task;
	private View suggestMessage;
	private EditText txtSearch;

	/**
	 * Stays true from a submitted search until the next list bind.
	 */
	private boolean isSearching = false;
	
	public static SearchResultsFragment newInstance(Bundle bundle){
		SearchResultsFragment f = new SearchResultsFragment();
		f.setArguments(bundle);
		return f;
	}
	
	@Override
	protected String getActionBarTitle() {
		return getString(R.string.add_sites);
	}
	
	@Override
	protected void setControls() {
		// Found in the activity rather than the fragment's view, and the progress methods check it
		// for null.
		progressBar = (ProgressBar) getActivity().findViewById(R.id.progressbar);
		txtSearch = (EditText) getView().findViewById(R.id.txt_search);
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once with no parent so the same view can be added to the list as a footer and
		// removed again.
		suggestMessage = inflater.inflate(R.layout.suggest_message, null, false);
		
		suggestMessage.findViewById(R.id.bt_suggest).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SuggestDialog().show(getActivity());
			}
		});
		
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = true;
                // "ab" starts a search. "a", or any other action, returns false, so the event
                // falls through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && v.getText().length() >= 2) {
                    isSearching = true;
                    // The flag stays true until onDestroy resets it.
                    CacheUtils.searchOnce = true;
                    DeviceHelper.hideKeyboard(getActivity(), v.getWindowToken());
                    // Removed before reloading so that executeBeforeSetAdapter does not add a
                    // second copy of the footer.
                    list.removeFooterView(suggestMessage);
                    runTask();
                }else{
                	handled = false;
                }
                return handled;
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume reruns the query with whatever text the field holds.
		runTask();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (task != null){
			task.cancel(true);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		CacheUtils.searchOnce = false;
	}
	
	@Override
	protected List<Sites> fetchData() throws Exception {
		int countryId = Integer.parseInt(getString(R.string.country_id));
		return new ServiceManager(getActivity()).getSearchSites(txtSearch.getText().toString(), countryId);
	}
	
	@Override
	protected ListAdapter getListAdapter(List<Sites> items) {
		return new SiteAdapter(getActivity(), items, false);
	}
	
	@Override
	protected void executeBeforeSetAdapter(int itemsCount) {
		// The adapter is cleared first because older platform versions reject addFooterView once a
		// ListView has an adapter. The catch logs such a failure instead of aborting the bind.
		list.setAdapter(null);
		// && binds tighter than ||, so this reads as (!isDetached() && isSearching) || itemsCount
		// > 0. With no search pending and 0 items, no footer is added. With 5 items, the footer is
		// added whatever the other flags are.
		if (!isDetached() && isSearching || itemsCount > 0){
			try {
				list.addFooterView(suggestMessage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onBindedList() {
		// Clearing the flag means a later bind with no results, such as the one from onResume,
		// shows no suggest footer.
		isSearching = false;
	}
	
	@Override
	protected void onListItemClicked(Sites item, int position) {
		openSite(item);
	}
	
	@Override
	protected void onShowProgress() {
		if (getActivity() != null && progressBar != null){
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onHideProgress() {
		if (getActivity() != null && progressBar != null){
			progressBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		if (task != null){
			task.cancel(true);
		}
	}

	@Override
	protected View onCreatedContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.search_results, container, false);
	}
	
	private void runTask(){
		if (task != null){
			task.cancel(true);
		}
		task = new LoadTask();
		CompatUtils.startCompatibleTask(task, (Void)null);
	}

}
