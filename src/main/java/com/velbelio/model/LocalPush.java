/*
 * A scheduled local push record stored through ORMLite. Each annotated public field becomes a
 * column.
 */
package com.velbelio.model;

import com.j256.ormlite.field.DatabaseField;

public class LocalPush {
    /**
     * The PTYPE constants give the ptype values 7 and 9 through 14, and no others are defined
     * here.
     */
    public static final int PTYPE_SHOP_PAGE = 10;
    public static final int PTYPE_TOPIC = 7;
    public static final int PTYPE_WEBPAGE = 9;
    public static final int PTYPE_SHOPGOOD = 11;
    public static final int PTYPE_STAR_USER = 12;
    public static final int PTYPE_BRAND_PAGE = 13;
    public static final int PTYPE_SHOP_CATEGORY = 14;
    /**
     * generatedId lets the database assign the id on insert.
     */
    @DatabaseField(generatedId = true) public int id;
    @DatabaseField public String alert;
    @DatabaseField public String title;
    @DatabaseField public String url;
    @DatabaseField public String useId;
    @DatabaseField public String cid;

    @DatabaseField public int ptype;
    @DatabaseField public long schemeTime;
    @DatabaseField public int show;
}
