/*
 * IEntity is the shared read view that Country, Groups, Rss and Sites implement.
 */
package com.ralnelor.market.diarios.core.data.entities;

import java.util.Date;

public interface IEntity {

	public String getLongText();
	
	public String getShortText();
	
	public boolean isFavourite();
	
	public Date getUpdateDate();
	
}
