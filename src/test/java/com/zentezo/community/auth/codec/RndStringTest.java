/*
 * Checks RndString.next: eight alphanumerics by default, exactly the requested count, and an empty
 * string for zero.
 */
package com.zentezo.community.auth.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RndStringTest {

	@Test
	public void nextGivesAlphanumerics() {
		assertTrue(RndString.next().matches("[0-9a-zA-Z]{8}"));
		// 足够长，使62个字符都会出现，空位（'\0'）会被发现
		assertTrue(RndString.next(2000).matches("[0-9a-zA-Z]{2000}"));
		assertEquals("", RndString.next(0));
	}
}
