/*
 * Names each Log after the calling class, read from a fresh stack trace in which index 1 is the
 * caller.
 */
package com.lv2000.rep2excel.common;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MyLoggerFactory {

	/**
	 * The Log of the class that calls this.
	 */
	public static Log getLogger() {
		return LogFactory.getLog(new Throwable().getStackTrace()[1].getClassName());
	}
}
