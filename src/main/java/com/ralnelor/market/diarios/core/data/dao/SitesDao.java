package com.ralnelor.market.diarios.core.data.dao;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.utils.DateHelper;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sites table: sites read from the service, favourites and the newest update date.
 */
public class SitesDao extends AbstractDao<Sites, Integer> {

    /**
     * Sort orders saved by SortFavoritesDialog.
     */
    private static final int SORT_BY_NAME = 1;
    private static final int SORT_BY_COUNTRY = 2;
    private static final int SORT_BY_COUNTRY_AND_REGION = 3;

    public SitesDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Sites.class);
    }

    /**
     * Stores the site and returns it; the favourite flag of an already stored site with the same
     * id is kept, since the service does not know it.
     */
    @Override
    public Sites getFromJSON(JSONObject obj) throws JSONException, SQLException {
        // Id, group, short text, URL and country are required; a missing one throws before any
        // read or write.
        Sites site = new Sites(obj.getInt(Sites.ID_SITE),
                obj.getInt(Sites.ID_GROUP),
                obj.getString(Sites.SHORTTEXT),
                optString(obj, Sites.LONGTEXT, null),
                obj.getString(Sites.URL),
                optString(obj, Sites.GROUP_NAME, null),
                obj.getInt(Sites.ID_COUNTRY),
                optDate(obj, Sites.UPDATE_DATE),
                obj.optBoolean(Sites.DELETEFLAG),
                optString(obj, Sites.COUNTRY_NAME, null),
                optString(obj, Sites.ICON_TEXT, null),
                optString(obj, Sites.ICON_COLOR, null));

        // conservar el favorito local
        Sites stored = queryForId(site.getIdSite());
        // A null result means a new site, which keeps the favourite value set by the constructor.
        if (stored != null) {
            site.setFavourite(stored.isFavourite() ? 1 : 0);
        }

        // Written only after the stored favourite is copied over, so a refresh never clears a
        // favourite.
        createOrUpdate(site);
        return site;
    }

    /**
     * Favourites ordered by name.
     */
    public List<Sites> getFavourites() throws SQLException {
        return getFavourites(SORT_BY_NAME);
    }

    /**
     * Favourites in the given order: 1 by name, 2 by country then name, any other value by
     * country, region and name.
     */
    public List<Sites> getFavourites(int sort) throws SQLException {
        QueryBuilder<Sites, Integer> qb = queryBuilder();
        switch (sort) {
            case SORT_BY_NAME:
                qb.orderBy(Sites.SHORTTEXT, true);
                break;
            case SORT_BY_COUNTRY:
                qb.orderBy(Sites.COUNTRY_NAME, true)
                        .orderBy(Sites.SHORTTEXT, true);
                break;
            default:
                // Also used for SORT_BY_COUNTRY_AND_REGION and for any unknown value, such as an
                // unset preference.
                qb.orderBy(Sites.COUNTRY_NAME, true)
                        .orderBy(Sites.GROUP_NAME, true)
                        .orderBy(Sites.SHORTTEXT, true);
                break;
        }
        // The filter is added after the ordering. The builder holds both until query(), so this
        // order of calls gives the same SQL.
        qb.where().eq(Sites.IS_FAVOURITE, new SelectArg(1));
        return qb.query();
    }

    /**
     * Favourites ordered by country, region and name.
     */
    public List<Sites> getFavouritesOrderByCountry() throws SQLException {
        return getFavourites(SORT_BY_COUNTRY_AND_REGION);
    }

    /**
     * The stored site with that id, or null.
     */
    public Sites getById(int idSite) throws SQLException {
        return queryForId(idSite);
    }

    /**
     * The newest update date among the stored sites, or DateHelper.getMinValue() when no site has
     * one.
     */
    public Date getUpdateDate() throws SQLException {
        // Newest first, with null dates filtered out, so the first row holds the newest date;
        // queryForFirst gives null when no row matches.
        Sites newest = queryBuilder()
                .orderBy(Sites.UPDATE_DATE, false)
                .where().isNotNull(Sites.UPDATE_DATE)
                .queryForFirst();
        if (newest == null || newest.getUpdateDate() == null) {
            return DateHelper.getMinValue();
        }
        return newest.getUpdateDate();
    }
}
