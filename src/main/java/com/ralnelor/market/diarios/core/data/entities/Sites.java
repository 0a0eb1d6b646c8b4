/*
 * Sites describes one news site as an ORMLite row of the sites table, keyed by idSite, with its
 * group, country, texts, URL, icon text and colour, a delete flag and a favourite flag. The same
 * object travels three ways: ORMLite fills it through the empty constructor, toJSONObject turns it
 * into JSON, and Parcelable lets Android pass it between components through CREATOR and
 * writeToParcel. Both int flags hold 1 for true and 0 for false. Identity rests on idSite alone
 * through equals and hashCode.
 */
package com.ralnelor.market.diarios.core.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "sites")
public class Sites implements IEntity, Parcelable {

    public final static String ICON_TEXT = "iconText";
    public final static String ICON_COLOR = "iconColor";
    public final static String COUNTRY_NAME = "countryName";
    public final static String SHORTTEXT = "shortText";
    public final static String LONGTEXT = "longText";
    public final static String UPDATE_DATE = "updateDate";
    public final static String DELETEFLAG = "deleteFlag";
    public final static String ID_COUNTRY = "idCountry";
    public final static String ID_SITE = "idSite";
    public final static String ID_GROUP = "idGroup";
    public final static String GROUP_NAME = "groupName";
    public final static String IS_FAVOURITE = "isFavourite";
    public final static String URL = "URL";
    /**
     * CREATOR is the static field Android looks up to rebuild a Sites from a Parcel through the
     * private Parcel constructor, and to make typed arrays.
     */
    public static final Parcelable.Creator<Sites> CREATOR = new Parcelable.Creator<Sites>() {
        @Override
        public Sites createFromParcel(Parcel source) {
            return new Sites(source);
        }

        @Override
        public Sites[] newArray(int size) {
            return new Sites[size];
        }
    };
    /**
     * Primary key column; two objects with the same idSite count as one site in hash-based
     * collections.
     */
    @DatabaseField(id = true, columnName = ID_SITE)
    private int idSite;

    @DatabaseField(canBeNull = false, columnName = ID_GROUP)
    private int idGroup;

    @DatabaseField(canBeNull = false, columnName = SHORTTEXT)
    private String shortText;

    @DatabaseField(canBeNull = true, columnName = LONGTEXT)
    private String longText;

    @DatabaseField(canBeNull = false, columnName = URL)
    private String url;

    @DatabaseField(columnName = UPDATE_DATE)
    private Date updateDate;

    @DatabaseField(canBeNull = false, columnName = DELETEFLAG)
    private int deleteFlag;

    @DatabaseField(canBeNull = true, columnName = GROUP_NAME)
    private String groupName;

    @DatabaseField(canBeNull = false, columnName = ID_COUNTRY)
    private int idCountry;

    @DatabaseField(columnName = COUNTRY_NAME)
    private String countryName;

    @DatabaseField(columnName = ICON_TEXT)
    private String iconText;

    @DatabaseField(columnName = ICON_COLOR)
    private String iconColor;

    /**
     * Stored as an int rather than a boolean; isFavourite() is true only for the value 1, so
     * setFavourite(2) reads back as false.
     */
    @DatabaseField(canBeNull = false, columnName = IS_FAVOURITE)
    private int isFavourite;

    public int getIdSite() {
        return idSite;
    }

    public int getIdGroup() {
        return idGroup;
    }

    public String getURL() {
        return this.url;
    }

    public String getIconText() {
        return this.iconText;
    }

    public String getIconColor() {
        return this.iconColor;
    }

    public String getCountryName() {
        return countryName;
    }

    @Override
    public boolean isFavourite() {
        return this.isFavourite == 1;
    }

    public Sites() {
        //no argument constructor is required by OrmLite
    }

