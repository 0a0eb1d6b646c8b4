/*
 * A drawer entry for a site that opens BrowserViewFragment and shows a text badge instead of an
 * image icon. The badge shows the given text on a shape colored from the given color string, the
 * same pairing EntryAdapter uses for sites that have their own icon.
 */
package com.ralnelor.market.diarios.controls.sectionlist;

import android.view.View;

import com.ralnelor.market.diarios.core.fragments.BrowserViewFragment;
import com.ralnelor.market.diarios.core.fragments.DrawerActivity;
import com.ralnelor.market.diarios.core.utils.CompatUtils;
import com.ralnelor.market.diarios.core.utils.ThemeUtils;

/**
 * NavigationItem, whose represents a site
 * 
 */
public class NavSiteMenuItem extends NavMenuItem {

	private String iconText;
	private String iconColor;
	/**
	 * Same value as NavMenuItem.ITEM_TYPE. getType is inherited, so it still returns 1.
	 */
	public static final int ITEM_TYPE = 1;

	public NavSiteMenuItem(int id, String label, String iconText, String iconColor, Object tag,
			DrawerItemClickListener listener) {
		// The icon resource is 0 because drawIcon below hides the image view.
		super(id, label, 0, BrowserViewFragment.class, tag, listener);
		this.iconText = iconText;
		this.iconColor = iconColor;
		setUpdateActionBarTitle(true);
	}

	public String getIconText() {
		return iconText;
	}

	/**
	 * Called in place of NavMenuItem.drawIcon; it needs the same two non-null holder views.
	 */
	@Override
	public void drawIcon(DrawerActivity.HolderAdapter holder) {
		holder.icon.setVisibility(View.GONE);
		holder.iconText.setVisibility(View.VISIBLE);
		holder.iconText.setText(iconText);
		CompatUtils.setTextViewBackground(holder.iconText,
				ThemeUtils.createCountryIconShape(iconColor));
	}
}
