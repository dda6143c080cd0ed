/*
 * Carries font and colour settings that several cells share by reference, with separate resets for
 * the font and for the colour.
 */
package com.lv2000.rep2excel.A.C;

/**
 * A format shared by cells.
 */
public class J {

	public String fontName;
	// in points, 0 for the default
	public int fontSize;
	public boolean bold;
	public boolean italic;
	public boolean underline;
	// POI indexed colour, -1 for none
	public int fontColor = -1;

	/**
	 * Drops the font settings.
	 */
	public void E() {
		// fontColor is left alone, so a format stripped of its font still colours the text; I() is
		// the separate reset for colour.
		fontName = null;
		fontSize = 0;
		bold = false;
		italic = false;
		underline = false;
	}

	/**
	 * Drops the colour.
	 */
	public void I() {
		fontColor = -1;
	}
}
