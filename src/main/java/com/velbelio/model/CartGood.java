/*
 * Holds one shopping-cart line as parsed from JSON, plus two static helpers that turn a list of
 * such lines into request JSON. Each helper walks the list in order, copies a few fields of each
 * CartGood into a small parameter object, fills in defaults for blank values, and serializes the
 * whole list with JsonUtil. CartPriceParam carries five fields and is used by
 * getCartPriceOfflineString. CartMergeParam carries the same five plus a pay note and is used by
 * getMergeCartOfflineString. Promotion is a nested value read from the cart payload. No state is
 * shared between calls; each helper builds fresh objects.
 */
package com.velbelio.model;

import android.text.TextUtils;

import com.lib.json.JsonUtil;
import com.lib.json.annotation.JsonField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Every value, including prices, counts and flags, is kept as a String exactly as received, so
 * callers must parse numbers and compare flag values themselves. The class is Serializable, so the
 * nested Promotion it holds must be Serializable too, and it is.
 */
public class CartGood implements Serializable {
    private String amount;

    private String attribute;

    @JsonField("brand_id")
    private String brandId;

    @JsonField("brand_name")
    private String brandName;

    @JsonField("cart_id")
    private String cartId;

    @JsonField("goods_id")
    private String goodsId;

    @JsonField("goods_img_icon")
    private String goodsImgIcon;

    @JsonField("goods_name")
    private String goodsName;

    @JsonField("goods_sku_sn")
    private String goodsSkuSn;

    /**
     * Stock is a String and is not checked against amount anywhere in this class.
     */
    @JsonField("goods_stock")
    private String goodsStock;

    /**
     * Its value is forwarded unchanged as is_check by both offline helpers.
     */
    @JsonField("is_check")
    private String isCheck;

    @JsonField("is_delete")
    private String isDelete;

    @JsonField("is_furniture")
    private String isFurniture;

    @JsonField("is_gift")
    private String isGift;

    @JsonField("pack_fee")
    private String packFee;

    @JsonField("pack_fee_one")
    private String packFeeOne;

    /**
     * May be null or empty in parsed data; both helpers send "0" in that case.
     */
    @JsonField("pack_num")
    private String packNum;

    @JsonField("pay_note")
    private String payNote;

    /**
     * Null whenever the payload has no promotion object; getPromotion then returns null.
     */
    private Promotion promotion;

    @JsonField("shop_price")
    private String shopPrice;

    @JsonField("wrapper_id")
    private String wrapperId;

    public String getGoodsSkuSn() {
        return goodsSkuSn;
    }

    public void setGoodsSkuSn(String goodsSkuSn) {
        this.goodsSkuSn = goodsSkuSn;
    }

    public Promotion getPromotion() {
        return promotion;
    }

