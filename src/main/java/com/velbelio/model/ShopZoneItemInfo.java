/*
 * One hand-built row of a zone list, whose type holds one of the three TYPE_ constants below.
 */
package com.velbelio.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//魅商City,专区列表实体
public class ShopZoneItemInfo implements Serializable {
    public static final int TYPE_GOOD_PAIR = 0;
    public static final int TYPE_BANNER = 1;
    public static final int TYPE_TAIL =2;

    /**
     * Starts as an empty ArrayList so goods can be added without a null check, while listId starts
     * at -1 until a list id is assigned.
     */
    public List<ShopGood> list = new ArrayList<>();
    public String bannerUrl;
    public int listId = -1;
    public int type;
    public boolean isTail = false;
}
