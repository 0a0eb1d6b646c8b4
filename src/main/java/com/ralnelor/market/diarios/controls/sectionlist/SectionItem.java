package com.ralnelor.market.diarios.controls.sectionlist;

/**
 * Section header of a sectioned list; it only carries its title.
 * 
 */
public class SectionItem implements Item {

	private final String title;

	public SectionItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Always true, so adapters can tell header rows from ordinary items.
	 */
	@Override
	public boolean isSection() {
		return true;
	}
}
