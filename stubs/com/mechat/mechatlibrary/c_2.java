package com.mechat.mechatlibrary;

/**
 * Stand-in for MeChat's chat fragment (obfuscated name); with no service it shows nothing.
 */
public class c_2 {
}
