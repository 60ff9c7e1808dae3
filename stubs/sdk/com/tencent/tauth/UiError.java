package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's UiError (the stand-in never reports one).
 */
public class UiError {

    public String errorMessage;
}
