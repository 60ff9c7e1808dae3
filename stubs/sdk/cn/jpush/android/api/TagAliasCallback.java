package cn.jpush.android.api;

/**
 * Stand-in for the JPush SDK's TagAliasCallback (the code only passes null).
 */
public interface TagAliasCallback {
}
