package com.kepler.jd.sdk.bean;

/**
 * Stand-in for the JD Kepler SDK's KeplerAttachParameter.
 */
public class KeplerAttachParameter {
}
