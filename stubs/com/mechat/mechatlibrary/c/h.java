package com.mechat.mechatlibrary.c;

/**
 * MeChat's user-info callback (obfuscated names): a() success, a(String) failure.
 */
public interface h {

    void a();

    void a(String message);
}
