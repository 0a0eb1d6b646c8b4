package com.ralnelor.market.diarios.core.data.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralnelor.market.diarios.core.data.entities.Groups;
import com.ralnelor.market.diarios.core.data.entities.Sites;

import java.sql.SQLException;

/**
 * Opens the local SQLite database and creates the sites and groups tables. An upgrade drops both
 * tables and creates them again, so stored sites (and favourites) are lost on a version change.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "diarios.db";
    /**
     * Raising this number runs onUpgrade on installed copies, which deletes all stored sites and
     * groups.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Any failure here is rethrown below, so opening the database fails rather than going
            // on without tables.
            TableUtils.createTable(connectionSource, Sites.class);
            TableUtils.createTable(connectionSource, Groups.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // true: ignora errores si la tabla no existe
            TableUtils.dropTable(connectionSource, Sites.class, true);
            TableUtils.dropTable(connectionSource, Groups.class, true);
            // Tables are dropped before onCreate runs, so the new tables follow the current entity
            // classes.
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't upgrade database", e);
            throw new RuntimeException(e);
        }
    }
}
