/*
 * Holds the result of a login: a token, an expire id, a flag for third-party login, and the
 * Account details. toUser builds a new User from these, spreading the account fields and the token
 * over the User's setters.
 */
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

    /**
     * account must be set before this call, because its first use calls getEmail on it and a null
     * account throws NullPointerException.
     */
    public User toUser() {
        User user = new User();
        user.setEmail(account.getEmail());
        user.setExpireId(expire_id);
        user.setPlatform(account.getPlatform());
        // The same token is stored both as sig and as userToken.
        user.setSig(token);
        user.setTemplateId(account.getTemplateId());
        user.setUserToken(token);
        user.setProfile(account.getDescription());
        user.setUserId(account.getId());
        // The account's avatar value is wrapped in a new UserImage as its orig field.
        UserImage avatar = new UserImage();
        avatar.setOrig(account.getAvatar());
        user.setUserImages(avatar);
        user.setUserName(account.getUsername());
        user.setNickname(account.getNickname());
        user.setFromThirdLogin(isFromThridLogin);
        return user;
    }
}
