/*
 * Carries the red-packet tip shown with the cart: its text, amount, bonus and packet ids and the
 * access quota. All values stay as Strings, and the class only holds them.
 */
package com.velbelio.model;

import com.lib.json.annotation.JsonField;

import java.io.Serializable;

/**
 * Serializable because CartListModel, which is Serializable, holds an instance.
 */
public class CartListRedTips implements Serializable {
    @JsonField("access_quotas")
    private String accessQuotas;

    @JsonField("bonus_id")
    private String bonusId;

    @JsonField("content")
    private String content;

    @JsonField("red_money")
    private String redMoney;

    @JsonField("red_id_one")
    private String redIdOne;
    private String name;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBonusId() {
        return bonusId;
    }

    public void setBonusId(String bonusId) {
        this.bonusId = bonusId;
    }

    public String getRedIdOne() {
        return redIdOne;
    }

    public void setRedIdOne(String redIdOne) {
        this.redIdOne = redIdOne;
    }

    public String getRedMoney() {
        return redMoney;
    }

    public void setRedMoney(String redMoney) {
        this.redMoney = redMoney;
    }

    public String getAccessQuotas() {
        return accessQuotas;
    }

    public void setAccessQuotas(String accessQuotas) {
        this.accessQuotas = accessQuotas;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
