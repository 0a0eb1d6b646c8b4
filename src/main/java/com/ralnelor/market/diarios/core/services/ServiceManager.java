/*
 * Wraps the app's HTTP web service. Each read method builds a GET query URL from a base string
 * resource plus a path with parameters, runs it on a new DefaultHttpClient, and turns the JSON
 * array body into entities through a DAO's getFromJSON or Country.getFromJSON. Read failures
 * surface as RuntimeException, except in getAppVersion, which returns null. Broken-link reports
 * and favourite votes only send, on background AsyncTasks, while registerUser POSTs a JSON body
 * and stores the user id that comes back. The Context supplies the base URLs, the country id and
 * the message texts.
 */
package com.ralnelor.market.diarios.core.services;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.data.dao.AbstractDao;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.dao.SitesDao;
import com.ralnelor.market.diarios.core.data.entities.Country;
import com.ralnelor.market.diarios.core.data.entities.Groups;
import com.ralnelor.market.diarios.core.data.entities.IEntity;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.utils.AppUpdater;
import com.ralnelor.market.diarios.core.utils.CompatUtils;
import com.ralnelor.market.diarios.core.utils.DateHelper;
import com.ralnelor.market.diarios.core.utils.DeviceHelper;
import com.ralnelor.market.diarios.core.utils.IOUtil;
import com.ralnelor.market.diarios.core.utils.MessageBox;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceManager {
    /**
     * Base for the update check only; every other GET takes its base from the url_get_service
     * string resource instead.
     */
    private static final String URL_SERVICE = "http://newsapp.example/services/app/";

    /**
     * Used for string resources and, inside onPostExecute, for showing messages, so it must still
     * be usable when a background task finishes.
     */
    private Context context;

    public ServiceManager(Context context) {
        this.context = context;
    }

    /**
     * Runs the request synchronously on the calling thread, like all read methods here; Android
     * rejects network access on the main thread, so callers need a background thread. For
     * idCountry 7 the path is groupsByCountry?idCountry=7.
     */
    public List<Groups> getGroupsByCountry(int idCountry) throws Exception {
        String service = getServiceURL(String.format("groupsByCountry?idCountry=%d", idCountry));
        return getFromService(DaoFactory.getInstance().getGroupsDao(), service);
    }

    public List<Sites> getSitesByGroup(int idGroup) throws Exception {
        String service = getServiceURL(String.format("sitesByGroup?idGroup=%d", idGroup));
        return getFromService(DaoFactory.getInstance().getSitesDao(), service);
    }

    /**
     * Asks for sites of the configured country changed since the sites DAO's stored update date,
     * URL-encoded so spaces and colons in the date survive the query. The parsed list is dropped,
     * not returned.
     */
    public void getSitesByCountryAndUpdateDate() throws Exception {
        String service = getServiceURL(String.format("sitesByCountryAndUpdateDate?idCountry=%d&updateDate=%s", Integer.parseInt(context.getString(R.string.country_id)), URLEncoder.encode(DateHelper.toString(DaoFactory.getInstance().getSitesDao().getUpdateDate()), "UTF-8")));
        getFromService(DaoFactory.getInstance().getSitesDao(), service);
    }

    public AppUpdater.AppVersion getAppVersion() {
        InputStream in = null;
        try {
            // The numeric app version and the fixed platform android are sent; any failure,
            // including a body that is not a JSON object, is printed and null is returned, so
            // callers must check for null.
            String service = String.format("%sCheckForUpdate?idCountry=%d&currentVersion=%s&platform=%s", URL_SERVICE, Integer.parseInt(context.getString(R.string.country_id)), DeviceHelper.getNumericAppVersion(), "android");
            Log.d("NEONEWS", service);
            HttpGet httpGet = new HttpGet(service);
            HttpClient client = new DefaultHttpClient();
            HttpResponse responseEntity = client.execute(httpGet);
            String jstr = IOUtil.toString(responseEntity.getEntity().getContent());
            return new AppUpdater.AppVersion(new JSONObject(jstr));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    public void sendBrokenLink(final int idSite, final String url) {
        // Sends on a background task and shows a short message with the outcome once the task ends
        // on the UI thread.
        CompatUtils.startCompatibleTask(new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Encoding keeps characters such as & or spaces from splitting the query, e.g.
                    // a b&c becomes a+b%26c.
                    String service = getServiceURL(String.format("siteBroken?idSite=%d&url=%s", idSite, URLEncoder.encode(url, "UTF-8")));
                    sendToService(service);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // false comes from any exception in doInBackground, including the RuntimeException
                // that sendToService wraps around network errors.
                if (result)
                    MessageBox.shortTimeShow(context, context.getString(R.string.report_broken_link));
                else
                    MessageBox.shortTimeShow(context, context.getString(R.string.error_message));
            }
        }, (Void) null);
    }

    public void sendFavoriteFromTask(final int idSite, final boolean add) {
        CompatUtils.startCompatibleTask(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    String service;
                    // A positive user id is sent with the vote; zero or below leaves idUser out of
                    // the query. add true sends votes=1 and false sends votes=-1. Failures are
                    // only printed, with no message to the user.
                    int idUser = SPHelper.getUserId();
                    if (idUser > 0)
                        service = getServiceURL(String.format("voteFavourite?idSite=%d&votes=%d&idUser=%d", idSite, add ? 1 : -1, idUser));
                    else
                        service = getServiceURL(String.format("voteFavourite?idSite=%d&votes=%d", idSite, add ? 1 : -1));
                    sendToService(service);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, (Void) null);
    }

    /**
     * Fires a GET whose body is never read; any failure is rethrown as RuntimeException so the
     * calling task's catch decides what the user sees.
     */
    private void sendToService(String service) {
        InputStream in = null;
        try {
            HttpGet httpGet = new HttpGet(service);
            HttpClient client = new DefaultHttpClient();
            HttpResponse responseEntity = client.execute(httpGet);
            in = responseEntity.getEntity().getContent();
            if (in == null)
                return;
        } catch (Exception e) {
            // the caller's task tells the failure
            throw new RuntimeException(e);
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Plain concatenation with no separator, so the resource must end where the path begins: a
     * base ending in / plus countries gives .../countries.
     */
    private String getServiceURL(String service) {
        return context.getString(R.string.url_get_service).concat(service);
    }

    /**
     * Base for the user service, used by registerUser.
     */
    private String getServiceUsersURL(String service){
        return context.getString(R.string.url_get_users_service).concat(service);
    }

    /**
     * Shared fetch path: GET the URL, hand the stream to parseJSON with the given DAO, and wrap
     * any failure in RuntimeException, so nothing checked escapes from here.
     */
    private <T extends IEntity> List<T> getFromService(AbstractDao<T, ?> dao, String service) {
        InputStream in = null;
        try {
            HttpGet httpGet = new HttpGet(service);
            HttpClient client = new DefaultHttpClient();
            HttpResponse responseEntity = client.execute(httpGet);
            in = responseEntity.getEntity().getContent();
            return parseJSON(dao, in);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // The stream is null when the request failed before the response was opened, so only
            // an opened stream is closed.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Same fetch as getFromService but always parsed through the sites DAO.
     */
    public List<Sites> getSitesByCountry(int idCountry) {
        String service = getServiceURL(String.format("sitesByCountry?idCountry=%d", idCountry));
        InputStream in = null;
        try {
            HttpGet httpGet = new HttpGet(service);
            HttpClient client = new DefaultHttpClient();
            HttpResponse responseEntity = client.execute(httpGet);
            in = responseEntity.getEntity().getContent();
            return parseSitesJSON(in);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public List<Country> getCountries() {
        InputStream in = null;
        try {
            String service = getServiceURL(String.format("countries"));
            HttpGet httpGet = new HttpGet(service);
            HttpClient client = new DefaultHttpClient();
            HttpResponse responseEntity = client.execute(httpGet);
            in = responseEntity.getEntity().getContent();
            return parseCountriesJSON(in);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The body must be a JSON array of objects; an empty array gives an empty list, while a
     * non-array body or a non-object element throws JSONException. Array order is kept in the
     * list.
     */
    private <T extends IEntity> ArrayList<T> parseJSON(AbstractDao<T, ?> dao, InputStream in) throws Exception {
        String jstr = IOUtil.toString(in);
        JSONArray objs = new JSONArray(jstr);
        ArrayList<T> list = new ArrayList<T>();
        for (int i = 0; i < objs.length(); i++) {
            JSONObject obj = objs.getJSONObject(i);
            list.add(dao.getFromJSON(obj));
        }
        return list;
    }

    private List<Country> parseCountriesJSON(InputStream in) throws Exception {
        String jstr = IOUtil.toString(in);
        JSONArray objs = new JSONArray(jstr);
        List<Country> list = new ArrayList<Country>();
        for (int i = 0; i < objs.length(); i++) {
            JSONObject obj = objs.getJSONObject(i);
            Country country = Country.getFromJSON(obj);
            list.add(country);
        }
        return list;
    }

    /**
     * Each element goes through SitesDao.getFromJSON with no merge of local favourite state.
     */
    private List<Sites> parseSitesJSON(InputStream in) throws Exception { //TODO unificar con parseJSONSites
        String jstr = IOUtil.toString(in);
        JSONArray objs = new JSONArray(jstr);
        List<Sites> list = new ArrayList<Sites>();

        SitesDao sitesDao = DaoFactory.getInstance().getSitesDao();

        for (int i = 0; i < objs.length(); i++) {
            JSONObject obj = objs.getJSONObject(i);
            Sites site = sitesDao.getFromJSON(obj);
            list.add(site);
        }
        return list;
    }

    /**
     * Keeps the device's favourite mark: when the site exists locally, favourite becomes 1 if the
     * local copy is a favourite and 0 otherwise, overriding the server value; sites not stored
     * locally keep what the server sent.
     */
    private List<Sites> parseJSONSites(InputStream in) throws Exception {
        String jstr = IOUtil.toString(in);
        JSONArray objs = new JSONArray(jstr);
        List<Sites> list = new ArrayList<Sites>();

        SitesDao sitesDao = DaoFactory.getInstance().getSitesDao();

        for (int i = 0; i < objs.length(); i++) {
            JSONObject obj = objs.getJSONObject(i);
            Sites site = sitesDao.getFromJSON(obj);
            try {
                Sites mySite = DaoFactory.getInstance().getSitesDao().getById(site.getIdSite());
                if (mySite != null) {
                    site.setFavourite(mySite.isFavourite() ? 1 : 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            list.add(site);
        }
        return list;
    }

    /**
     * Local and global rankings differ only in the path; both send the device language and merge
     * local favourites through parseJSONSites.
     */
    public List<Sites> getFavoritesRankLocal(int idCountry) throws Exception {
        String service = getServiceURL(String.format("favouriteRankLocal2?idCountry=%d&languageCode=%s", idCountry, getDeviceLanguage()));
        InputStream in = null;
        try {
            HttpGet httpGet = new HttpGet(service);
            HttpClient client = new DefaultHttpClient();
            HttpResponse responseEntity = client.execute(httpGet);
            in = responseEntity.getEntity().getContent();
            return parseJSONSites(in);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public List<Sites> getFavoritesRankGlobal(int idCountry) throws Exception {
        String service = getServiceURL(String.format("favouriteRankGlobal2?idCountry=%d&languageCode=%s", idCountry, getDeviceLanguage()));

        InputStream in = null;
        try {
            HttpGet httpGet = new HttpGet(service);
            HttpClient client = new DefaultHttpClient();
            HttpResponse responseEntity = client.execute(httpGet);
            in = responseEntity.getEntity().getContent();
            return parseJSONSites(in);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public void suggestSite(String name, String url) {
        String service = null;
        try {
            service = getServiceURL(String.format("siteSuggest?name=%s&url=%s", URLEncoder.encode(name, "UTF-8"), URLEncoder.encode(url, "UTF-8")));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            service = getServiceURL(String.format("siteSuggest?name=%s&url=%s", name, url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            HttpGet httpGet = new HttpGet(service);
            HttpClient client = new DefaultHttpClient();
            // Consuming the entity releases the connection before the client's connection manager
            // is shut down; all errors are printed and swallowed, so the caller never learns of a
            // failure.
            EntityUtils.consume(client.execute(httpGet).getEntity());
            client.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For a search of la nacion with idCountry 3 on a Spanish locale the query is
     * searchString=la+nacion&idCountry=3&languageCode=es; results get local favourites merged in.
     */
    public List<Sites> getSearchSites(String name, int idCountry) {
        String service;
        try {
            service = getServiceURL(String.format("searchSites2?searchString=%s&idCountry=%d&languageCode=%s", URLEncoder.encode(name, "UTF-8"), idCountry, getDeviceLanguage()));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            service = getServiceURL(String.format("searchSites2?searchString=%s&idCountry=%d&languageCode=%s", name, idCountry, getDeviceLanguage()));
        }
        InputStream in = null;
        try {
            HttpGet httpGet = new HttpGet(service);
            HttpClient client = new DefaultHttpClient();
            HttpResponse responseEntity = client.execute(httpGet);
            in = responseEntity.getEntity().getContent();
            return parseJSONSites(in);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private String getDeviceLanguage() {
        // Language code of the default locale at call time, e.g. es for a Spanish locale, sent so
        // the server can pick results by language.
        return Locale.getDefault().getLanguage();
    }

    /**
     * Posts params as a UTF-8 JSON body and returns the response body as text;
     * BasicResponseHandler throws HttpResponseException for status codes of 300 or more.
     */
    public String postToServer(String service, String params)throws IOException{
        HttpPost request = new HttpPost(service);
        request.setHeader("Content-Type", "application/json");
        request.setEntity(new StringEntity(params, "UTF-8"));
        return new DefaultHttpClient().execute(request, new BasicResponseHandler());
    }

    /**
     * Sends the push id with the ids of locally stored favourite sites, e.g. regId r with favs
     * [4,9], then stores the user id the server returns. A non-numeric reply throws
     * NumberFormatException and nothing is stored.
     */
    public void registerUser(String regId)throws Exception{
        List<Sites> favs = DaoFactory.getInstance().getSitesDao().getFavourites();
        JSONArray array = new  JSONArray();
        for(Sites site : favs)
            array.put(site.getIdSite());
        JSONObject params = new JSONObject().put("regId", regId)
                                            .put("favs", array);
        String idUser = postToServer(getServiceUsersURL("addNewWithFav"), params.toString());
        SPHelper.setUserId(Integer.parseInt(idUser));
    }
}