    /**
     * Leaves isFavourite at 0 and turns deleteFlag into 1 or 0, so passing true stores 1.
     */
    public Sites(int idSite, int idGroup, String shortText, String longText, String url, String groupName, int idCountry,
                 Date updateDate, boolean deleteFlag, String countryName, String iconText, String iconColor) {
        super();
        this.idSite = idSite;
        this.idGroup = idGroup;
        this.shortText = shortText;
        this.longText = longText;
        this.url = url;
        this.updateDate = updateDate;
        this.deleteFlag = deleteFlag ? 1 : 0;
        this.groupName = groupName;
        this.idCountry = idCountry;
        this.countryName = countryName;
        this.iconText = iconText;
        this.iconColor = iconColor;

    }

    /**
     * idSite stays 0 here, so every Sites built this way equals every other one with idSite 0;
     * idCountry, longText and updateDate also stay unset.
     */
    public Sites(int idGroup, String shortText, String url, boolean isFavourite) {
        super();
        this.idGroup = idGroup;
        this.shortText = shortText;
        this.url = url;
        this.isFavourite = isFavourite ? 1 : 0;
    }

    @Override
    public String getLongText() {

        return this.longText;
    }

    @Override
    public String getShortText() {

        return this.shortText;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    /**
     * Takes the raw int, not a boolean: pass 1 to mark a favourite and 0 to clear it.
     */
    public void setFavourite(int isFavourite) {
        this.isFavourite = isFavourite;
    }

    @Override
    public Date getUpdateDate() {
        return this.updateDate;
    }

    public void setLongText(String name) {
        this.longText = name;
    }

    public int getIdCountry() {
        return idCountry;
    }

    public void setIdCountry(int country) {
        this.idCountry = country;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setURL(String url) {
        this.url = url;
    }

    /**
     * Writes every field except updateDate and deleteFlag under the column constant names, with
     * isFavourite as 0 or 1; JSONObject.put removes a key whose value is null, so a null longText
     * or iconText leaves that key out.
     */
    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject()
                .put("idSite", idSite)
                .put("idGroup", idGroup)
                .put("idCountry", idCountry)
                .put("shortText", shortText)
                .put("longText", longText)
                .put("groupName", groupName)
                .put("URL", url)
                .put("isFavourite", isFavourite)
                .put("countryName", countryName)
                .put("iconColor", iconColor)
                .put("iconText", iconText);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Field order here must match the private Parcel constructor exactly, because a Parcel is read
     * back by position; reordering one side shifts every later value into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.idCountry);
        dest.writeInt(this.idGroup);
        dest.writeInt(this.idSite);
        dest.writeInt(this.isFavourite);
        dest.writeString(this.shortText);
        dest.writeString(this.longText);
        dest.writeString(this.url);
        dest.writeString(this.groupName);
        dest.writeString(this.countryName);
        dest.writeString(this.iconColor);
        dest.writeString(this.iconText);
    }

    /**
     * updateDate and deleteFlag are not parcelled, so a Sites rebuilt from a parcel has updateDate
     * null and deleteFlag 0.
     */
    private Sites(Parcel in) {
        this.idCountry = in.readInt();
        this.idGroup = in.readInt();
        this.idSite = in.readInt();
        this.isFavourite = in.readInt();
        this.shortText = in.readString();
        this.longText = in.readString();
        this.url = in.readString();
        this.groupName = in.readString();
        this.countryName = in.readString();
        this.iconColor = in.readString();
        this.iconText = in.readString();
    }

    /**
     * Two sites are equal when their idSite values match, whatever their other fields hold; null
     * or an object that is not a Sites is not equal. hashCode follows idSite too.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Sites && this.idSite == ((Sites) obj).idSite;
    }

    @Override
    public int hashCode() {
        return idSite;
    }

    public void setCountryName(String value) {
        this.countryName = value;
    }

    public void setIconColor(String color) {
        this.iconColor = color;
    }

    public void setIconText(String text) {
        this.iconText = text;
    }

}
