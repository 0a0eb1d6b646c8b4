/*
 * Keeps in-memory copies of the top ranking, the country list, and sites and groups per country
 * for the whole process. Each getter first asks SPHelper whether the refresh interval has passed.
 * If it has, every cache is marked dirty and the timestamp is renewed. A null from any getter
 * therefore tells the caller to reload the data and store it with the matching setter.
 */
package com.ralnelor.market.diarios.core.utils;

import android.util.SparseArray;

import com.ralnelor.market.diarios.core.data.entities.Country;
import com.ralnelor.market.diarios.core.data.entities.Groups;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.services.SPHelper;

import java.util.ArrayList;
import java.util.List;

public class CacheUtils {
    private static List<Sites> topRank;
    private static SparseArray<List<Sites>> sitesByCountry;
    private static SparseArray<List<Groups>> groupsByCountry;
    private static List<Country> countries;
    private static boolean dirtyTopRank = true;
    private static boolean dirtySitesByCountry = true;
    private static boolean dirtyGroupsByCountry = true;
    private static boolean dirtyCountries = true;
    public static boolean searchOnce = false;

    /**
     * A due check from any one getter invalidates all four caches and restarts the interval. Each
     * getter then returns null until its own setter runs.
     */
    private static boolean isTimeToClearCache() {
        boolean isTime = SPHelper.isTimeToProcessData();

        if (isTime) {
            dirtyTopRank = true;
            dirtyCountries = true;
            dirtySitesByCountry = true;
            dirtyGroupsByCountry = true;
            SPHelper.updateTimeToProcessData();
        }

        return isTime;
    }

    public static List<Sites> getTopRankingItems() {
        return isTimeToClearCache() || dirtyTopRank ? null : topRank;
    }

    public static void setTopRankingItems(List<Sites> items) {
        // Stores a copy, so later changes to the caller's list do not alter the cache.
        CacheUtils.topRank = new ArrayList<Sites>(items);
        dirtyTopRank = false;
    }

    public static List<Country> getCountries() {
        return isTimeToClearCache() || dirtyCountries ? null : CacheUtils.countries;
    }

    public static void setCountries(List<Country> countries) {
        CacheUtils.countries = new ArrayList<Country>(countries);
        dirtyCountries = false;
    }

    public static List<Sites> getSitesByCountry(int idCountry) {
        // The dirty flag starts true, so the array is never read before the first
        // setSitesByCountry creates it. One flag covers all countries: once any country is stored,
        // a country not yet stored gets null from the SparseArray.
        return isTimeToClearCache() || dirtySitesByCountry ? null : CacheUtils.sitesByCountry.get(idCountry);
    }

    public static void setSitesByCountry(int idCountry, List<Sites> sites) {

        if (CacheUtils.sitesByCountry == null)
            CacheUtils.sitesByCountry = new SparseArray<List<Sites>>();

        CacheUtils.sitesByCountry.put(idCountry, new ArrayList<Sites>(sites));
        dirtySitesByCountry = false;
    }

    public static void setGroupsByCountry(int idCountry, List<Groups> groups) {
        if (CacheUtils.groupsByCountry == null)
            CacheUtils.groupsByCountry = new SparseArray<List<Groups>>();

        CacheUtils.groupsByCountry.put(idCountry, new ArrayList<Groups>(groups));
        dirtyGroupsByCountry = false;
    }

    public static List<Groups> getGroupsByCountry(int idCountry) {
        // Same pattern as the sites cache: one flag for all countries, and the array is created by
        // the first setGroupsByCountry.
        return isTimeToClearCache() || dirtyGroupsByCountry ? null : CacheUtils.groupsByCountry.get(idCountry);
    }
}
