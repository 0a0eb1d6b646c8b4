/*
 * Groups maps one row of the ORMLite table groups, keyed by idGroup and holding its country id,
 * texts, description, update date and a delete flag. The string constants are the column names
 * used in the annotations, so queries can refer to columns by them. ORMLite fills rows through the
 * empty constructor and the private fields, while the full constructor builds a new group. Groups
 * is never a favourite.
 */
package com.ralnelor.market.diarios.core.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "groups")
public class Groups implements IEntity, Serializable {
    public final static String SHORTTEXT = "shortText";
    public final static String LONGTEXT = "longText";
    public final static String DESCRIPTION = "description";
    public final static String UPDATE_DATE = "updateDate";
    public final static String DELETEFLAG = "deleteFlag";
    public final static String ID_COUNTRY = "idCountry";
    public final static String ID_GROUP = "idGroup";
    private static final long serialVersionUID = -6582623980712135028L;

    @DatabaseField(id = true, columnName = ID_GROUP)
    private int idGroup;

    @DatabaseField(columnName = ID_COUNTRY)
    private int idCountry;

    @DatabaseField(columnName = SHORTTEXT)
    private String shortText;
    @DatabaseField(columnName = LONGTEXT)
    private String longText;

    /**
     * canBeNull is false, so ORMLite declares the column NOT NULL and a group with a null
     * description cannot be stored.
     */
    @DatabaseField(canBeNull = false, columnName = DESCRIPTION)
    private String description;

    @DatabaseField(columnName = UPDATE_DATE)
    private Date updateDate;

    @DatabaseField(canBeNull = false, columnName = DELETEFLAG)
    private int deleteFlag;

    public String getDescription() {
        return description;
    }

    public int getDeleteflag() {
        return deleteFlag;
    }

    public Groups() {
        //no argument constructor is required by OrmLite
    }

    public Groups(int idGroup, int idCountry, String shortText, String longText, String description, Date updateDate, boolean deleteFlag) {
        super();
        this.idGroup = idGroup;
        this.idCountry = idCountry;
        this.shortText = shortText;
        this.longText = longText;
        this.description = description;
        this.updateDate = updateDate;
        // The boolean is stored as 1 or 0, so getDeleteflag returns 1 for a group built with
        // deleteFlag true.
        this.deleteFlag = deleteFlag ? 1 : 0;
    }

    @Override
    public String getLongText() {

        return this.longText;
    }

    @Override
    public String getShortText() {

        return this.shortText;
    }

    public int getIdGroup() {
        return idGroup;
    }

    public int getIdCountry() {
        return idCountry;
    }

    @Override
    public boolean isFavourite() {

        return false;
    }

    @Override
    public Date getUpdateDate() {
        return this.updateDate;
    }

    @Override
    public String toString() {
        // Returns null when shortText was never set.
        return shortText;
    }
}
