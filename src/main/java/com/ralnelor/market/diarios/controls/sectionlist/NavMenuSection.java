/*
 * A drawer header with no listener, so clicks do nothing. It reports type 0 and is disabled, with
 * no action bar title update.
 */
package com.ralnelor.market.diarios.controls.sectionlist;

/**
 * Represents a menu section
 * 
 */
public class NavMenuSection extends AbstractNavMenu {

	public static final int SECTION_TYPE = 0;

	public NavMenuSection(int id, String label) {
		super(id, label, null);
	}

	@Override
	public int getType() {

		return SECTION_TYPE;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public boolean updateActionBarTitle() {
		return false;
	}
}
