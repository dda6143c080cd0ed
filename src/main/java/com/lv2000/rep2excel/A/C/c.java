/*
 * Describes one page cell: position, span, kind, alignment, fill, image size, and the text, border
 * and shared J format behind accessors. ValueConverter.A writes its result into the public
 * converted, dateFormat and value fields. The getters x, y and ¢ read those same fields, so both
 * routes see one state.
 */
package com.lv2000.rep2excel.A.C;

import com.lv2000.rep2excel.A.C.E.D;
import com.lv2000.rep2excel.A.C.E.E;

/**
 * A cell of a page.
 */
public class c {

	// row and column on the page
	public int ă;
	public int Ă;
	// rows and columns it spans
	public int Ā = 1;
	public int Ĉ = 1;
	public D ĉ = D.text;
	public E ÿ = E.undefined;
	// fill colour as a POI indexed colour, -1 for none
	public int ć = -1;
	// image width and height, 0 for natural size
	public int imageWidth;
	public int imageHeight;
	// the result of a value conversion: converted or not, its Excel date format, the value
	public boolean converted;
	public String dateFormat;
	/**
	 * After ValueConverter.A this is a BigDecimal, a Date, or the text itself.
	 */
	public Object value;

	// for an image, its path or URL
	private String text;
	private boolean border;
	private J format;

	public String s() {
		return text;
	}

	public void F(String text) {
		this.text = text;
	}

	public boolean t() {
		return border;
	}

	public void C(boolean border) {
		this.border = border;
	}

	public J v() {
		return format;
	}

	public void C(J format) {
		this.format = format;
	}

	public int u() {
		return imageWidth;
	}

	public int w() {
		return imageHeight;
	}

	public boolean x() {
		return converted;
	}

	public String y() {
		return dateFormat;
	}

	public Object ¢() {
		return value;
	}
}
