/*
 * Checks heap use through Runtime: D() requests a collection when free room runs low, and B() logs
 * the kilobytes in use.
 */
package com.lv2000.rep2excel.A.E.A;

import com.lv2000.rep2excel.common.MyLoggerFactory;

import org.apache.commons.logging.Log;

/**
 * The type of D's ī: watches the memory that the pages take while a report is written.
 */
public class MemoryWatch {

	private static Log LOG = MyLoggerFactory.getLogger();

	/**
	 * Called once pages have left memory: asks for a collection when less than a quarter of the
	 * heap is free.
	 */
	public void D() {
		Runtime runtime = Runtime.getRuntime();
		long used = runtime.totalMemory() - runtime.freeMemory();
		// Free room counts growth still allowed up to maxMemory. For example, with maxMemory at
		// 1024 MB and 800 MB used, the 224 MB left is under the 256 MB quarter, so System.gc() is
		// requested, which the JVM may ignore.
		if (runtime.maxMemory() - used < runtime.maxMemory() / 4) {
			System.gc();
		}
	}

	/**
	 * Called when the last batch stays in memory: logs the heap in use.
	 */
	public void B() {
		Runtime runtime = Runtime.getRuntime();
		LOG.info("Heap in use: " + (runtime.totalMemory() - runtime.freeMemory()) / 1024 + " KB");
	}
}
