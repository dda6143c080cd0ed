/*
 * Cell kinds, stored in the cache file as ordinals, so reordering the constants changes what
 * stored numbers mean.
 */
package com.lv2000.rep2excel.A.C.E;

/**
 * A cell's kind.
 */
public enum D {
	text, link, img;

	/**
	 * The int written to the cache file.
	 */
	public int A() {
		return ordinal();
	}

	/**
	 * A number outside 0..2 throws ArrayIndexOutOfBoundsException.
	 */
	public static D A(int value) {
		return values()[value];
	}
}
