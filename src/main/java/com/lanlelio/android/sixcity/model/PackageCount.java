/*
 * Wraps a single package count as Serializable state; it defaults to 0 until setPackageCount is
 * called.
 */
package com.lanlelio.android.sixcity.model;

import java.io.Serializable;

public class PackageCount implements Serializable
{
   private int PackageCount;

public int getPackageCount() {
	return PackageCount;
}

public void setPackageCount(int packageCount) {
	PackageCount = packageCount;
}
   
   
}
