/*
 * Builds rich text and picture anchors of the POI classes that match the workbook kind chosen at
 * construction, so callers can work with the shared ss.usermodel interfaces only.
 */
package com.lv2000.rep2excel.A.E.A;

import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

/**
 * Makes the POI objects of the workbook kind: .xlsx when bExcel2007, else .xls.
 */
public class B {

	private final boolean excel2007;

	/**
	 * Use the same flag as the workbook being written, since each kind's cells and drawings take
	 * their own rich text and anchor classes.
	 */
	public B(boolean bExcel2007) {
		excel2007 = bExcel2007;
	}

	public RichTextString A(String text) {
		return excel2007 ? new XSSFRichTextString(text) : new HSSFRichTextString(text);
	}

	/**
	 * The columns are short because HSSFClientAnchor takes them as short; the XSSF constructor
	 * widens them to int.
	 */
	public ClientAnchor A(int dx1, int dy1, int dx2, int dy2, short col1, int row1, short col2, int row2) {
		if (excel2007) {
			return new XSSFClientAnchor(dx1, dy1, dx2, dy2, col1, row1, col2, row2);
		}
		return new HSSFClientAnchor(dx1, dy1, dx2, dy2, col1, row1, col2, row2);
	}
}
