package com.ralnelor.market.diarios.core;

import android.app.Application;

import com.ralnelor.market.diarios.core.data.dao.DaoFactory;

/**
 * Application base class: keeps the running instance reachable from static helpers (SPHelper,
 * DeviceHelper, ThemeUtils) and sets up the database when the process starts.
 */
public class DiariosApplication extends Application {

    private static DiariosApplication instance;

    /**
     * The running application; null until onCreate has run.
     */
    public static DiariosApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before DaoFactory.init, so static helpers reached from then on get a non-null
        // instance; Application.onCreate runs before any activity is created.
        instance = this;

        // base de datos propia de esta instancia de la aplicación
        DaoFactory.init(this);
    }
}
