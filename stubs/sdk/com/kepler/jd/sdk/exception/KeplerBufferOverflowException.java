package com.kepler.jd.sdk.exception;

/**
 * Stand-in for the JD Kepler SDK's KeplerBufferOverflowException.
 */
public class KeplerBufferOverflowException extends Exception {
}
