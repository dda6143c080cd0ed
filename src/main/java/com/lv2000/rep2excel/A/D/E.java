/*
 * Offers one shared checker that turns a thread interrupt into a ConversionException.
 */
package com.lv2000.rep2excel.A.D;

import com.lv2000.rep2excel.util.exception.ConversionException;

/**
 * Checks, before each page is written, that the conversion may go on.
 */
public class E {

	private static final E INSTANCE = new E();

	public static E N() {
		return INSTANCE;
	}

	/**
	 * Throws when the converting thread has been interrupted.
	 */
	public void R() throws ConversionException {
		// isInterrupted leaves the flag set after the throw; CTest clears it afterwards with
		// Thread.interrupted().
		if (Thread.currentThread().isInterrupted()) {
			throw new ConversionException("The conversion was interrupted");
		}
	}
}
