/*
 * Holds a paged list reply: an item count, a has-more flag, and the items left unparsed as a
 * String for the caller to decode.
 */
package com.velbelio.model;

import com.lib.json.annotation.JsonField;

public class CommonResponse {
    @JsonField("num_items")
    int numItems;
    @JsonField("has_more")
    boolean hasMore;
    /**
     * Kept as raw text, so callers have to parse it into their own element type.
     */
    String items;

    public int getNumItems() {
        return numItems;
    }

    public void setNumItems(int numItems) {
        this.numItems = numItems;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public String getItems() {
        return items;
    }

    public void setItems(String items) {
        this.items = items;
    }
}
