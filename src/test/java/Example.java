/*
 * Builds three pages of cells by hand and passes them in two batches to a C. It then casts o()'s
 * result to a Workbook and writes that to args[0].
 */
import com.lv2000.rep2excel.A.C.F;
import com.lv2000.rep2excel.A.C.c;
import com.lv2000.rep2excel.A.C.E.D;
import com.lv2000.rep2excel.A.E.A.C;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * Builds a report of three pages in code and writes it to args[0], .xls or .xlsx by its ending.
 * args[1] is the folder that holds logo.png.
 */
public class Example {

	static c cell(F page, int row, int col, String text) {
		c cell = new c();
		cell.ă = row;
		cell.Ă = col;
		cell.F(text);
		page.B.add(cell);
		return cell;
	}

	static F page(int rows, int cols) {
		F page = new F();
		page.D = rows;
		page.E = cols;
		return page;
	}

	public static void main(String[] args) throws Exception {
		// The file's ending sets the first flag: true for .xlsx.
		C writer = new C(args[0].endsWith(".xlsx"), false);
		// Matches the three pages built below.
		writer.Ĩ = 3;
		writer.D_3 = true;
		writer.ğ = com.lv2000.rep2excel.A.C.E.C.REPORT_DESFORMAT_HTML;
		writer.imageFolder = args[1] + "/";

		F first = page(2, 3);
		// merged over three columns
		cell(first, 0, 0, "Sales report").Ĉ = 3;
		cell(first, 1, 0, "Total");
		// a number, bordered
		cell(first, 1, 1, "1,234.50").C(true);
		F second = page(2, 2);
		cell(second, 0, 0, "Date");
		// An ISO date, which ValueConverter reads without needing the day/month order.
		cell(second, 0, 1, "2024-03-05");
		cell(second, 1, 0, "https://example.com").ĉ = D.link;
		F third = page(1, 1);
		cell(third, 0, 0, "logo.png").ĉ = D.img;

		// the first batch is spilled to the cache file, the last stays in memory
		writer.B(0, new ArrayList<F>(Arrays.asList(first, second)));
		// 2 is the report index of this batch's only page, which follows pages 0 and 1.
		writer.B(2, new ArrayList<F>(Arrays.asList(third)));
		Workbook workbook = (Workbook) writer.o();
		try (FileOutputStream out = new FileOutputStream(args[0])) {
			workbook.write(out);
		}
	}
}
