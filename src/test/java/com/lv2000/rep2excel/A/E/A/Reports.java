/*
 * Test helpers that build c cells and F pages from row, column and text values and pass every page
 * to a C writer in one call. They then save the workbook to bytes and parse it again with POI's
 * WorkbookFactory, so assertions see only what survives a save and load.
 */
package com.lv2000.rep2excel.A.E.A;

import com.lv2000.rep2excel.A.C.F;
import com.lv2000.rep2excel.A.C.c;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Builds pages as a caller does, and reads back what C writes.
 */
class Reports {

	static c cell(int row, int col, String text) {
		c cell = new c();
		cell.ă = row;
		cell.Ă = col;
		cell.F(text);
		return cell;
	}

	static F page(int rows, int cols, c... cells) {
		F page = new F();
		page.D = rows;
		page.E = cols;
		page.B.addAll(Arrays.asList(cells));
		return page;
	}

	/**
	 * Hands all pages in one batch, then writes the workbook and reads it back.
	 */
	static Workbook write(C writer, F... pages) throws Exception {
		// Ĩ is set to the page count before B is called with 0.
		writer.Ĩ = pages.length;
		writer.B(0, new ArrayList<F>(Arrays.asList(pages)));
		return reread(writer);
	}

	static Workbook reread(C writer) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		((Workbook) writer.o()).write(out);
		return WorkbookFactory.create(new ByteArrayInputStream(out.toByteArray()));
	}

	static String comment(Workbook workbook, int row, int col) {
		// Throws NullPointerException if the sheet has no such row or cell; only a missing comment
		// gives null.
		Comment comment = workbook.getSheetAt(0).getRow(row).getCell(col).getCellComment();
		return comment == null ? null : comment.getString().getString();
	}
}
