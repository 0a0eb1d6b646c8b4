package com.ralnelor.market.diarios.controls.sectionlist;

/**
 * Representating the entry to exit the app
 * 
 */
public class NavMenuExitApp extends AbstractNavMenu {

	protected NavMenuExitApp(int id, String label, DrawerItemClickListener listener) {
		super(id, label, listener);
	}

	@Override
	public int getType() {

		// Type 3 sets the exit entry apart from sections (0) and items (1).
		return 3;
	}
}
