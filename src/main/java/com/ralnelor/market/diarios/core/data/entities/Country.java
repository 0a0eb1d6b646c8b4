/*
 * Country is a read-only IEntity for one country with a numeric id and short and long text, built
 * directly or from JSON by getFromJSON; it is Serializable but has no ORMLite mapping, is never a
 * favourite and has no update date.
 */
package com.ralnelor.market.diarios.core.data.entities;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Country implements IEntity, Serializable {
	private static final long serialVersionUID = 1L;
	private String shortText;
	private String longText;
	public final int id;

	public Country(int id, String name, String descripcion) {
		
		this.id = id;
		this.shortText = name;
		this.longText = descripcion;
	}

	// ================================================= Static Methods
	public static Country getFromJSON(JSONObject favJSon) {
		// Returns null instead of throwing when the idCountry, shortText or longText key is
		// missing or has the wrong type, so callers must check for null.
		Country f = null;
		try {

			f = new Country(favJSon.getInt("idCountry"),
					favJSon.getString("shortText"),
					favJSon.getString("longText"));

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return f;
	}

	@Override
	public String getLongText() {

		return this.longText;
	}

	@Override
	public String getShortText() {
		return shortText;
	}

	@Override
	public boolean isFavourite() {
		return false;
	}

	@Override
	public Date getUpdateDate() {
		return null;
	}
}
