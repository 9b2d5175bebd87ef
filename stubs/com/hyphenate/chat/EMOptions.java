package com.hyphenate.chat;

/**
 * Stand-in for Hyphenate's client options; the stand-in client has none to take.
 */
public class EMOptions {
}
