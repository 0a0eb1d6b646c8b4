/*
 * Stores the id, label and optional listener shared by drawer entries. It also gives defaults that
 * subclasses may override: disabled, and no action bar title update.
 */
package com.ralnelor.market.diarios.controls.sectionlist;

/**
 * Abstract class to represent a {@link NavDrawerItem}
 * 
 */
public abstract class AbstractNavMenu implements NavDrawerItem {
	private final int id;
	private final String label;
	private final NavDrawerItem.DrawerItemClickListener listener;

	protected AbstractNavMenu(int id, String label, DrawerItemClickListener listener) {
		this.id = id;
		this.label = label;
		this.listener = listener;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public boolean updateActionBarTitle() {
		return false;
	}

	/**
	 * The listener receives the item and position; when it is null, as NavMenuSection passes, a
	 * click does nothing.
	 */
	@Override
	public void onClick(NavMenuItem item, int position) {
		if (listener != null) {
			listener.onItemClick(item, position);
		}
	}
}
