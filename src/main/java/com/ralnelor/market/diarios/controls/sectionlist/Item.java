package com.ralnelor.market.diarios.controls.sectionlist;

/**
 * Interface to represent a section or entry item in a sectioned list.
 * 
 */
public interface Item {
	/**
	 * True for header rows; EntryAdapter casts on this flag, so it must match the concrete class.
	 */
	public boolean isSection();
}
