package com.ralnelor.market.diarios.core.data.dao;

import com.j256.ormlite.support.ConnectionSource;
import com.ralnelor.market.diarios.core.data.entities.Groups;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Groups (regions) table.
 */
public class GroupsDao extends AbstractDao<Groups, Integer> {

    public GroupsDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Groups.class);
    }

    /**
     * Stores the region and returns it; a missing description is stored as "" since the column
     * does not take null.
     */
    @Override
    public Groups getFromJSON(JSONObject obj) throws JSONException, SQLException {
        // Id, country and short text are required: a missing key throws JSONException before
        // anything is stored. A missing deleteflag counts as false.
        Groups group = new Groups(obj.getInt(Groups.ID_GROUP),
                obj.getInt(Groups.ID_COUNTRY),
                obj.getString(Groups.SHORTTEXT),
                optString(obj, Groups.LONGTEXT, null),
                optString(obj, Groups.DESCRIPTION, ""),
                optDate(obj, Groups.UPDATE_DATE),
                obj.optBoolean(Groups.DELETEFLAG));

        // Inserts a new id or overwrites the stored row with the same id.
        createOrUpdate(group);
        return group;
    }
}
