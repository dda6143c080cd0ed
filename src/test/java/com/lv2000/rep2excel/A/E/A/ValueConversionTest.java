/*
 * Checks how C turns text cells into numbers and dates when D_3 is set, judged from a saved and
 * reloaded workbook. Other checks show the text left unchanged when D_3 is off, an ambiguous date
 * settled by another date in the same report, and the same with streaming options and a deciding
 * cell over a thousand rows later.
 */
package com.lv2000.rep2excel.A.E.A;

import static com.lv2000.rep2excel.A.E.A.Reports.cell;
import static com.lv2000.rep2excel.A.E.A.Reports.page;
import static org.junit.Assert.assertEquals;

import com.lv2000.rep2excel.A.C.F;
import com.lv2000.rep2excel.A.C.c;
import com.lv2000.rep2excel.A.C.E.E;

import java.text.SimpleDateFormat;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;

public class ValueConversionTest {

	private static String date(Cell cell) {
		return new SimpleDateFormat("yyyy-MM-dd").format(cell.getDateCellValue());
	}

	@Test
	public void numbersAndDatesInTextCellsAreConverted() throws Exception {
		c leftNumber = cell(0, 4, "-7");
		// Alignment set to E.left is expected to survive the conversion to a number.
		leftNumber.ÿ = E.left;
		// Expected: "1,234.50" drops its grouping comma and becomes 1234.5, and "2024-03-05" gets
		// the format yyyy-mm-dd. "25/03/2024" can only be day-first because 25 exceeds 12, and
		// "abc" stays text.
		F report = page(1, 5, cell(0, 0, "1,234.50"), cell(0, 1, "2024-03-05"), cell(0, 2, "25/03/2024"),
				cell(0, 3, "abc"), leftNumber);
		C writer = new C(false, false);
		writer.D_3 = true;
		Row row = Reports.write(writer, report).getSheetAt(0).getRow(0);
		assertEquals(1234.5, row.getCell(0).getNumericCellValue(), 0);
		assertEquals("2024-03-05", date(row.getCell(1)));
		assertEquals("yyyy-mm-dd", row.getCell(1).getCellStyle().getDataFormatString());
		assertEquals("2024-03-25", date(row.getCell(2)));
		assertEquals("dd/mm/yyyy", row.getCell(2).getCellStyle().getDataFormatString());
		assertEquals(CellStyle.ALIGN_RIGHT, row.getCell(2).getCellStyle().getAlignment());
		assertEquals("abc", row.getCell(3).getStringCellValue());
		assertEquals(CellStyle.ALIGN_LEFT, row.getCell(4).getCellStyle().getAlignment());
		assertEquals(-7, row.getCell(4).getNumericCellValue(), 0);

		report = page(1, 2, cell(0, 0, "1,234.50"), cell(0, 1, "2024-03-05"));
		// A fresh writer leaves D_3 unset, so the same strings come back as text.
		row = Reports.write(new C(false, false), report).getSheetAt(0).getRow(0);
		assertEquals("1,234.50", row.getCell(0).getStringCellValue());
		assertEquals("2024-03-05", row.getCell(1).getStringCellValue());
	}

	@Test
	public void anAmbiguousDateIsRetriedInTheOrderTheReportShows() throws Exception {
		C writer = new C(false, false);
		writer.D_3 = true;
		// The 25 in row 1 fixes the order as day-first, so "03/04/2024" in row 0 reads as 3 April
		// even though it is written first.
		Sheet sheet = Reports.write(writer, page(2, 1, cell(0, 0, "03/04/2024"), cell(1, 0, "25/03/2024")))
				.getSheetAt(0);
		assertEquals("2024-04-03", date(sheet.getRow(0).getCell(0)));

		writer = new C(false, false);
		writer.D_3 = true;
		// With no other date to decide it, the ambiguous date is read month-first as 4 March.
		sheet = Reports.write(writer, page(1, 1, cell(0, 0, "03/04/2024"))).getSheetAt(0);
		assertEquals("2024-03-04", date(sheet.getRow(0).getCell(0)));
		assertEquals("mm/dd/yyyy", sheet.getRow(0).getCell(0).getCellStyle().getDataFormatString());
	}

	@Test
	public void theRewindComesWhileTheRowIsInTheStreamingWindow() throws Exception {
		C writer = new C(true, true);
		writer.D_3 = true;
		writer.Ä = true;
		F report = page(1200, 1, cell(0, 0, "03/04/2024"), cell(1150, 0, "03/25/2024"));
		// Rows 1 to 1099 hold their own index as text, which puts the deciding date at row 1150
		// well past the filler.
		for (int i = 1; i < 1100; i++) {
			report.B.add(cell(i, 0, "" + i));
		}
		Sheet sheet = Reports.write(writer, report).getSheetAt(0);
		assertEquals("2024-04-03", date(sheet.getRow(0).getCell(0)));
		assertEquals(1099, sheet.getRow(1099).getCell(0).getNumericCellValue(), 0);
	}
}
