/*
 * Maps deep-link URI paths to the activity classes the permission screen starts for them. A path
 * missing from the map is ignored by the router. The map is built once in an initializer block.
 */
package com.velbelio.easypermissions;

import com.velbelio.activity.LoadingActivity;
import com.velbelio.activity.MainActivity;
import com.velbelio.activity.ShopNewGoodDetailActivity;
import com.velbelio.activity.TopicWebPageActivity;

import java.util.HashMap;

public class RouteTable {
    public static final HashMap<String, Class> routes = new HashMap<String, Class>() {
        {
            put("/splash", LoadingActivity.class);
            put("/goodsList", MainActivity.class);
            put("/topic", TopicWebPageActivity.class);
            put("/goodsDetail", ShopNewGoodDetailActivity.class);
        }
    };
}
