package com.ralnelor.market.diarios.core.data.dao;

import android.content.Context;

import java.sql.SQLException;

/**
 * Holds the database helper and the DAOs built on its connection source. init must run (from
 * DiariosApplication.onCreate) before getInstance is used; each call replaces the previous
 * instance with a new helper for the given context.
 */
public class DaoFactory {

    /**
     * Volatile, so a thread calling getInstance sees the factory only after it is fully built.
     */
    private static volatile DaoFactory instance;

    private final DatabaseHelper helper;
    private final SitesDao sitesDao;
    private final GroupsDao groupsDao;

    private DaoFactory(DatabaseHelper helper) throws SQLException {
        this.helper = helper;
        this.sitesDao = new SitesDao(helper.getConnectionSource());
        this.groupsDao = new GroupsDao(helper.getConnectionSource());
    }

    /**
     * Creates a new helper for the context and makes it the current instance. A DAO that cannot
     * be configured is rethrown unchecked.
     */
    public static void init(Context context) {
        try {
            // Both DAOs share the helper's connection source. If either DAO constructor throws,
            // instance keeps its previous value.
            instance = new DaoFactory(new DatabaseHelper(context));
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The instance made by the last init, or null if init has not run.
     */
    public static DaoFactory getInstance() {
        return instance;
    }

    public SitesDao getSitesDao() {
        return sitesDao;
    }

    public GroupsDao getGroupsDao() {
        return groupsDao;
    }
}
