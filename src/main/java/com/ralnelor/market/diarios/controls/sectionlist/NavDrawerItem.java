package com.ralnelor.market.diarios.controls.sectionlist;

/**
 * Represents a generic item in a navigation drawer.
 */
public interface NavDrawerItem {

	/**
	 * Returns the text of the item.
	 */
	public String getLabel();

	/**
	 * Returns the id of the item.
	 */
	public int getId();

	/**
	 * Indicates whether the item is enabled.
	 */
	public boolean isEnabled();

	/**
	 * Indicates whether the drawer should update the action bar title on selection. Used for fragment detail
	 * navigation.
	 */
	public boolean updateActionBarTitle();

	/**
	 * Perform the tap action
	 */
	public void onClick(NavMenuItem drawerItem, int categoryChanged);

	/**
	 * Gets the type of item that inherits this interface
	 */
	public int getType();
	
	/**
	 * Receives taps passed on by AbstractNavMenu.onClick.
	 */
	public interface DrawerItemClickListener
	{
	    public void onItemClick(NavMenuItem item, int categoryChanged);
	}
}
