package com.pelveria.bomberbotfree.util;

public class StringUtil {

	/**
	 * The number with the given count of decimals, e.g. formatNumber(2.345, 1) gives "2.3".
	 */
	public static String formatNumber(double num, int decimalPts) {
		return String.format("%." + decimalPts + "f", Double.valueOf(num));
	}
}
