/*
 * Maps an older set of row and data calls onto ItemListAdapter: the row call forwards to the
 * subclass's getView, and the data calls are thin aliases for clearing, adding and reading items.
 */
package com.velbelio.adapter;

import android.view.View;

import java.util.List;

/**
 * ItemListAdapter with the data calls of the older screens; subclasses bind a row in
 * getView(position, item, convertView).
 */
public abstract class BaseListAdapter<T> extends ItemListAdapter<T> {

    public abstract View getView(int position, T item, View convertView);

    @Override
    public View getItemView(int position, T item, View convertView) {
        return getView(position, item, convertView);
    }

    public void setData(List<T> data) {
        // Replaces rather than appends: the old items are cleared before the new list is added.
        clearItems();
        addItems(data);
    }

    public void addData(List<T> data) {
        addItems(data);
    }

    public List<T> getData() {
        return getItems();
    }

    public void clearData() {
        clearItems();
    }

    public void clear() {
        clearItems();
    }
}
