/*
 * Empty subclass of the JPush SDK message receiver that adds no behaviour of its own.
 */
package com.velbelio.receiver;

public class JGPushMReceiver extends cn.jpush.android.service.JPushMessageReceiver{
}
