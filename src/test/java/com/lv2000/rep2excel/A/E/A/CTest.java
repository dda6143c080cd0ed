/*
 * Tests, through a C and the Reports helpers, that pages pass through the cache file in batches,
 * break onto a new sheet at the row limit, carry page comments, get column widths, and stop on an
 * interrupt.
 */
package com.lv2000.rep2excel.A.E.A;

import static com.lv2000.rep2excel.A.E.A.Reports.cell;
import static com.lv2000.rep2excel.A.E.A.Reports.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lv2000.rep2excel.A.C.F;
import com.lv2000.rep2excel.util.exception.ConversionException;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;

public class CTest {

	@Test
	public void twoBatchesGoThroughTheCacheFileIntoEachWorkbookKind() throws Exception {
		// Each pair gives C's two constructor flags; the first flag picks .xlsx, as in Example.
		boolean[][] kinds = { { false, false }, { true, false }, { true, true } };
		for (boolean[] kind : kinds) {
			C writer = new C(kind[0], kind[1]);
			writer.Ĩ = 3;
			writer.B(0, new ArrayList<F>(Arrays.asList(page(2, 2, cell(0, 0, "a"), cell(1, 1, "b")),
					page(1, 3, cell(0, 2, "c")))));
			// B(false) never creates the file, so a file with content here came from the first
			// batch.
			String cacheFile = writer.B(false);
			assertTrue(new File(cacheFile).length() > 0);
			writer.B(2, new ArrayList<F>(Arrays.asList(page(1, 1, cell(0, 0, "d")))));
			Sheet sheet = Reports.reread(writer).getSheet("Sheet1");
			assertEquals("a", sheet.getRow(0).getCell(0).getStringCellValue());
			assertEquals("b", sheet.getRow(1).getCell(1).getStringCellValue());
			// Pages stack on one sheet. The first page has 2 rows, so the second starts at row 2.
			// The second page has 1 row, so the third starts at row 3.
			assertEquals("c", sheet.getRow(2).getCell(2).getStringCellValue());
			assertEquals("d", sheet.getRow(3).getCell(0).getStringCellValue());
			// The cache file is expected to be gone once the workbook has been read back.
			assertFalse(new File(cacheFile).exists());
		}
	}

	@Test
	public void aPageOverTheRowLimitStartsTheNextSheet() throws Exception {
		C writer = new C(false, false);
		// With Ĭ at 3, two 2-row pages need 4 rows, so the second page is expected to open Sheet2
		// at row 0.
		writer.Ĭ = 3;
		// false makes the sheets right to left, which is checked on Sheet2.
		writer.P = false;
		Workbook workbook = Reports.write(writer, page(2, 1, cell(0, 0, "a")), page(2, 1, cell(0, 0, "b")));
		assertEquals(2, workbook.getNumberOfSheets());
		assertEquals("b", workbook.getSheet("Sheet2").getRow(0).getCell(0).getStringCellValue());
		assertTrue(workbook.getSheet("Sheet2").isRightToLeft());
	}

	@Test
	public void eachPageIsNumberedInACommentPastTheExpiryLock() throws Exception {
		C writer = new C(true, false);
		writer.É = true;
		Workbook workbook = Reports.write(writer, page(2, 1, cell(0, 0, "a")), page(1, 1, cell(0, 0, "b")));
		// The first page has 2 rows, so the second page's comment is expected on row 2.
		assertEquals("Page 101", Reports.comment(workbook, 0, 0));
		assertEquals("Page 102", Reports.comment(workbook, 2, 0));
	}

	@Test
	public void columnsAreEstimatedOrAutoSized() throws Exception {
		// "no" selects the width estimate; null selects automatic sizing.
		for (String autoSize : new String[] { "no", null }) {
			C writer = new C(false, false);
			writer.Ê = autoSize;
			// the expiry lock sizes the sheet when page Ĩ-101 is written
			F[] pages = new F[101];
			pages[0] = page(1, 2, cell(0, 0, "WWWWWWWW"), cell(0, 1, "iiiiiiii"));
			for (int i = 1; i < pages.length; i++) {
				pages[i] = page(1, 1, cell(0, 0, "x"));
			}
			Sheet sheet = Reports.write(writer, pages).getSheetAt(0);
			// For 8 characters the estimate traces as 8 * 1.14388 = 9.15, cut to 9, then 9 * 256 =
			// 2304, then 2304 * 1.5 = 3456. Both columns get that width whatever their letters.
			if (autoSize == null) {
				// Automatic sizing measures glyphs, so eight W's come out wider than eight i's.
				assertTrue(sheet.getColumnWidth(0) > sheet.getColumnWidth(1));
			} else {
				// 8 characters: (int) (8 * 1.14388) * 256 * 1.5
				assertEquals(3456, sheet.getColumnWidth(0));
				assertEquals(3456, sheet.getColumnWidth(1));
			}
		}
	}

	@Test
	public void anInterruptedExportStops() throws Exception {
		C writer = new C(false, false);
		writer.Ĩ = 1;
		writer.B(0, new ArrayList<F>(Arrays.asList(page(1, 1, cell(0, 0, "a")))));
		// Interrupts this thread itself; o() is then expected to throw ConversionException.
		Thread.currentThread().interrupt();
		try {
			writer.o();
			fail();
		} catch (ConversionException e) {
			// expected
		} finally {
			// Clears the flag so that later tests on this JUnit thread are not interrupted.
			Thread.interrupted();
		}
	}

	@Test
	public void theStaticDemoWritesItsWorkbook() throws Exception {
		File demo = new File("C:\\temp\\demo\\test.xlsx");
		// Runs the static demo with no arguments, checks its fixed output file, then deletes that
		// file.
		C.A(new String[0]);
		try (FileInputStream in = new FileInputStream(demo)) {
			assertEquals("bbb", WorkbookFactory.create(in).getSheetAt(0).getRow(0).getCell(1).getStringCellValue());
		} finally {
			demo.delete();
		}
	}
}
