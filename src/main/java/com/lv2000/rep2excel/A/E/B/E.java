/*
 * Holds an int in a volatile field, so a logging thread sees each write. A read followed by a
 * write is two separate steps.
 */
package com.lv2000.rep2excel.A.E.B;

/**
 * An int shared with a logging thread.
 */
public class E {

	private volatile int value;

	public E(int value) {
		this.value = value;
	}

	public int A() {
		return value;
	}

	public void A(int value) {
		this.value = value;
	}
}
