/*
 * A checked exception that stops a conversion and carries only a message.
 */
package com.lv2000.rep2excel.util.exception;

public class ConversionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConversionException(String message) {
		super(message);
	}
}
