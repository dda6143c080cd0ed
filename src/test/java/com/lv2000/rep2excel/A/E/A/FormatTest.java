/*
 * Tests that cell formats, fills, alignments, borders from cells or runs, and merged spans reach
 * the written sheets, including runs that pass through the cache file.
 */
package com.lv2000.rep2excel.A.E.A;

import static com.lv2000.rep2excel.A.E.A.Reports.cell;
import static com.lv2000.rep2excel.A.E.A.Reports.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lv2000.rep2excel.A.C.F;
import com.lv2000.rep2excel.A.C.J;
import com.lv2000.rep2excel.A.C.R;
import com.lv2000.rep2excel.A.C.c;
import com.lv2000.rep2excel.A.C.E.E;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.junit.Test;

public class FormatTest {

	private static final short RED = IndexedColors.RED.getIndex();
	private static final short YELLOW = IndexedColors.YELLOW.getIndex();

	/**
	 * One J is shared by three cells with the same fill and alignment. keepFonts and keepColours
	 * go to È and W.
	 */
	private static Workbook formatted(boolean keepFonts, boolean keepColours) throws Exception {
		J format = new J();
		format.fontName = "Courier New";
		format.fontSize = 14;
		format.bold = true;
		format.italic = true;
		format.underline = true;
		format.fontColor = RED;
		F report = page(1, 3, cell(0, 0, "a"), cell(0, 1, "b"), cell(0, 2, "c"));
		for (c cell : report.B) {
			cell.C(format);
			cell.ć = YELLOW;
			cell.ÿ = E.right;
		}
		C writer = new C(false, false);
		writer.È = keepFonts;
		writer.W = keepColours;
		return Reports.write(writer, report);
	}

	/**
	 * Checks only the top border, because StyleBuilder sets all four borders together.
	 */
	private static boolean bordered(Sheet sheet, int row, int col) {
		return sheet.getRow(row).getCell(col).getCellStyle().getBorderTop() == CellStyle.BORDER_THIN;
	}

	@Test
	public void aFormatGivesFontColourFillAndAlignment() throws Exception {
		Workbook workbook = formatted(true, true);
		CellStyle style = workbook.getSheetAt(0).getRow(0).getCell(0).getCellStyle();
		Font font = workbook.getFontAt(style.getFontIndex());
		assertEquals("Courier New", font.getFontName());
		assertEquals(14, font.getFontHeightInPoints());
		assertTrue(font.getBold() && font.getItalic());
		assertEquals(Font.U_SINGLE, font.getUnderline());
		assertEquals(RED, font.getColor());
		assertEquals(YELLOW, style.getFillForegroundColor());
		assertEquals(CellStyle.SOLID_FOREGROUND, style.getFillPattern());
		assertEquals(CellStyle.ALIGN_RIGHT, style.getAlignment());
		// All three cells give StyleBuilder the same key, so the first and third cells share one
		// style index.
		assertEquals(style.getIndex(), workbook.getSheetAt(0).getRow(0).getCell(2).getCellStyle().getIndex());

		workbook = formatted(false, true);
		font = workbook.getFontAt(workbook.getSheetAt(0).getRow(0).getCell(0).getCellStyle().getFontIndex());
		// Without fonts, the name falls back to the workbook's first font and bold is gone. Red
		// remains, which matches what J.E() leaves behind.
		assertEquals(workbook.getFontAt((short) 0).getFontName(), font.getFontName());
		assertFalse(font.getBold());
		assertEquals(RED, font.getColor());

		workbook = formatted(true, false);
		style = workbook.getSheetAt(0).getRow(0).getCell(0).getCellStyle();
		assertEquals("Courier New", workbook.getFontAt(style.getFontIndex()).getFontName());
		// Without colours, the font colour is normal and there is no fill, even though ć was set
		// to yellow.
		assertEquals(Font.COLOR_NORMAL, workbook.getFontAt(style.getFontIndex()).getColor());
		assertEquals(CellStyle.NO_FILL, style.getFillPattern());
	}

