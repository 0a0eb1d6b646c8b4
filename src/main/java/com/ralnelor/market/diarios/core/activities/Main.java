/*
 * Main screen that swaps favourites, add-sites, search and browser fragments in one content frame
 * and fills the navigation drawer inherited from DrawerActivity. Drawer taps reach onItemClick and
 * favourites list events reach the OnFavoritesListener methods; both end in setFragment, which
 * replaces the fragment in the frame. The drawer is rebuilt only when the shared SPHelper
 * navigation flag is set, and that flag is cleared after each rebuild. On start it also registers
 * for push messages, checks for a newer app version and, when SPHelper says it is due, refreshes
 * the stored sites in the background.
 */
package com.ralnelor.market.diarios.core.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralnelor.market.diarios.controls.sectionlist.NavDrawerItem;
import com.ralnelor.market.diarios.controls.sectionlist.NavMenuExitApp;
import com.ralnelor.market.diarios.controls.sectionlist.NavMenuItem;
import com.ralnelor.market.diarios.controls.sectionlist.NavMenuSection;
import com.ralnelor.market.diarios.controls.sectionlist.NavSiteMenuItem;
import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.dialogs.SortFavoritesDialog;
import com.ralnelor.market.diarios.core.fragments.BrowserViewFragment;
import com.ralnelor.market.diarios.core.fragments.DrawerActivity;
import com.ralnelor.market.diarios.core.fragments.FavoritesFragment;
import com.ralnelor.market.diarios.core.fragments.SearchByRegionFragment;
import com.ralnelor.market.diarios.core.fragments.SearchResultsFragment;
import com.ralnelor.market.diarios.core.gcm.GcmRegister;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.services.ServiceManager;
import com.ralnelor.market.diarios.core.utils.AppUpdater;
import com.ralnelor.market.diarios.core.utils.BannerHelper;
import com.ralnelor.market.diarios.core.utils.CompatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: favourites, add sites, search and the browser in one content frame, with the
 * navigation drawer.
 */
