/*
 * Base for the list adapters in this package. It owns an in-memory list, answers count, item and
 * id from that list, and passes each getView call to the subclass's getItemView. The replaceOnAdd
 * flag lets the next add swap in a fresh page of data in one step.
 */
package com.velbelio.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemListAdapter<T> extends BaseAdapter {
    private List<T> items = new ArrayList<T>();
    /**
     * When true, the next addItem or addItems call with non-null input clears the list first and
     * then resets the flag, so only one add replaces the contents.
     */
    boolean replaceOnAdd = false;

    public List<T> getItems() {
        return items;
    }

    public void addItem(T item) {
        if (item != null) {
            if (replaceOnAdd) {
                items.clear();
                replaceOnAdd = false;
            }

            items.add(item);
        }
    }

    /**
     * The parameter shadows the field, which is why the stored list is reached through this.items.
     * Null input is ignored and leaves the flag set.
     */
    public void addItems(List<T> items) {
        if (items != null) {
            if (replaceOnAdd) {
                this.items.clear();
                replaceOnAdd = false;
            }

            this.items.addAll(items);
        }
    }

    /**
     * Puts the new items at the front, keeping their order. This call ignores replaceOnAdd, so the
     * flag stays pending.
     */
    public void prependItems(List<T> items) {
        if (items != null) {
            this.items.addAll(0, items);
        }
    }

    public boolean isReplaceOnAdd() {
        return replaceOnAdd;
    }

    public void markReplaceOnAdd() {
        replaceOnAdd = true;
    }

    public void setReplaceOnAdd(boolean replaceOnAdd) {
        this.replaceOnAdd = replaceOnAdd;
    }

    public void clearItems() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids are not stable when items are prepended or cleared.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return getItemView(i, items.get(i), view);
    }

    public abstract View getItemView(int i, T item, View view);
}