	@Test
	public void bordersComeFromTheCellOrFromThePageRuns() throws Exception {
		c bordered = cell(0, 0, "a");
		bordered.C(true);
		C writer = new C(false, false);
		// In HTML mode the border comes from each cell's own flag.
		writer.ğ = com.lv2000.rep2excel.A.C.E.C.REPORT_DESFORMAT_HTML;
		Sheet sheet = Reports.write(writer, page(1, 2, bordered, cell(0, 1, "b"))).getSheetAt(0);
		assertTrue(bordered(sheet, 0, 0));
		assertFalse(bordered(sheet, 0, 1));

		// A run at column 0 and row 0, 2 wide and 2 high, covers rows and columns 0 and 1.
		R run = new R();
		run.E = 2;
		run.A = 2;
		F report = page(3, 3, cell(0, 0, "a"), cell(2, 2, "c"));
		report.A(run);
		writer = new C(false, false);
		writer.ğ = com.lv2000.rep2excel.A.C.E.C.REPORT_DESFORMAT_HTMLCSS;
		sheet = Reports.write(writer, report).getSheetAt(0);
		assertTrue(bordered(sheet, 0, 0));
		// The page has no c at (1,1), yet that cell is expected bordered because it lies inside
		// the run.
		assertTrue(bordered(sheet, 1, 1));
		// For (2,2), row 2 is not below 0 + 2, so the cell is outside the run. (0,2) fails the
		// column test the same way.
		assertFalse(bordered(sheet, 2, 2));
		assertFalse(bordered(sheet, 0, 2));
	}

	@Test
	public void allRunsOfASpilledPageSurviveTheCacheFile() throws Exception {
		R first = new R();
		first.E = 1;
		first.A = 1;
		R second = new R();
		second.C = 2;
		second.E = 1;
		second.A = 1;
		// Chains the second run, at column 2, behind the first, at column 0. The check at column 2
		// shows that the chain's tail survived.
		first.A(second);
		F report = page(1, 3, cell(0, 0, "a"), cell(0, 2, "c"));
		report.A(first);
		C writer = new C(false, false);
		writer.ğ = com.lv2000.rep2excel.A.C.E.C.REPORT_DESFORMAT_HTMLCSS;
		writer.Ĩ = 2;
		// Ĩ is 2: page 0 goes in this first batch, and an empty page 1 follows in the last batch.
		writer.B(0, new ArrayList<F>(Arrays.asList(report)));
		writer.B(1, new ArrayList<F>(Arrays.asList(page(1, 1))));
		Sheet sheet = Reports.reread(writer).getSheetAt(0);
		assertTrue(bordered(sheet, 0, 0));
		// Column 1 lies between the two one-cell runs.
		assertFalse(bordered(sheet, 0, 1));
		assertTrue(bordered(sheet, 0, 2));
	}

	@Test
	public void spansAreMergedAndCutAtTheLastColumnOfAnXlsOnly() throws Exception {
		c span = cell(0, 0, "a");
		span.Ā = 2;
		span.Ĉ = 3;
		// Starts at column 250 and spans 10, so it would end at 250 + 10 - 1 = 259.
		c wide = cell(0, 250, "b");
		wide.Ĉ = 10;
		for (boolean excel2007 : new boolean[] { false, true }) {
			Sheet sheet = Reports.write(new C(excel2007, false), page(2, 256, span, wide)).getSheetAt(0);
			// Two rows and three columns from A1 give A1:C2.
			assertEquals("A1:C2", sheet.getMergedRegion(0).formatAsString());
			CellRangeAddress region = sheet.getMergedRegion(1);
			assertEquals(250, region.getFirstColumn());
			// .xls ends at column index 255 (256 columns), so the span is cut there; .xlsx keeps
			// 259.
			assertEquals(excel2007 ? 259 : 255, region.getLastColumn());
		}
	}
}