public class Main extends DrawerActivity implements FavoritesFragment.OnFavoritesListener,
		NavDrawerItem.DrawerItemClickListener {

	/**
	 * Ids of the fixed drawer entries, matched with getId in onItemClick; site entries are
	 * recognised by their Sites tag instead, which is checked first.
	 */
	private static final int NAV_SECTION_SITES = -1, NAV_SECTION_OPTIONS = -2, NAV_FAVOURITES = -3,
			NAV_ADD_SITES = -4, NAV_SEARCH = -5, NAV_SORT = -6, NAV_EXIT = -7;

	/**
	 * Implemented by the fragment showing a web page, so back walks its history first.
	 */
	public interface BrowserListener {
		boolean canGoBack();

		void goBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only on a fresh start: after a recreation the fragment manager restores the shown
		// fragment, and opening the intent's site again would stack a second browser.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, new FavoritesFragment()).commit();
			openSiteFromIntent(getIntent());
		}
		// DrawerActivity.onCreate sets no adapter, so the drawer stays empty until this call.
		refreshNavigation();

		new GcmRegister().register(this);
		checkForUpdate();
		if (SPHelper.isTimeToProcessData()) {
			synchronizeSites();
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Also runs for fragments restored after a recreation, so favourites events keep reaching
		// this activity.
		if (fragment instanceof FavoritesFragment) {
			((FavoritesFragment) fragment).setOnFavoritesListener(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores this intent so later getIntent calls see it; an "id_site" extra then opens that
		// site even though the activity was already running.
		setIntent(intent);
		openSiteFromIntent(intent);
	}

	private void openSiteFromIntent(Intent intent) {
		Sites site = intent.getParcelableExtra("id_site");
		if (site != null) {
			openSite(site);
		}
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Order matters: an open drawer is closed first, then a page with history steps back, and
		// only then does the activity's default back handling run.
		if (isDrawerOpen()) {
			closeDrawer();
		} else if (fragment instanceof BrowserListener && ((BrowserListener) fragment).canGoBack()) {
			((BrowserListener) fragment).goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDrawerOpened() {
		updateNavigation();
	}

	/**
	 * Rebuilds the drawer when the favourites changed somewhere.
	 */
	private void updateNavigation() {
		// Favourites changed elsewhere set this flag, so the rebuild happens here lazily; clearing
		// it afterwards avoids rebuilding on every drawer open.
		if (SPHelper.updateNavigation()) {
			refreshNavigation();
			SPHelper.setUpdateNavigation(false);
		}
	}

	@Override
	protected List<NavDrawerItem> getNavigationItems() {
		List<NavDrawerItem> items = new ArrayList<NavDrawerItem>();
		items.add(new NavMenuSection(NAV_SECTION_SITES, getString(R.string.nav_section_sites)));
		try {
			// The saved sort preference goes straight to SitesDao.getFavourites, so the drawer
			// lists favourites in the order chosen in the sort dialog.
			for (Sites fav : DaoFactory.getInstance().getSitesDao().getFavourites(SPHelper.getSortPreference())) {
				items.add(new NavSiteMenuItem(fav.getIdSite(), fav.getShortText(), fav.getIconText(),
						fav.getIconColor(), fav, this));
			}
		} catch (Exception e) {
			// A failed query only drops the site entries; the section headers and option entries
			// are still returned.
			e.printStackTrace();
		}
		items.add(new NavMenuSection(NAV_SECTION_OPTIONS, getString(R.string.nav_section_options)));
		items.add(new NavMenuItem(NAV_FAVOURITES, getString(R.string.nav_favourites),
				android.R.drawable.btn_star_big_on, FavoritesFragment.class, this));
		items.add(new NavMenuItem(NAV_ADD_SITES, getString(R.string.nav_add_sites),
				android.R.drawable.ic_menu_add, SearchByRegionFragment.class, this));
		items.add(new NavMenuItem(NAV_SEARCH, getString(R.string.nav_search),
				android.R.drawable.ic_menu_search, SearchResultsFragment.class, this));
		NavMenuItem sort = new NavMenuItem(NAV_SORT, getString(R.string.nav_sort),
				android.R.drawable.ic_menu_sort_alphabetically, null, this);
		// DrawerActivity sets the action bar title only when updateActionBarTitle is true, so
		// opening the sort dialog keeps the title of the screen underneath.
		sort.setUpdateActionBarTitle(false);
		items.add(sort);
		// The exit entry finishes the activity from its own onClick; onItemClick has no branch for
		// NAV_EXIT.
		items.add(new NavMenuExitApp(NAV_EXIT, getString(R.string.nav_exit), null) {
			@Override
			public boolean isEnabled() {
				return true;
			}

			@Override
			public void onClick(NavMenuItem item, int position) {
				finish();
			}
		});
		return items;
	}

	@Override
	public void onItemClick(NavMenuItem item, int position) {
		if (item.getTag() instanceof Sites) {
			openSite((Sites) item.getTag());
		} else if (item.getId() == NAV_FAVOURITES) {
			// Popping the whole back stack makes favourites the root again, and it is added
			// without a back-stack entry, so back from it goes to the default handling.
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			setFragment(new FavoritesFragment(), false);
		} else if (item.getId() == NAV_ADD_SITES) {
			setSearchFragment();
		} else if (item.getId() == NAV_SEARCH) {
			setFragment(SearchResultsFragment.newInstance(new Bundle()), true);
		} else if (item.getId() == NAV_SORT) {
			// The choice is applied to the favourites fragment only when it is the one shown, but
			// the drawer is always rebuilt, by setting the flag and calling updateNavigation at
			// once.
			new SortFavoritesDialog().show(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
					if (fragment instanceof FavoritesFragment) {
						((FavoritesFragment) fragment).sortFavorites(which);
					}
					SPHelper.setUpdateNavigation(true);
					updateNavigation();
				}
			});
		}
	}

	private void setFragment(Fragment fragment, boolean addToBackStack) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// popBackStack only schedules its work; running pending transactions here makes a pop done
		// just before, as for favourites, finish before this replace is built.
		fragmentManager.executePendingTransactions();
		FragmentTransaction ft = fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment);
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}

	/**
	 * Shows the add-sites screen.
	 */
	public void setSearchFragment() {
		setFragment(SearchByRegionFragment.newInstance(new Bundle()), true);
	}

	private void openSite(Sites site) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("id_site", site);
		setFragment(BrowserViewFragment.newInstance(bundle), true);
	}

	/**
	 * Hands the group of the site shown to the banners.
	 */
	public void setSite(Sites site) {
		BannerHelper.getInstance(this).setIdGroup(site.getIdGroup());
	}

	@Override
	public void onSelectedFavorite(Sites site) {
		openSite(site);
	}

	@Override
	public void onEmptyFavorites() {
		updateNavigation();
	}

	@Override
	public void onPresentFavorites(int count) {
		updateNavigation();
	}

	private void checkForUpdate() {
		CompatUtils.startCompatibleTask(new AsyncTask<Void, Void, AppUpdater.AppVersion>() {
			@Override
			protected AppUpdater.AppVersion doInBackground(Void... params) {
				return new ServiceManager(Main.this).getAppVersion();
			}

			@Override
			protected void onPostExecute(AppUpdater.AppVersion appVersion) {
				// The result arrives on the main thread and is dropped once the activity is
				// finishing.
				if (!isFinishing()) {
					new AppUpdater().init(Main.this, appVersion, null);
				}
			}
		});
	}

	private void synchronizeSites() {
		CompatUtils.startCompatibleTask(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					new ServiceManager(Main.this).getSitesByCountryAndUpdateDate();
					// Stored only after the download returns without an exception, so a failed
					// sync leaves the previous processing time in place.
					SPHelper.updateTimeToProcessData();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		});
	}
}
