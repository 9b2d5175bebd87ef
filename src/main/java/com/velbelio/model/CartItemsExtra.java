/*
 * Holds a cart's item list together with side data for it: Boolean selection flags and wish
 * strings, each keyed by an Integer, plus a list of Integer amounts. Every getter returns the
 * stored collection itself, so a caller that changes a returned map or list changes this object's
 * state directly.
 */
package com.velbelio.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CartItemsExtra implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Both maps start out empty, so their getters return a usable map unless a setter has been
     * given null.
     */
    private HashMap<Integer, Boolean> selectArray = new HashMap<Integer, Boolean>();
    private HashMap<Integer, String> wishArray = new HashMap<Integer, String>();
    /**
     * Unlike the maps, the item list and amount list start as null and stay so until their setters
     * are called.
     */
    private List<CartItem> cartItems;
    private ArrayList<Integer> amountArrayList;


    public HashMap<Integer, Boolean> getSelectArray() {
        return selectArray;
    }

    public void setSelectArray(HashMap<Integer, Boolean> selectArray) {
        this.selectArray = selectArray;
    }

    public HashMap<Integer, String> getWishArray() {
        return wishArray;
    }

    public void setWishArray(HashMap<Integer, String> wishArray) {
        this.wishArray = wishArray;
    }

    public List<CartItem> getCartItems() {
        return cartItems;
    }

    public void setCartItems(List<CartItem> cartItems) {
        this.cartItems = cartItems;
    }

    public ArrayList<Integer> getAmountArrayList() {
        return amountArrayList;
    }

    public void setAmountArrayList(ArrayList<Integer> amountArrayList) {
        this.amountArrayList = amountArrayList;
    }
}
