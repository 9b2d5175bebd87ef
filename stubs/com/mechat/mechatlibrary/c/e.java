package com.mechat.mechatlibrary.c;

/**
 * MeChat's initialisation callback (obfuscated names): a(String) success, b(String) failure.
 */
public interface e {

    void a(String message);

    void b(String message);
}
