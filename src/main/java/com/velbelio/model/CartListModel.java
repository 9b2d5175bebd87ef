/*
 * Holds the parsed cart list response: the cart lines, a price summary in the nested PriceInfo,
 * and red-packet tip data. All amounts stay as Strings for the caller to parse. The type only
 * carries data and computes nothing.
 */
package com.velbelio.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.lib.json.annotation.JsonField;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so every held type, namely CartGood, CartListRedTips and PriceInfo, must stay
 * Serializable, which all of them are.
 */
public class CartListModel implements Serializable {

    @JsonField("red_tips")
    private String redTips;

    @JsonField("is_show_tips")
    private String isShowTips;
    /**
     * Has no JSON mapping annotation, unlike redTips and isShowTips.
     */
    private CartListRedTips mCartListRedTips;
    /**
     * This annotation comes from fastjson, not from the JsonField library used on the other
     * fields, so the key goodsInfo only applies where fastjson reads or writes this class.
     */
    @JSONField(name = "goodsInfo")
    private List<CartGood> goodsInfoList;
    private PriceInfo priceInfo;

    public String getRedTips() {
        return redTips;
    }

    public void setRedTips(String redTips) {
        this.redTips = redTips;
    }

    public String getIsShowTips() {
        return isShowTips;
    }

    public void setIsShowTips(String isShowTips) {
        this.isShowTips = isShowTips;
    }

    public CartListRedTips getCartListRedTips() {
        return mCartListRedTips;
    }

    public void setCartListRedTips(CartListRedTips mCartListRedTips) {
        this.mCartListRedTips = mCartListRedTips;
    }

    public List<CartGood> getGoodsInfoList() {
        return goodsInfoList;
    }

    public void setGoodsInfoList(List<CartGood> goodsInfoList) {
        this.goodsInfoList = goodsInfoList;
    }

    public PriceInfo getPriceInfo() {
        return priceInfo;
    }

    public void setPriceInfo(PriceInfo priceInfo) {
        this.priceInfo = priceInfo;
    }

    /**
     * A non-static inner class, so each PriceInfo keeps a reference to its CartListModel and is
     * serialized along with it.
     */
    public class PriceInfo implements Serializable {
        /**
         * Each fee is a String taken straight from the payload; none is derived from another here,
         * so totals and savings are not cross-checked.
         */
        @JsonField("new_pay_fee")
        private String newPayFee;
        @JsonField("total_fee")
        private String totalFee;
        @JsonField("pay_fee")
        private String payFee;
        @JsonField("save_fee")
        private String saveFee;
        @JsonField("promotion_fee_full_cut")
        private String promotionFeeFullCut;
        @JsonField("promotion_fee_discount")
        private String promotionFeeDiscount;
        @JsonField("package_fee")
        private String packageFee;

        public String getNewPayFee() {
            return newPayFee;
        }

        public void setNewPayFee(String newPayFee) {
            this.newPayFee = newPayFee;
        }

        public String getTotalFee() {
            return totalFee;
        }

        public void setTotalFee(String totalFee) {
            this.totalFee = totalFee;
        }

        public String getPayFee() {
            return payFee;
        }

        public void setPayFee(String payFee) {
            this.payFee = payFee;
        }

        public String getSaveFee() {
            return saveFee;
        }

        public void setSaveFee(String saveFee) {
            this.saveFee = saveFee;
        }

        public String getPromotionFeeFullCut() {
            return promotionFeeFullCut;
        }

        public void setPromotionFeeFullCut(String promotionFeeFullCut) {
            this.promotionFeeFullCut = promotionFeeFullCut;
        }

        public String getPromotionFeeDiscount() {
            return promotionFeeDiscount;
        }

        public void setPromotionFeeDiscount(String promotionFeeDiscount) {
            this.promotionFeeDiscount = promotionFeeDiscount;
        }

        public String getPackageFee() {
            return packageFee;
        }

        public void setPackageFee(String packageFee) {
            this.packageFee = packageFee;
        }
    }
}
