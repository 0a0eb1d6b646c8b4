/*
 * Rss maps one feed row of the ORMLite table rss, tying a feed URL and title to a site along with
 * an update date and delete flag. As an IEntity it gives its title as both short and long text and
 * is never a favourite. toJSONObject writes the identifying fields under the same names as the
 * column constants.
 */
package com.ralnelor.market.diarios.core.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "rss")
public class Rss implements Serializable, IEntity {
	private static final long serialVersionUID = 17L;

    public final static String ID_RSS = "idRss";
    public final static String ID_SITE = "idSite";
    public final static String TITLE = "title";
    public final static String URL = "URL";
    public final static String UPDATE_DATE = "updateDate";
    public final static String DELETEFLAG = "deleteFlag";

    @DatabaseField(canBeNull = false, columnName = ID_RSS)
    private int idRss;

    /**
     * idSite, not idRss, is the ORMLite primary key, so the table holds at most one row for each
     * site id.
     */
    @DatabaseField(id = true, columnName = ID_SITE)
    private int idSite;

    @DatabaseField(canBeNull = false, columnName = TITLE)
    private String title;

    @DatabaseField(canBeNull = false, columnName = URL)
    private String url;

    @DatabaseField(columnName = UPDATE_DATE)
    private Date updateDate;

    @DatabaseField(canBeNull = false, columnName = DELETEFLAG)
    private int deleteFlag;

    public int getIdRss() {
        return this.idRss;
    }

    public int getIdSite() {
        return this.idSite;
    }

    public String getURL() {
        return this.url;
    }

    public Rss() {
        //no argument constructor is required by OrmLite
    }

    /**
     * idRss is not set here and stays 0 unless ORMLite loads it from a row; deleteFlag is stored
     * as 1 or 0.
     */
    public Rss(int site, String title, String url, Date updateDate, boolean deleteFlag, boolean query) {
        super();
        this.idSite = site;
        this.title = title;
        this.url = url;
        this.updateDate = updateDate;
        this.deleteFlag = deleteFlag ? 1 : 0;
    }

    @Override
    public String getLongText() {
        return this.title;
    }

    @Override
    public String getShortText() {
        return this.title;
    }

    @Override
    public boolean isFavourite() {

        return false;
    }

    public int getDeleteFlag() {
        return this.deleteFlag;
    }

    @Override
    public Date getUpdateDate() {
        return this.updateDate;
    }

    /**
     * Only idRss, idSite, title and URL are written; JSONObject.put drops a key whose value is
     * null, so a null title or url leaves that key out.
     */
    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject()
                .put("idRss", this.idRss)
                .put("idSite", this.idSite)
                .put("title", this.title)
                .put("URL", this.url);
    }
}
