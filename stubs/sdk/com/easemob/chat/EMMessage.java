package com.easemob.chat;

/**
 * Stand-in for the Easemob SDK's EMMessage.
 */
public class EMMessage {
}
