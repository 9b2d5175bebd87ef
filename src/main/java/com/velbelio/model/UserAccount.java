package com.velbelio.model;

import java.io.Serializable;

public class UserAccount implements Serializable {
    private static final long serialVersionUID = 1L;

    private long expire_id;
    private boolean isFromThridLogin;
    private String token;

    private Account account;

    public boolean isFromThridLogin() {
        return isFromThridLogin;
    }

    public void setIsFromThridLogin(boolean isFromThridLogin) {
        this.isFromThridLogin = isFromThridLogin;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpire_id() {
        return expire_id;
    }

    public void setExpire_id(long expire_id) {
        this.expire_id = expire_id;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public User toUser() {
        User user = new User();
        user.setEmail(account.getEmail());
        user.setExpire_id(expire_id);
        user.setPlatform(account.getPlatform());
        user.setSig(token);
        user.setTemplate_id(account.getTemplate_id());
        user.setToken(token);
        user.setUser_desc(account.getDescription());
        user.setUser_id(account.getId());
        user.setUser_image(account.getAvatar());
        user.setUser_name(account.getUsername());
        user.setUser_nick(account.getNickname());
        user.setIsFromThirdLogin(isFromThridLogin);
        return user;
    }
}
