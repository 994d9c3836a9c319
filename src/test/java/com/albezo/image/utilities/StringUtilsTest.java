/*
 * Checks two StringUtils helpers: isNonEmpty is false for null and whitespace-only text but true
 * for padded text, and StringUtilIsListNotNullAndEmpty is false for null and an empty list and
 * true for a one-element list.
 */
package com.albezo.image.utilities;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class StringUtilsTest {

	@Test
	void whitespaceOnlyTextIsEmpty() {
		assertFalse(StringUtils.isNonEmpty(" \t "));
		assertFalse(StringUtils.isNonEmpty(null));
		assertTrue(StringUtils.isNonEmpty(" a "));
	}

	@Test
	void nullOrEmptyListIsEmpty() {
		assertFalse(StringUtils.StringUtilIsListNotNullAndEmpty(null));
		assertFalse(StringUtils.StringUtilIsListNotNullAndEmpty(new ArrayList<Object>()));
		assertTrue(StringUtils.StringUtilIsListNotNullAndEmpty(List.<Object> of("a")));
	}
}
