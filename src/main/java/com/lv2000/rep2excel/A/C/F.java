/*
 * Holds one report page: its row and column count, its cells, and the head of a linked chain of
 * bordered runs.
 */
package com.lv2000.rep2excel.A.C;

import java.util.ArrayList;

/**
 * A page of the report.
 */
public class F {

	// rows and columns
	public int D;
	public int E;
	// kept with the page through the cache file
	public int A;
	public ArrayList<c> B = new ArrayList<c>();
	private R firstRun;

	public R A() {
		return firstRun;
	}

	public void A(R run) {
		firstRun = run;
	}

	/**
	 * Lets the cells go once the page is written.
	 */
	public void B() {
		// The field becomes null rather than empty, so nothing may read the cells after this call.
		B = null;
	}
}
