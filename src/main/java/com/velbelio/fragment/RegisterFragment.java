/*
 * The purpose travels to showPhoneVerify, and the password page takes its account-creating branch
 * when use is register.
 */
package com.velbelio.fragment;

/**
 * Register page: the phone step of PhoneForgetFragment with the SMS code for "register".
 */
public class RegisterFragment extends PhoneForgetFragment {

    @Override
    protected String getUse() {
        return "register";
    }
}
