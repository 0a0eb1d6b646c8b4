package com.ralnelor.market.diarios.core.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.ralnelor.market.diarios.core.data.entities.IEntity;
import com.ralnelor.market.diarios.core.utils.DateHelper;

import java.sql.SQLException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base DAO for entities that come from the web service as JSON.
 */
public abstract class AbstractDao<T extends IEntity, ID> extends BaseDaoImpl<T, ID> {

    protected AbstractDao(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Builds the entity from one object of the service's answer and stores it (create or update),
     * so every list read from the service also refreshes the local database.
     */
    public abstract T getFromJSON(JSONObject obj) throws JSONException, SQLException;

    /**
     * The key's string, or fallback when the key is missing or JSON null (Android's own
     * optString gives the text "null" for a JSON null).
     */
    protected static String optString(JSONObject obj, String key, String fallback) throws JSONException {
        // isNull is true both for a missing key and for JSON null, so getString runs only when a
        // value exists. A number or boolean comes back as its text.
        return obj.isNull(key) ? fallback : obj.getString(key);
    }

    /**
     * The key's "/Date(ms-0300)/" value as a date, or null when the key is missing or JSON null.
     */
    protected static Date optDate(JSONObject obj, String key) throws JSONException {
        // The same null test as optString; any present text goes to DateHelper as it is.
        return obj.isNull(key) ? null : DateHelper.getFromJSON(obj.getString(key));
    }
}
