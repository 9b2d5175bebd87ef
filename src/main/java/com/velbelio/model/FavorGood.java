/*
 * Holds one favourited goods entry: goods and user ids, the time it was added, a nested GoodsInfo
 * with name, description and price, and the images. Ids are ints, while the price and times stay
 * as Strings.
 */
package com.velbelio.model;

import com.lib.json.annotation.JsonField;

/**
 * Not Serializable, unlike the cart models, so it cannot be passed along as a Serializable extra
 * as it stands.
 */
public class FavorGood {
    /**
     * An int that stays 0 when the key is absent, so 0 cannot be told apart from a missing id.
     */
    @JsonField("goods_id")
    private int goodsId;
    private int uid;
    @JsonField("add_time")
    private String addTime;
    @JsonField("goods_info")
    private GoodsInfo goodsInfo;
    private UserImage images;

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public GoodsInfo getGoodsInfo() {
        return goodsInfo;
    }

    public void setGoodsInfo(GoodsInfo goodsInfo) {
        this.goodsInfo = goodsInfo;
    }

    public UserImage getImages() {
        return images;
    }

    public void setImages(UserImage images) {
        this.images = images;
    }

    /**
     * A non-static inner class, so each GoodsInfo is bound to its enclosing FavorGood instance.
     */
    public class GoodsInfo {
        @JsonField("goods_name")
        private String goodsName;
        /**
         * An int flag named isOutter as mapped from is_outter; its values are not interpreted
         * here.
         */
        @JsonField("is_outter")
        private int isOutter;
        @JsonField("goods_desc")
        private String goodsDesc;
        @JsonField("shop_price")
        private String shopPrice;

        public String getGoodsName() {
            return goodsName;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public int getIsOutter() {
            return isOutter;
        }

        public void setIsOutter(int isOutter) {
            this.isOutter = isOutter;
        }

        public String getGoodsDesc() {
            return goodsDesc;
        }

        public void setGoodsDesc(String goodsDesc) {
            this.goodsDesc = goodsDesc;
        }

        public String getShopPrice() {
            return shopPrice;
        }

        public void setShopPrice(String shopPrice) {
            this.shopPrice = shopPrice;
        }
    }
}
