/*
 * Shows one site in a WebView, with an options menu to share, reload, report a broken link, open
 * the page in an outside app and toggle the site as a favourite. getCurrentSite resolves the site,
 * and onActivityCreated pops the back stack when it finds none. setWebView binds the WebView, a
 * progress client and MyWebViewClient, whose callbacks show or hide the broken-link item.
 * Preference-driven settings are applied at setup and again on a resume that follows a visit to
 * settings. The lifecycle callbacks pause, resume and stop the WebView, and destroy it after a
 * delay.
 */
package com.ralnelor.market.diarios.core.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.activities.Main;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.services.ServiceManager;
import com.ralnelor.market.diarios.core.utils.BannerHelper;
import com.ralnelor.market.diarios.core.utils.CompatUtils;
import com.ralnelor.market.diarios.core.utils.MessageBox;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * Fragment Webview
 * 
 */

@SuppressLint({ "NewApi", "ValidFragment" })
public class BrowserViewFragment extends Fragment implements
		Main.BrowserListener {

	// Looked up in the activity's view tree by setWebView, and set back to null by the deferred
	// task that onDestroy schedules.
	private WebView currentWebView;
	// Assigned in onCreateOptionsMenu, so a web client callback can arrive while it is still null,
	// which is why showHideBrokenLinkItemMenu checks it.
	private MenuItem brokenLinkItem;
	private MenuItem favorite;
	private ProgressBar progressBar = null;
	// Cache used by getCurrentSite; onActivityCreated may fill it from saved state first.
	private Sites site;

	// The framework re-creates fragments through a public no-argument constructor, so arguments go
	// through newInstance instead.
	public BrowserViewFragment() {

	}

	// The bundle is expected to carry a Sites parcelable under "id_site"; without it
	// getCurrentSite falls back to the first favourite.
	public static BrowserViewFragment newInstance(Bundle b) {
		BrowserViewFragment f = new BrowserViewFragment();
		f.setArguments(b);
		return f;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same key as the arguments, and onActivityCreated reads it before the
		// arguments, so the restored site wins.
		outState.putParcelable("id_site", getCurrentSite());
		if (currentWebView != null) {
			currentWebView.saveState(outState);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (currentWebView != null) {
			currentWebView.stopLoading();
		}
	}

	// Order of lookup: cached field, then the "id_site" argument, then the first favourite by
	// country. It returns null if the query fails or there are no favourites.
	private Sites getCurrentSite() {
		if (site == null) {
			site = getArguments().getParcelable("id_site");
		}
		// Fall back to the first favourite when no site was passed
		if (site == null) {
			try {
				List<Sites> favourites = DaoFactory.getInstance().getSitesDao()
						.getFavouritesOrderByCountry();
				site = favourites.isEmpty() ? null : favourites.get(0);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return site;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			// Filling the cache here means getCurrentSite returns the saved site without reading
			// the arguments or the database.
			this.site = savedInstanceState.getParcelable("id_site");
		}
		// With no site to show there is nothing to browse, so the screen before it comes back.
		if (getCurrentSite() == null) {
			getFragmentManager().popBackStack();
			return;
		}
		// Must be assigned before setWebView, because the chrome client writes to progressBar on
		// every progress event.
		progressBar = (ProgressBar) getView().findViewById(R.id.web_view_progress_bar);
		setWebView(sanitizeUrl(getCurrentSite().getURL()));
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
				getCurrentSite().getShortText());
		((Main) getActivity()).setSite(this.site);
		if (SPHelper.showAds()) {
			BannerHelper.getInstance(getActivity()).show();
		}
		// Enabled only once a site is known, because onCreateOptionsMenu reads
		// getCurrentSite().isFavourite().
		this.setHasOptionsMenu(true);
	}

	@SuppressWarnings("deprecation")
	private void setWebView(String url) {
		currentWebView = (WebView) getActivity().findViewById(R.id.webView);
		currentWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);

				// Brings the bar back on a later load after it was hidden; for example, 100 hides
				// it, and then a new page reporting 10 shows it again.
				if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
					progressBar.setVisibility(ProgressBar.VISIBLE);
				}

				progressBar.setProgress(progress);

				if (progress == 100) {
					progressBar.setVisibility(ProgressBar.GONE);
				}
			}
		});

		// Load
		currentWebView.loadUrl(url);
		// MyWebViewClient returns false from shouldOverrideUrlLoading, so links are followed
		// inside this WebView.
		currentWebView.setWebViewClient(new MyWebViewClient());
		setWebViewAttributes();

	}

	@Override
	public void onResume() {
		if (currentWebView != null) {
			currentWebView.onResume();
		}
		super.onResume();
		// The settings flag is cleared after use, so later resumes skip the reapply until the next
		// return from settings.
		if (SPHelper.comeFromSettings()) {
			if (currentWebView != null) {
				setWebViewAttributes();
			}
			SPHelper.setComeFromSettings(false);
		}
	}

	public void onPause() {
		super.onPause();
		if (currentWebView != null) {
			currentWebView.onPause();
		}
	}

	@Override
	public void onDestroy() {

		if (currentWebView != null) {
			// Destruction is deferred by the zoom-controls timeout, then run on the UI thread of
			// the activity held now, as the fragment may be detached by then. The timer's thread
			// ends after its one run.
			long timeout = ViewConfiguration.getZoomControlsTimeout();
			final Activity activity = getActivity();
			final Timer destroyTimer = new Timer();
			destroyTimer.schedule(new TimerTask() {

				public void run() {
					destroyTimer.cancel();
					try {
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									currentWebView.destroy();
									currentWebView = null;
								}

							});

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, timeout);
		}
		// The fragment finishes destruction now, while the WebView stays alive until the timer
		// task runs on the UI thread.
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.browser_fragment, container, false);
	}

	private void onReloadURL() {
		if (currentWebView != null) {
			currentWebView.reload();
		}

	}

	private String getUrl() {
		// The URL passes through sanitizeUrl, so broken-link reports always carry a scheme.
		return sanitizeUrl(currentWebView.getUrl());
	}

	public void goBack() {
		currentWebView.goBack();
	}

	public boolean canGoBack() {
		// Returns false before setWebView runs and after the deferred destroy.
		return currentWebView == null ? false : currentWebView.canGoBack();
	}

	private String sanitizeUrl(String url) {
		return url.contains("http://") || url.contains("https://") ? url
				: "http://" + url;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.browser, menu);
		brokenLinkItem = menu.findItem(R.id.broken_link);
		favorite = menu.findItem(R.id.favorite);
		// Uses the same bookmark icon choice that setFavorite applies after a toggle.
		favorite
				.setIcon(getCurrentSite().isFavourite() ? R.drawable.ic_action_bookmark_press
						: R.drawable.ic_action_bookmark);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		// True for the five items handled here; any other id is passed to the superclass.
		boolean handled = true;

		if (item.getItemId() == R.id.share) {
			shareLink();

		} else if (item.getItemId() == R.id.refresh) {

			onReloadURL();

		} else if (item.getItemId() == R.id.broken_link) {

			reportBrokenLink();

		} else if (item.getItemId() == R.id.browser) {

			openInDefaultBrowser();

		} else if (item.getItemId() == R.id.favorite) {
			setFavorite();
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	private void openInDefaultBrowser() {
		if (currentWebView != null) {
			try {

				// The outside app is only started from the runnable given to showFullBanner, and
				// the URL is read when the runnable runs, so currentWebView is checked again there
				// because it may have been destroyed in between.
				BannerHelper.getInstance(getActivity()).showFullBanner(
						getActivity(), new Runnable() {

							@Override
							public void run() {
								if (currentWebView != null) {
									Intent i = new Intent();
									i.setAction(Intent.ACTION_VIEW);
									i.setData(Uri.parse(currentWebView
											.getUrl()));
									getActivity().startActivity(i);
								}
							}
						});

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	private void reportBrokenLink() {
		// Sends the site id together with the scheme-prefixed URL of the page currently shown,
		// which may differ from the site's home URL.
		new ServiceManager(getActivity()).sendBrokenLink(getCurrentSite()
				.getIdSite(), getUrl());
	}

	private void shareLink() {
		// For example, the subject is "<short text> - <share_subject>", and the body is the page
		// URL, three newlines, the help URL and a final newline.
		shareLink(
				String.format("%s - %s", getCurrentSite().getShortText(),
						getString(R.string.share_subject)),
				String.format("%s\n\n\n%s\n",
						currentWebView.getUrl(),
						getString(R.string.help_url)));
	}

	// Builds one explicit ACTION_SEND intent per installed handler, excluding packages whose name
	// contains "com.ralnelor.market". If every handler is excluded, remove(0) throws and the
	// exception is only logged.
	private void shareLink(String subject, String text) {
		try {
			final List<Intent> targetedShareIntents = new ArrayList();
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			List<ResolveInfo> resInfo = getActivity().getPackageManager()
					.queryIntentActivities(shareIntent, 0);
			// With no handler for text/plain, nothing is shown and nothing is reported.
			if (!resInfo.isEmpty()) {
				for (ResolveInfo resolveInfo : resInfo) {
					String packageName = resolveInfo.activityInfo.packageName;
					if (!packageName.contains("com.ralnelor.market")) {
						Intent targetedShareIntent = new Intent(
								Intent.ACTION_SEND);
						targetedShareIntent.setType("text/plain");
						targetedShareIntent.putExtra(
								Intent.EXTRA_TEXT, text);
						targetedShareIntent.putExtra(
								Intent.EXTRA_SUBJECT, subject);
						targetedShareIntent.setPackage(packageName);
						targetedShareIntents.add(targetedShareIntent);
					}
				}
				// Show a chooser built around the first target
				Intent chooserIntent = Intent.createChooser(
						targetedShareIntents.remove(0), "Select app to share");

				// Add all other intents
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						targetedShareIntents.toArray(new Parcelable[] {}));
				// Each share target is an explicit intent bound to one package, so the chooser
				// lists only the handlers that were not filtered out.
				chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(chooserIntent);
			}
		} catch (Exception e) {
			// Failures go to Crashlytics, not to the console as elsewhere in this class.
			Crashlytics.logException(e);
		}
	}

	private void showHideBrokenLinkItemMenu(boolean showHide) {
		if (brokenLinkItem != null) {
			brokenLinkItem.setVisible(showHide);
		}
	}

	private void setWebViewAttributes() {
		WebSettings webSettings = currentWebView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		// Both preferences are stored as strings and parsed here, so a non-numeric value throws
		// NumberFormatException; the defaults are "1" (MEDIUM zoom) and text size "2".
		int zoom = Integer.valueOf(SPHelper.getSharedPreferencies().getString(
				SPHelper.PREF_DEFAULT_ZOOM, "1"));

		int textSize = Integer.valueOf(SPHelper.getSharedPreferencies()
				.getString(SPHelper.PREF_TEXT_SIZE, "2"));
		webSettings.setDefaultZoom(getZoomDensity(zoom));
		CompatUtils.setWebViewTextSize(webSettings, textSize);

		boolean keepScreenOn = SPHelper.getSharedPreferencies().getBoolean(
				SPHelper.PREF_KEEP_SCREEN_ON, true);
		// The flag is set on the activity's window, so it stays in effect for the whole activity
		// and not just the WebView; it defaults to on.
		if (keepScreenOn) {
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);

	}

	// Keeps navigation inside the WebView and drives the broken-link menu item: an error shows it
	// and a finished page hides it.
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			showHideBrokenLinkItemMenu(false);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			showHideBrokenLinkItemMenu(true);

		}

	}

	// Maps the zoom preference to a density: 0 gives FAR, 1 gives MEDIUM, 2 gives CLOSE, and any
	// other value, such as 5, falls back to MEDIUM.
	private WebSettings.ZoomDensity getZoomDensity(int density) {
		WebSettings.ZoomDensity res;
		switch (density) {
		case 0:
			res = WebSettings.ZoomDensity.FAR;
			break;
		case 1:
			res = WebSettings.ZoomDensity.MEDIUM;
			break;
		case 2:
			res = WebSettings.ZoomDensity.CLOSE;
			break;
		default:
			res = WebSettings.ZoomDensity.MEDIUM;
		}
		return res;
	}
	
	// Flips the favourite flag, persists it, marks navigation for refresh, notifies the service
	// and updates the icon; if the update throws, the exception is only printed, and the in-memory
	// flag stays flipped.
	private void setFavorite() {
		// This local shadows the field but holds the same object, because getCurrentSite returns
		// the cached field.
		Sites site = getCurrentSite();
			
		try {
			if (site.isFavourite()) {
				site.setFavourite(0);
				MessageBox.shortTimeShow(this.getActivity(),	String.format(getString(R.string.browser_remove_favourite),
								site.getShortText()));
			} else {
				site.setFavourite(1);
				MessageBox.shortTimeShow(this.getActivity(),String.format(getString(R.string.browser_add_favourite),
								site.getShortText()));
			}
			DaoFactory.getInstance().getSitesDao().update(site);
			SPHelper.setUpdateNavigation(true);
			new ServiceManager(this.getActivity()).sendFavoriteFromTask(
					site.getIdSite(), site.isFavourite());
			favorite
	 				.setIcon(getCurrentSite().isFavourite() ? R.drawable.ic_action_bookmark_press
	 						: R.drawable.ic_action_bookmark);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
