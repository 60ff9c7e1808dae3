package com.selratec.app.model;

import java.io.Serializable;

/**
 * A check-in result with the credit it earned.
 */
public class Sign implements Serializable {

	private Credit credit;

	public Credit getCredit() {
		return credit;
	}

	public static class Credit implements Serializable {
		private int points;

		public int getPoints() {
			return points;
		}
	}
}
