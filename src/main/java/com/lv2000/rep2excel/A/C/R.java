package com.lv2000.rep2excel.A.C;

/**
 * A run: a rectangle of the page drawn with borders. Runs are chained through A().
 */
public class R {

	// left column, top row, width in columns, height in rows
	public int C;
	public int D;
	public int E;
	public int A;
	private R next;

	public R A() {
		return next;
	}

	public void A(R run) {
		next = run;
	}
}
