/*
 * Fills in SearchResultFragment's two hooks: this endpoint path, and an orderby of "0" as the only
 * added parameter.
 */
package com.velbelio.fragment;

import java.util.Map;

/**
 * The best-selling goods of the shop (goods/firFunction with no type, ordered by sales).
 */
public class HotGoodsFragment extends SearchResultFragment {

    @Override
    protected String getUrl() {
        return "goods/firFunction";
    }

    @Override
    protected void putParams(Map<String, String> params) {
        params.put("orderby", "0");
    }
}
