/*
 * Gathers the settings a caller fills in before handing over pages, plus helpers for the writer: a
 * test of whether a cell lies inside a page's chain of runs, a lazily made temporary cache file
 * for spilled pages, progress logging, and shared ValueConverter, StyleBuilder and MemoryWatch
 * instances. Pages arrive in batches through B(int, ArrayList), and o() is called after the last
 * batch. ĩ starts at half of Integer.MAX_VALUE, so adding any page's row count to it stays
 * positive and far above Ĭ.
 */
package com.lv2000.rep2excel.A.E.A;

import com.lv2000.rep2excel.A.C.F;
import com.lv2000.rep2excel.A.C.R;
import com.lv2000.rep2excel.A.C.c;
import com.lv2000.rep2excel.common.MyLoggerFactory;
import com.lv2000.rep2excel.util.exception.ConversionException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;

/**
 * Base of the workbook writer: the settings a caller sets before handing pages, and the services
 * that C uses while it writes them.
 */
public abstract class D {

	private static Log LOG = MyLoggerFactory.getLogger();

	// pages in the report
	public int Ĩ;
	// rows a sheet may take
	public int Ĭ = 65536;
	// number of the next sheet
	public int ħ;
	// rows used on the current sheet; starts past any limit so that the first page opens Sheet1
	public int ĩ = Integer.MAX_VALUE / 2;
	// convert numbers and dates in text cells
	public boolean D_3;
	// day first when the pages give no hint of the date order
	public boolean Ä;
	// draw images
	public boolean Ã = true;
	// image download timeout in milliseconds
	public int Ġ;
	// keep the report's fonts, and its colours
	public boolean È = true;
	public boolean W = true;
	// decides whether borders come from the cell (HTML) or from the page's runs (HTMLCSS)
	public com.lv2000.rep2excel.A.C.E.C ğ;
	// a "Page n" comment on each page when there are several
	public boolean É;
	// column auto-size: "yes", "no", or else automatic
	public String Ê;
	// left to right; false makes the sheets right to left
	public boolean P = true;
	// the folder that relative image paths are read from
	public String imageFolder;
	// the folder that downloaded images are saved in, or null to keep them in memory
	public String downloadFolder;

	// holds the last conversion's result
	public c Ī = new c();
	// the value converter, the style builder and the memory watch that C uses
	public ValueConverter ġ = new ValueConverter();
	public StyleBuilder ĥ = new StyleBuilder();
	public MemoryWatch ī = new MemoryWatch();

	private File cacheFile;

	public String q() {
		return imageFolder;
	}

	public String A() {
		return downloadFolder;
	}

	/**
	 * True when the cell lies inside one of the runs that start at runs.
	 */
	public boolean A(int row, int col, R runs) {
		// Runs are half-open. A run with C 0, D 0, E 2 and A 2 covers rows and columns 0 and 1, so
		// cell (1,1) is inside and (2,2) is not. A null chain gives false.
		for (R run = runs; run != null; run = run.A()) {
			if (row >= run.D && row < run.D + run.A && col >= run.C && col < run.C + run.E) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The path of the cache file that pages are spilled to, made when create is true; null when
	 * nothing was spilled.
	 */
	public String B(boolean create) throws IOException {
		// The file is made only once, and later calls return the same path until p() clears it.
		// B(false) before any spill returns null.
		if (cacheFile == null && create) {
			// Created in the default temporary folder.
			cacheFile = File.createTempFile("rep2excel", ".cache");
		}
		return cacheFile == null ? null : cacheFile.getPath();
	}

	/**
	 * Called once the workbook is complete: deletes the cache file.
	 */
	public void p() {
		if (cacheFile != null) {
			// delete's result is not checked. The field is cleared either way, so a later B(true)
			// makes a fresh file.
			cacheFile.delete();
			cacheFile = null;
		}
	}

	public c r() {
		return new c();
	}

	/**
	 * The export's progress: 9000 + tenths of a percent while pages are written; -1 only says that
	 * work goes on.
	 */
	public void C(int progress) {
		// Under the scheme above, 9500 would mean 9000 plus 500 tenths, so half the pages written.
		if (progress < 0) {
			LOG.debug("Working");
		} else {
			LOG.info("Progress: " + progress);
		}
	}

	/**
	 * Example casts its result to a Workbook.
	 */
	public abstract Object o() throws IOException, ConversionException;

	/**
	 * outerIndex is the report index of the batch's first page: Example passes 0 for pages 0 and
	 * 1, then 2 for page 2.
	 */
	public abstract void B(int outerIndex, ArrayList<F> results) throws IOException;
}
