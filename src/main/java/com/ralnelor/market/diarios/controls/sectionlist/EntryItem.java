/*
 * An entry row whose three fields are final. Because isSection() returns false, EntryAdapter casts
 * it to EntryItem and draws a title and subtitle row.
 */
package com.ralnelor.market.diarios.controls.sectionlist;

import com.ralnelor.market.diarios.core.data.entities.IEntity;

/**
 * Entry data
 * 
 */
public class EntryItem implements Item {
	public final String title;
	public final String subtitle;
	public final IEntity entity;

	public EntryItem(String title, String subtitle, IEntity entity) {
		this.title = title;
		this.subtitle = subtitle;
		this.entity = entity;
	}

	@Override
	public boolean isSection() {
		return false;
	}
}
