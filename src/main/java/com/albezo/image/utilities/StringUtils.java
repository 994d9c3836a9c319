/*
 * Null-safe checks for a string with non-whitespace content and for a list with at least one
 * element.
 */
package com.albezo.image.utilities;

import java.util.List;

public class StringUtils {

	public static boolean isNonEmpty(String raw) {
		return raw != null && !raw.trim().isEmpty();
	}

	public static boolean StringUtilIsListNotNullAndEmpty(
			List<Object> objectsList) {
		return (objectsList != null && objectsList.size() != 0);
	}
}
