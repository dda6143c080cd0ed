/*
 * Turns a cell's format, fill, alignment, border flag and date format into a POI CellStyle. Styles
 * are cached under a string key built from all of these, and fonts under a key of the font
 * settings alone, so equal cells share one style and one font. The cached objects belong to the
 * workbook that created them, which is why one builder serves one workbook.
 */
package com.lv2000.rep2excel.A.E.A;

import com.lv2000.rep2excel.A.C.J;
import com.lv2000.rep2excel.A.C.c;
import com.lv2000.rep2excel.A.C.E.E;

import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * The style builder ĥ. Equal styles and fonts are made once and reused, as an .xls holds about
 * 4000 styles. One builder serves one workbook.
 */
public class StyleBuilder {

	private final Map<String, CellStyle> styles = new HashMap<String, CellStyle>();
	private final Map<String, Font> fonts = new HashMap<String, Font>();

	/**
	 * Gives cell the style of cellInfo: font and colour of its format, fill, alignment, thin
	 * borders when border is true, and dateFormat when not null.
	 */
	public void A(Workbook workbook, c cellInfo, Cell cell, boolean border, String dateFormat) {
		J format = cellInfo.v();
		// A null format gives the key prefix "null", shared by every cell without a format. Two
		// distinct J objects with equal settings give the same key.
		String fontKey = format == null ? null : format.fontName + "|" + format.fontSize + "|" + format.bold
				+ "|" + format.italic + "|" + format.underline + "|" + format.fontColor;
		// Every input that changes the style is in this key. A new style setting has to join it as
		// well, or cells differing only in that setting would all get the first style made.
		String key = fontKey + "|" + cellInfo.ć + "|" + cellInfo.ÿ + "|" + border + "|" + dateFormat;
		CellStyle style = styles.get(key);
		if (style == null) {
			style = workbook.createCellStyle();
			if (format != null) {
				Font font = fonts.get(fontKey);
				if (font == null) {
					font = workbook.createFont();
					if (format.fontName != null) {
						font.setFontName(format.fontName);
					}
					if (format.fontSize > 0) {
						// Zero keeps the workbook's default size.
						font.setFontHeightInPoints((short) format.fontSize);
					}
					font.setBold(format.bold);
					font.setItalic(format.italic);
					if (format.underline) {
						font.setUnderline(Font.U_SINGLE);
					}
					// -1 keeps the font's default colour.
					if (format.fontColor >= 0) {
						font.setColor((short) format.fontColor);
					}
					fonts.put(fontKey, font);
				}
				style.setFont(font);
			}
			if (cellInfo.ć >= 0) {
				style.setFillForegroundColor((short) cellInfo.ć);
				style.setFillPattern(CellStyle.SOLID_FOREGROUND);
			}
			// undefined maps to general alignment, under which Excel puts numbers right and text
			// left.
			style.setAlignment(cellInfo.ÿ == E.left ? CellStyle.ALIGN_LEFT
					: cellInfo.ÿ == E.right ? CellStyle.ALIGN_RIGHT : CellStyle.ALIGN_GENERAL);
			if (border) {
				style.setBorderLeft(CellStyle.BORDER_THIN);
				style.setBorderBottom(CellStyle.BORDER_THIN);
				style.setBorderTop(CellStyle.BORDER_THIN);
				style.setBorderRight(CellStyle.BORDER_THIN);
			}
			if (dateFormat != null) {
				// The pattern is registered through the workbook's DataFormat, which returns its
				// index. ValueConverter supplies patterns such as dd/mm/yyyy or yyyy-mm-dd.
				style.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat(dateFormat));
			}
			styles.put(key, style);
		}
		cell.setCellStyle(style);
	}
}