    public void setPromotion(Promotion promotion) {
        this.promotion = promotion;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(String isCheck) {
        this.isCheck = isCheck;
    }

    public String getPayNote() {
        return payNote;
    }

    public void setPayNote(String payNote) {
        this.payNote = payNote;
    }

    public String getPackFee() {
        return packFee;
    }

    public void setPackFee(String packFee) {
        this.packFee = packFee;
    }

    public String getPackNum() {
        return packNum;
    }

    public void setPackNum(String packNum) {
        this.packNum = packNum;
    }

    public String getPackFeeOne() {
        return packFeeOne;
    }

    public void setPackFeeOne(String packFeeOne) {
        this.packFeeOne = packFeeOne;
    }

    public String getWrapperId() {
        return wrapperId;
    }

    public void setWrapperId(String wrapperId) {
        this.wrapperId = wrapperId;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getShopPrice() {
        return shopPrice;
    }

    public void setShopPrice(String shopPrice) {
        this.shopPrice = shopPrice;
    }

    public String getGoodsImgIcon() {
        return goodsImgIcon;
    }

    public void setGoodsImgIcon(String goodsImgIcon) {
        this.goodsImgIcon = goodsImgIcon;
    }

    public String getGoodsStock() {
        return goodsStock;
    }

    public void setGoodsStock(String goodsStock) {
        this.goodsStock = goodsStock;
    }

    public String getIsGift() {
        return isGift;
    }

    public void setIsGift(String isGift) {
        this.isGift = isGift;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getIsFurniture() {
        return isFurniture;
    }

    public void setIsFurniture(String isFurniture) {
        this.isFurniture = isFurniture;
    }

    /**
     * Builds the price-request body: one CartPriceParam per good, in list order, copying goods id,
     * SKU, amount, pack count and check flag. An empty list yields a serialized empty list, and a
     * null list throws NullPointerException in the for-each. Amount and check flag are copied as
     * they are, so a null there reaches JsonUtil as null.
     */
    public static String getCartPriceOfflineString(List<CartGood> goods) {
        List<CartPriceParam> mergeParams = new ArrayList<>();
        for (CartGood good : goods) {
            CartPriceParam cartParam = new CartPriceParam();
            cartParam.setAmount(good.getAmount());
            cartParam.setGoods_id(good.getGoodsId());
            cartParam.setGoods_sku_sn(good.getGoodsSkuSn());
            // TextUtils.isEmpty is true for both null and "", so a good with packNum null or "" is
            // sent with pack_num "0", while "2" passes through as "2".
            cartParam.setPack_num(TextUtils.isEmpty(good.getPackNum()) ? "0" : good.getPackNum());
            cartParam.setIs_check(good.getIsCheck());
            mergeParams.add(cartParam);
        }
        return JsonUtil.toJson(mergeParams);
    }

    /**
     * Same walk as getCartPriceOfflineString but builds CartMergeParam, which adds pay_note; the
     * two methods must be kept in step when a shared field changes.
     */
    public static String getMergeCartOfflineString(List<CartGood> goods) {
        List<CartMergeParam> mergeParams = new ArrayList<>();
        for (CartGood good : goods) {
            CartMergeParam cartParam = new CartMergeParam();
            cartParam.setAmount(good.getAmount());
            cartParam.setGoods_id(good.getGoodsId());
            cartParam.setGoods_sku_sn(good.getGoodsSkuSn());
            cartParam.setPack_num(TextUtils.isEmpty(good.getPackNum()) ? "0" : good.getPackNum());
            cartParam.setIs_check(good.getIsCheck());
            // A null pay note becomes "", so pay_note is always a non-null string in the output,
            // while pack_num gets "0" by the same check.
            cartParam.setPay_note(TextUtils.isEmpty(good.getPayNote()) ? "" : good.getPayNote());
            mergeParams.add(cartParam);
        }
        return JsonUtil.toJson(mergeParams);
    }

    /**
     * Being a non-static inner class, each Promotion holds a hidden reference to a CartGood, so it
     * can only be created through an enclosing instance, and serializing it also serializes that
     * CartGood.
     */
    public class Promotion implements Serializable {
        @JsonField("discount_price")
        private String discountPrice;

        @JsonField("promotion_imgurl")
        private String promotionImgurl;

        public String getDiscountPrice() {
            return discountPrice;
        }

        public void setDiscountPrice(String discountPrice) {
            this.discountPrice = discountPrice;
        }

        public String getPromotionImgurl() {
            return promotionImgurl;
        }

        public void setPromotionImgurl(String promotionImgurl) {
            this.promotionImgurl = promotionImgurl;
        }

    }

    public static class CartPriceParam implements Serializable {
        String goods_id;
        String goods_sku_sn;
        String amount;
        String pack_num;
        String is_check;

        public String getGoods_id() {
            return goods_id;
        }

        public void setGoods_id(String goods_id) {
            this.goods_id = goods_id;
        }

        public String getGoods_sku_sn() {
            return goods_sku_sn;
        }

        public void setGoods_sku_sn(String goods_sku_sn) {
            this.goods_sku_sn = goods_sku_sn;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getPack_num() {
            return pack_num;
        }

        public void setPack_num(String pack_num) {
            this.pack_num = pack_num;
        }

        public String getIs_check() {
            return is_check;
        }

        public void setIs_check(String is_check) {
            this.is_check = is_check;
        }
    }
    /**
     * Matches CartPriceParam field for field and adds pay_note; the two classes share no
     * supertype, so a new shared field has to be added to both.
     */
    public static class CartMergeParam implements Serializable {
        String goods_id;
        String goods_sku_sn;
        String amount;
        String pack_num;
        String is_check;
        String pay_note;

        public String getGoods_id() {
            return goods_id;
        }

        public void setGoods_id(String goods_id) {
            this.goods_id = goods_id;
        }

        public String getGoods_sku_sn() {
            return goods_sku_sn;
        }

        public void setGoods_sku_sn(String goods_sku_sn) {
            this.goods_sku_sn = goods_sku_sn;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getPack_num() {
            return pack_num;
        }

        public void setPack_num(String pack_num) {
            this.pack_num = pack_num;
        }

        public String getIs_check() {
            return is_check;
        }

        public void setIs_check(String is_check) {
            this.is_check = is_check;
        }

        public String getPay_note() {
            return pay_note;
        }

        public void setPay_note(String pay_note) {
            this.pay_note = pay_note;
        }
    }
}
