/*
 * A tappable drawer entry that adds an icon resource, a fragment class and an optional tag to the
 * id, label and listener of its base class. Unlike the base, it reports itself enabled and starts
 * with the action bar title update on. drawIcon shows the image icon and hides the text icon in a
 * drawer row holder.
 */
package com.ralnelor.market.diarios.controls.sectionlist;

import android.view.View;

import com.ralnelor.market.diarios.core.fragments.DrawerActivity;

/**
 * Represents a single tappable drawer item.
 * 
 */
public class NavMenuItem extends AbstractNavMenu {

	public static final int ITEM_TYPE = 1;

	private Object tag;
	private int icon;
	private Class<?> fragmentClass;
	private boolean updateActionBarTitle;

	public NavMenuItem(int id, String label, int resourceIcon, Class<?> fragmentClass, DrawerItemClickListener listener) {
		super(id, label, listener);
		this.fragmentClass = fragmentClass;
		this.icon = resourceIcon;
		// The six-argument constructor chains here, so every item starts with this flag on until
		// setUpdateActionBarTitle changes it.
		setUpdateActionBarTitle(true);
	}

	public NavMenuItem(int id, String label, int resourceIcon, Class<?> fragmentClass, Object tag, DrawerItemClickListener listener) {
		this(id, label, resourceIcon, fragmentClass, listener);
		// Items built with the shorter constructor keep a null tag.
		this.tag = tag;
	}

	@Override
	public int getType() {

		return ITEM_TYPE;
	}

	public int getIcon() {
		return icon;
	}

	public Class<?> getFragmentClass() {
		return fragmentClass;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public Object getTag() {
		return tag;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean updateActionBarTitle() {
		return updateActionBarTitle;
	}

	/**
	 * @param updateActionBarTitle
	 *            the updateActionBarTitle to set
	 */
	public void setUpdateActionBarTitle(boolean updateActionBarTitle) {
		this.updateActionBarTitle = updateActionBarTitle;
	}

	/**
	 * Both holder.icon and holder.iconText must be non-null. NavSiteMenuItem overrides this method
	 * and reverses which of the two is visible.
	 */
	public void drawIcon(DrawerActivity.HolderAdapter holder) {
		holder.icon.setVisibility(View.VISIBLE);
		holder.icon.setImageResource(getIcon());
		holder.iconText.setVisibility(View.GONE);
	}
}
