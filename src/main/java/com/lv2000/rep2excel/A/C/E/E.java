/*
 * Cell alignments, stored by ordinal, so the constants' order has to stay fixed for stored numbers
 * to read back.
 */
package com.lv2000.rep2excel.A.C.E;

/**
 * A cell's alignment.
 */
public enum E {
	undefined, left, right;

	/**
	 * The int written to the cache file.
	 */
	public int A() {
		return ordinal();
	}

	/**
	 * A number outside 0..2 throws ArrayIndexOutOfBoundsException.
	 */
	public static E A(int value) {
		return values()[value];
	}
}
