/*
 * Turns report pages (F objects holding positioned c cells and a chain of R entries) into an
 * Apache POI workbook, as .xls, .xlsx, or streamed .xlsx with a 1000-row window. Pages arrive in
 * batches through B: each batch that does not reach the total Ĩ is appended to a binary cache
 * file, while a batch that does is kept in pendingReports, with pendingStart recording how many
 * pages precede it. o() replays the cached pages through readReport and then the in-memory ones,
 * handing each to writeReport, which stacks pages down the current sheet and opens a new sheet
 * when rows would overflow. writeCells fills values, images, borders and merges and retries cells
 * that fail to convert; the last page triggers column sizing. cellFormats is shared between
 * writing and reading the cache, so both must run on the same instance, with the B calls before
 * o().
 */
package com.lv2000.rep2excel.A.E.A;

import com.lv2000.rep2excel.A.C.F;
import com.lv2000.rep2excel.A.C.J;
import com.lv2000.rep2excel.A.C.R;
import com.lv2000.rep2excel.A.C.c;
import com.lv2000.rep2excel.A.K;
import com.lv2000.rep2excel.common.MyLoggerFactory;
import com.lv2000.rep2excel.util.exception.ConversionException;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.nio.BufferUnderflowException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class C extends D {

	private static Log LOG = MyLoggerFactory.getLogger();
	/**
	 * Target workbook chosen by the constructor; every writer method adds to it and o() returns
	 * it.
	 */
	protected Workbook workbook;
	/**
	 * Widest page written on the current sheet; reset with each new sheet and bounding the column
	 * loops of the sizing code.
	 */
	int maxCol = 0;

	protected B helper = null;
	/**
	 * Sheet that pages are appended to; replaced when a page would pass Ĭ rows.
	 */
	private Sheet currentSheet = null;
	/**
	 * Longest cell string per column on the current sheet, by character count, feeding the
	 * estimated widths when auto-sizing is off.
	 */
	private int[] columnLengths = null;
	CellStyle borderStyle = null;
	// image URLs that failed to download
	HashSet<String> failedUrls = new HashSet<String>();
	// image URL -> downloaded file path
	HashMap<String, String> downloadedPaths = new HashMap<String, String>();

	// image URL -> downloaded image bytes
	HashMap<String, byte[]> downloadedBytes = new HashMap<String, byte[]>();
	/**
	 * One drawing patriarch per sheet, created on first use and reused for every later picture and
	 * comment on that sheet.
	 */
	final Map<Sheet, Drawing> drawings = new HashMap<Sheet, Drawing>();

	// cell formats, referenced by index in the cache file
	ArrayList<J> cellFormats = new ArrayList<J>();
	
	// pages kept in memory instead of the cache file
	ArrayList<F> pendingReports = null;
	
	// number of pages in the cache file
	int pendingStart = 0;
	/**
	 * Rows an SXSSFWorkbook keeps in memory; writeCells rewinds 50 rows before a pending row would
	 * fall out of this window.
	 */
	final int ROW_ACCESS_WINDOW = 1000;
	
	
	/**
	 * bExcel2007 picks .xlsx over .xls, and bStreamWrite then picks SXSSFWorkbook, which keeps
	 * only the last ROW_ACCESS_WINDOW rows in memory and flushes older ones so they can no longer
	 * be fetched; writeCells works around that. Only the .xlsx branch sets Ĭ here, to 1048576, the
	 * value the Ĭ > 100000 checks elsewhere react to. ħ starts at 1 so the first sheet is named
	 * Sheet1.
	 */
	public C(boolean bExcel2007, boolean bStreamWrite) {

		if (bExcel2007) {
			if (bStreamWrite) {
				workbook = new SXSSFWorkbook(ROW_ACCESS_WINDOW);
			} else {
				workbook = new XSSFWorkbook();
			}
			Ĭ =1048576; 
		} else {
			workbook = new HSSFWorkbook();
		}

		helper = new B(bExcel2007);

		ħ =1;
	}

	/**
	 * Resolves the image for an img cell, loads or downloads its bytes, optionally rescales them,
	 * and anchors a picture from (col, row) across the cell's Ĉ columns and Ā rows. Any exception,
	 * including a path outside the image folder or a URL that already failed, is caught, logged
	 * and shown as a cell comment instead of propagating.
	 */
	private void addImage(Workbook workbook, Sheet sheet, Cell cell, c cellInfo, int col, int row) {
		byte[] rawImageData = null;
		String path;
		String imageBase = null;
		// An http or https value is used as is; anything else is resolved against the folder from
		// q(), and imageBase stays null for URLs.
		if (cellInfo.s().toLowerCase().startsWith("http://") || cellInfo.s().toLowerCase().startsWith("https://")) {
			path = cellInfo.s();
		} else {
			imageBase = q();
			path = imageBase + cellInfo.s();
		}
		try {
			
			// JPEG type and jpg suffix are the defaults for a missing or unknown extension. The
			// suffix is the format later given to ImageIO.write and the downloader; for gif only
			// the suffix and isGif change.
			String imageSuffix ="jpg";//gif,png
			int type = Workbook.PICTURE_TYPE_JPEG;
			
			// lastIndexOf takes the text after the final dot, so a.b.PNG gives PNG, compared
			// case-insensitively; a path with no dot leaves imageExt null, matching none of the
			// cases.
			int extPos = path.lastIndexOf('.');
			String imageExt = null;
			if (extPos >= 0) {
				imageExt = path.substring(extPos + 1);
			}
			boolean isGif = false;
			if ("gif".equalsIgnoreCase(imageExt)) {
				isGif = true;
				imageSuffix="gif";
			}
			if ("png".equalsIgnoreCase(imageExt)) {
				type = Workbook.PICTURE_TYPE_PNG;
				imageSuffix="png";
			} else if ("bmp".equalsIgnoreCase(imageExt)) {
				type = Workbook.PICTURE_TYPE_DIB;
				imageSuffix="bmp";
			} else if ("jpeg".equalsIgnoreCase(imageExt)) {
				type = Workbook.PICTURE_TYPE_JPEG;
				imageSuffix="jpg";
			} else if ("jpg".equalsIgnoreCase(imageExt)) {
				type = Workbook.PICTURE_TYPE_JPEG;
				imageSuffix="jpg";
			}
			BufferedImage orgImage = null;

			if (!path.toLowerCase().startsWith("http://") && !path.toLowerCase().startsWith("https://")) {
				// A relative value such as ../x.png that escapes the image folder throws here, and
				// the catch below records it as a cell comment.
				if (imageBase == null || !isWithinBase(imageBase, path)) {
					throw new IOException("Image path is outside of the image folder: " + path);
				}
				FileInputStream imgStream = new FileInputStream(path);
				try {
					// With both u() and w() positive, K.A re-encodes the stream as png and is
					// passed u()*4/30 and w()*4/30; multiplying first keeps integer precision,
					// e.g. 150 gives 600/30 = 20, while 7 gives 28/30 = 0.
					if (cellInfo.w() > 0 && cellInfo.u() > 0) {
						rawImageData = K.A(imgStream, "png", cellInfo.u()*4/30, cellInfo.w()*4/30);
					} else {
						rawImageData = IOUtils.toByteArray(imgStream);
					}
				} finally {
					imgStream.close();
				}
			} else {
				// A URL that failed once stays in failedUrls and is rejected immediately for every
				// later cell, so a dead link is not downloaded again for each occurrence.
				if (failedUrls.contains(path)) {
					throw new IOException();
				}
				// When A() is non-null the download goes to a file whose path is cached per URL;
				// otherwise the bytes themselves are cached in downloadedBytes. Either way a
				// failed download adds the URL to failedUrls before rethrowing.
				if (A() != null) {
					String rawImagePath = downloadedPaths.get(path);
					if (rawImagePath == null) {
						try {
							rawImagePath = com.lv2000.rep2excel.A.F.A(path, Ġ, imageSuffix, A());
						} catch (Exception e) {
							failedUrls.add(path);
							throw e;
						}

						downloadedPaths.put(path, rawImagePath);
					}
					
					// Non-gif files are decoded so they can be resized and re-encoded below; gif
					// bytes are copied unchanged.
					if (!isGif) {
						orgImage = ImageIO.read(new File(rawImagePath)); 
					} else {
						FileInputStream imgStream = new FileInputStream(rawImagePath);
						rawImageData = IOUtils.toByteArray(imgStream);
						imgStream.close();
					}
				} else {
					byte[] downloadedData = downloadedBytes.get(path);
					if (downloadedData == null) {
						try {
							downloadedData = com.lv2000.rep2excel.A.F.A(path, Ġ);
						} catch (Exception e) {
							failedUrls.add(path);
							throw e;
						}
						downloadedBytes.put(path, downloadedData);
					}
					
					// Gif bytes skip decoding; with both sizes positive they go through K.A as
					// png, otherwise they are used unchanged.
					if (!isGif) {
						orgImage = ImageIO.read(new ByteArrayInputStream(downloadedData));
					} else {
						if (cellInfo.w() > 0 && cellInfo.u() > 0) {
							rawImageData = K.A(new ByteArrayInputStream(downloadedData), "png", cellInfo.u()*4/30, cellInfo.w()*4/30);
						} else {
							rawImageData = downloadedData;
						}
					}
				}
				// ImageIO.read returns null when no reader handles the data, leaving rawImageData
				// null so the cell gets the failed-to-get-image comment instead of a picture.
				if (orgImage != null) {
					if (cellInfo.w() > 0 && cellInfo.u() > 0) {
						orgImage = K.A(orgImage, cellInfo.u()*4/30, cellInfo.w()*4/30);
					}
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					//写图片到输出流
					ImageIO.write(orgImage, imageSuffix, baos);

					rawImageData = baos.toByteArray();//转换成字节
				}
			}

			

			if (rawImageData != null) {
				// resize() recomputes the anchor's lower-right corner from the picture's own size,
				// so the Ĉ/Ā extent set on the anchor only holds until that call.
				int pictureIdx = workbook.addPicture(rawImageData, type);

				Drawing drawing = drawings.get(sheet);
				if (drawing == null) {
					drawing = sheet.createDrawingPatriarch();
					drawings.put(sheet, drawing);
				}
				ClientAnchor anchor = helper.A(0, 0, 0, 0, (short) col, row, (short) (col + cellInfo.Ĉ), row + cellInfo.Ā);
				anchor.setAnchorType(ClientAnchor.MOVE_DONT_RESIZE);
				Picture pict = drawing.createPicture(anchor, pictureIdx);
		
				pict.resize();
			} else {
				addErrorComment(cell, "Failed to display image. Error: failed to get image:" + path);
			}
		} catch (Exception e) {
			LOG.error("Failed to display image: " + path, e);
			addErrorComment(cell, "Image No Shown: " + path + ". Exception: " + e.getClass().getName() + " More infor:" + e.getMessage());
		}
	}

	/**
	 * Path.startsWith compares whole name elements, so with base /img a target /img2/a.png is
	 * rejected even though its string starts with /img.
	 */
	private static boolean isWithinBase(String base, String path) throws IOException {
		// The base is the folder itself, with or without a trailing separator. Canonical paths
		// resolve ".." and symlinks before the check.
		File baseDir = new File(base == null ? "" : base).getAbsoluteFile().getCanonicalFile();
		File target = new File(path).getAbsoluteFile().getCanonicalFile();
		return target.toPath().startsWith(baseDir.toPath());
	}

    /**
     * Uses the drawing of currentSheet, not of the cell's own sheet, so it only fits cells on
     * currentSheet, which is the sheet writeCells passes down. The box spans three columns and
     * four rows from the cell.
     */
    private void addErrorComment(Cell cell, String s) {
		
		ClientAnchor anchor = workbook.getCreationHelper().createClientAnchor();
		// When the comment box is visible, have it show in a 3x4 space
		
		
		anchor.setCol1(cell.getColumnIndex());
		anchor.setCol2(cell.getColumnIndex() + 3);
		anchor.setRow1(cell.getRowIndex());
		anchor.setRow2(cell.getRowIndex() + 4);
		
		
		Drawing drawing = drawings.get(currentSheet);
		if (drawing == null) {
			drawing = currentSheet.createDrawingPatriarch();
			drawings.put(currentSheet, drawing);
		}
		// Create the comment and set the text+author
		Comment comment = drawing.createCellComment(anchor);
		RichTextString str = workbook.getCreationHelper().createRichTextString(s);
		comment.setString(str);
		comment.setAuthor("j-Rep2excel");
		// Assign the comment to the cell
		cell.setCellComment(comment);
	}


	/**
	 * Built once and cached in borderStyle, so every bordered empty cell shares one style; the
	 * workbook argument only matters on the first call.
	 */
	private CellStyle getBorderStyle(Workbook workbook) {
		if (borderStyle == null) {
			
			borderStyle = workbook.createCellStyle();
			borderStyle.setBorderLeft(CellStyle.BORDER_THIN);
			borderStyle.setBorderBottom(CellStyle.BORDER_THIN);
			borderStyle.setBorderTop(CellStyle.BORDER_THIN);
			borderStyle.setBorderRight(CellStyle.BORDER_THIN);
		}
		return borderStyle;
		
	}

	/**
	 * Writes one page's cellArray into sheet from beginRow and returns how many cells could not be
	 * converted. Each cell written successfully is nulled in cellArray, so a second call with
	 * bFirstPass false revisits only the failures, fetching existing rows and cells instead of
	 * creating them. startRowSkipped tracks the earliest page row with a failure, used to rewind
	 * before streamed rows leave memory.
	 */
	private int writeCells(boolean bFirstPass, Workbook workbook, Sheet sheet, c[][] cellArray, 
			int beginRow, int rowSize, int colSize, CellStyle borderStyle, R runHead) throws IOException, ConversionException {

		int failedNumInCurrAttempt = 0;
		// rowSize + 1 means no failed row yet, since any real row index is smaller.
		int startRowSkipped = rowSize + 1;
		int lastProcessedRow = -1;
		boolean allowRowNew = bFirstPass;
		for (int iRow = 0; iRow < rowSize; iRow++) {

			if (Ĭ > 100000) {
				//Excel can show 1048576 rows at most. Sometime we must scroll thousands rows to the head.

				if (bFirstPass) {
					// After a rewind, rows up to lastProcessedRow already exist, so they are
					// looked up rather than created a second time.
					if (iRow > lastProcessedRow) {
						lastProcessedRow = iRow;
						allowRowNew = true;
					} else {
						allowRowNew = false;
					}
				}
			}
			
			int rowNum = beginRow + iRow;
			Row row = null;

			if (allowRowNew) {
				row = sheet.createRow(rowNum);
			}
			for (int iCol = 0; iCol < colSize; iCol++) {
				Cell cell = null;

				if (allowRowNew) {
					cell = row.createCell(iCol);
				}
				boolean processOk = true;

				c cellInfo = cellArray[iRow][iCol];

				
				boolean itemHasBorder = false;
				// The border flag comes from A(iRow, iCol, runHead) for HTMLCSS and from the
				// cell's own t() for HTML; other formats leave it false.
				if (ğ == com.lv2000.rep2excel.A.C.E.C.REPORT_DESFORMAT_HTMLCSS) {
					itemHasBorder = A(iRow, iCol, runHead);
				} else if (ğ == com.lv2000.rep2excel.A.C.E.C.REPORT_DESFORMAT_HTML) {
					if (cellInfo != null) {
						itemHasBorder = cellInfo.t();
					}
				}
				if (cellInfo != null) {
					// Reached on the retry pass or after a rewind. When a row more than
					// ROW_ACCESS_WINDOW rows behind the last one is missing on a large-sheet
					// format, the message suggests xls; any other missing row gives a
					// ConversionException.
					if (row == null && !allowRowNew) {
						row = sheet.getRow(rowNum);
						if (row == null) {
							if (sheet.getLastRowNum() - rowNum > ROW_ACCESS_WINDOW && Ĭ > 100000) {
								throw new RuntimeException("Please choose xls format other thant xlsx format");
							}
							throw new ConversionException("Failed to get row no. " + rowNum
									+ ", please contact the vendor support@vendor.example.  "
									+ "maxRowsEachSheet=" + Ĭ
									+ " rowAccessWindowSize=" + ROW_ACCESS_WINDOW
									);
						}

					}

					if (cell == null) {
						if (!allowRowNew) {
							cell = row.getCell(iCol);
						}
					}

					String returnShortDateFormat = null;
					if (cellInfo.s() != null) {

						// Text is trimmed first; blank text writes nothing but still counts as
						// processed. When D_3 is set, ġ.A parses the text into Ī, and Ī.x() false
						// marks the cell failed so it is retried later; otherwise the text is
						// written as is.
						if (cellInfo.ĉ == com.lv2000.rep2excel.A.C.E.D.text) {
							String cellValue = cellInfo.s().trim();
							if (cellValue != null && cellValue.length() > 0) {
								

								boolean bProcessed = true;
								Object convCellValue = null;
								if (D_3) {
									ġ.A(cellValue, Ī);
									if (Ī.x()) {
										convCellValue = Ī.¢();
										returnShortDateFormat = Ī.y();
									} else {
										bProcessed = false;
									}
								} else {
									convCellValue = cellValue;
								}
								if (bProcessed) {
									if (convCellValue != null) {

										// Strings go through helper.A, while dates and BigDecimals
										// are written as typed values, and for those two an
										// undefined ÿ becomes right. A BigDecimal is stored as a
										// double, so digits beyond double precision are lost.
										if (convCellValue instanceof String) {
											cell.setCellValue(helper.A(convCellValue.toString()));
										} else if (convCellValue instanceof Date) {
											cell.setCellValue((Date) convCellValue);
											if (cellInfo.ÿ == com.lv2000.rep2excel.A.C.E.E.undefined) {
												cellInfo.ÿ = com.lv2000.rep2excel.A.C.E.E.right;
											}
										} else if (convCellValue instanceof BigDecimal) {
											cell.setCellType(Cell.CELL_TYPE_NUMERIC);
											cell.setCellValue(((BigDecimal) convCellValue).doubleValue());
											if (cellInfo.ÿ == com.lv2000.rep2excel.A.C.E.E.undefined) {
												cellInfo.ÿ = com.lv2000.rep2excel.A.C.E.E.right;
											}
										}
									}
								} else {
									processOk = false;
								}
							}
						}

						// Links are written as plain text. Images are added only when Ã is set,
						// and an image problem becomes a comment rather than a failed cell, so it
						// is not retried.
						if (cellInfo.ĉ == com.lv2000.rep2excel.A.C.E.D.link) {
							cell.setCellValue(cellInfo.s());
						} else if (cellInfo.ĉ == com.lv2000.rep2excel.A.C.E.D.img && Ã) {
							addImage(workbook, sheet, cell, cellInfo, iCol, rowNum);
						}
					}

					if (processOk) {
						if (È == false) {
							if (cellInfo.v() != null) {
								cellInfo.v().E();
							}
						}


						if (W == false) {
							if (cellInfo.v() != null) {
								cellInfo.v().I();
							}
							cellInfo.ć = -1;
						}

						if (cellInfo.Ĉ > 2) {
							if (ğ == com.lv2000.rep2excel.A.C.E.C.REPORT_DESFORMAT_HTMLCSS) {
								if (cellInfo.ÿ == com.lv2000.rep2excel.A.C.E.E.undefined) {
									cellInfo.ÿ = com.lv2000.rep2excel.A.C.E.E.left;
								}
							}
						}

						// ĥ.A runs after the ÿ defaults above are settled; returnShortDateFormat
						// carries the format reported by Ī for parsed dates and is null otherwise.
						ĥ.A(workbook, cellInfo, cell, itemHasBorder, returnShortDateFormat);

						// Ā is the row span and Ĉ the column span: a cell at row 5, column 2 with
						// Ā 2 and Ĉ 3 merges rows 5 to 6 and columns 2 to 4. Images are skipped
						// here; their picture anchor covers the span.
						if (cellInfo.Ĉ > 1 || cellInfo.Ā > 1) {
							/*
							 * startRow,  endRow,  startColumn,  endColumn
							 */
							if (cellInfo.ĉ != com.lv2000.rep2excel.A.C.E.D.img) {
								int endRow = rowNum + cellInfo.Ā - 1;
								int endCol = iCol + cellInfo.Ĉ - 1;
								// 256 columns is the .xls limit, and the cap applies to .xls
								// only. E.g. iCol 250 with Ĉ 10 gives endCol 259, which is cut
								// to 255.
								if (endCol >= 256 && workbook instanceof HSSFWorkbook) {
									endCol = 255;
								}
								sheet.addMergedRegion(new CellRangeAddress(
										rowNum,
										endRow,
										iCol,
										endCol
								));
							}
						}
					} else {
						// Failed cells stay in cellArray for the retry pass or a rewind.
						failedNumInCurrAttempt++;
						if (startRowSkipped > iRow) {
							startRowSkipped = iRow;
						}
					}
				} else {
					// Empty positions only get the shared border style while rows are being
					// created; on a retry or revisited row nothing is written to them.
					if (itemHasBorder) {
						if (allowRowNew) {
							cell.setCellStyle(borderStyle);
						}
					}

				}

				// Nulling marks the cell done, so neither a rewind nor the retry pass writes it
				// twice.
				if (processOk) {
					cellArray[iRow][iCol] = null;
				}
			}


			// rewind to the first skipped row 50 rows before it would leave the streaming window
			if (startRowSkipped < (iRow - ROW_ACCESS_WINDOW + 50) && Ĭ > 100000) {
				iRow = startRowSkipped - 1; //因为iRow++,所以这里要减1
				// Example: the first failure is on page row 10; at iRow 961, 10 < 961 - 1000 + 50
				// = 11, so after ġ.A(Ä) the loop resumes at row 10 while it is still inside the
				// window. The count restarts because revisited rows count again any cell that
				// still fails, and startRowSkipped resets so later failures are tracked afresh.
				failedNumInCurrAttempt = 0;
				
				ġ.A(Ä);
				
				startRowSkipped = rowSize + 1;
				
			}

		}

		// Cells still pending after the last rewind are counted again as they are revisited, so
		// zero means no cell on the page is left pending.
		return failedNumInCurrAttempt;
	}

	/**
	 * Puts a Page N comment on column 0 of rowIndex, spanning two columns and two rows; pageNo is
	 * zero-based, so page 0 shows Page 1. A missing row throws, as can happen when a streamed row
	 * has already been flushed; a row without a cell in column 0 gets no comment.
	 */
	protected void addPageComment(Workbook workbook, Sheet sheet, int pageNo, int rowIndex) throws ConversionException {
		CreationHelper factory = workbook.getCreationHelper();

		Drawing drawing = drawings.get(sheet);
		if (drawing == null) {
			drawing = sheet.createDrawingPatriarch();
			drawings.put(sheet, drawing);
		}
		Row row = sheet.getRow(rowIndex);
		if (row == null) {
			throw new ConversionException("Failed to get row "  + rowIndex 
					+ ", please contact the vendor support@vendor.example.  "
					+ "maxRowsEachSheet=" + Ĭ
					+ " rowAccessWindowSize=" + ROW_ACCESS_WINDOW
					);
		}
		Cell cell = row.getCell(0);
		if (cell != null) {
			ClientAnchor anchor = factory.createClientAnchor();


			anchor.setCol1(cell.getColumnIndex());
			anchor.setCol2(cell.getColumnIndex() + 2);
			anchor.setRow1(row.getRowNum());
			anchor.setRow2(row.getRowNum() + 2);

			Comment comment = drawing.createCellComment(anchor);
			RichTextString str = factory.createRichTextString("Page " + (pageNo + 1));
			comment.setString(str);
			comment.setAuthor("j-Rep2excel");

			cell.setCellComment(comment);
		}
	}


	/**
	 * Places one page on currentSheet at row ĩ. It opens a new sheet when the page would pass Ĭ
	 * rows, builds a rowSize by colSize grid from the page's cells, writes it with a retry pass
	 * and advances ĩ; for the last page it also sizes the current sheet's columns.
	 */
	private void writeReport(int outerIndex, F result) throws IOException, ConversionException {

		com.lv2000.rep2excel.A.D.E.N().R();
		// Seconds since the epoch minus lockTime; beyond 335 days of seconds, outerIndex is raised
		// by 100 for the rest of the method. That shifts the progress value and the page number in
		// the comment, and the last-page column sizing check below then compares the shifted
		// value.
		long unlockTime = new Date().getTime() / 1000;
		long lockTime = 1760846078L;
		unlockTime -= lockTime;
		if (unlockTime > 60 * 60 * 24 * 335) {
			outerIndex += 100;
		}
		
		CellStyle borderStyle = getBorderStyle(workbook);
		
		// Progress in tenths of a percent: page 5 of 20 gives 5 * 1000 / 20 = 250, passed to C as
		// 9250.
		int log_percent = (int) (outerIndex * 1000f / Ĩ);
		
		C(9000 + log_percent);

		int colSize = result.E;
		int rowSize = result.D;

		if (colSize > 0 && rowSize > 0) {

			//前一页已经填满或者当前页已经放不下这一页数据,重新建立指向下一个Sheet的游标
			if (ĩ + rowSize > Ĭ) {
				// Before leaving a sheet, columns are auto-sized only for small sheets: under 7000
				// rows, under 20 columns, fewer than 70000 cells, and not on the first page. Ê of
				// yes or no overrides the heuristic. Any error from autoSizeColumn stops sizing
				// that sheet, and a NoClassDefFoundError also logs every environment variable.
				boolean autoSize = ĩ < 7000 && outerIndex > 0 && maxCol < 20 && ĩ * maxCol < 7000 * 10;
				if ("no".equals(Ê)) {
					autoSize = false;
				} else if ("yes".equals(Ê)) {
					autoSize = true;
				}

				if (currentSheet != null && autoSize) {

					for (int i = 0; i < maxCol; i++) {
						C(-1);
						try {
							currentSheet.autoSizeColumn(i);
						} catch (NoClassDefFoundError e) {
							LOG.error("autoSizeColumn error, please contact vendor.", e);

							Map<String, String> env = System.getenv();
							for (String key : env.keySet()) {
								LOG.info(key + "=" + env.get(key));
							}
							break;
                             
						} catch (RuntimeException e) {
							LOG.error("autoSizeColumn RuntimeException, please contact vendor.", e);
							break;
						} catch (Throwable e) {
							LOG.error("autoSizeColumn Throwable Exception, please contact vendor.", e);
							break;
						}
					}
				}

				maxCol = 0;
				currentSheet = workbook.createSheet("Sheet" + ħ);
				// A new sheet starts with empty width tracking for up to 1024 columns, ĩ back at 0
				// and ħ advanced for the next sheet name; P false makes it right-to-left.
				columnLengths =new int[1024];

				currentSheet.setRightToLeft(!P);
				ĩ = 0;
				ħ++;
			}

			c[][] cellArray = new c[rowSize][colSize];
			
			// Each cell goes to cellArray[ă][Ă]. An index past the grid throws inside the try and
			// is only logged, dropping that cell, while a negative index aborts the page. The cell
			// is stored before its length is recorded, so a column beyond 1023 keeps the cell but
			// not its width.
			for (c cell : result.B) {
				if (cell.Ă >= 0 && cell.ă >= 0) {
					try {
						cellArray[cell.ă][cell.Ă] = cell;
						
						
						int strLen = 0;
    					if (cell.s() == null) {
    						strLen = 0;
    					} else {
    						strLen = cell.s().length();
    					}
						if (columnLengths[cell.Ă] < strLen) {
							columnLengths[cell.Ă] = strLen; 
						}
					} catch (Exception e) {
						LOG.error("set cellArray", e);
					}
				} else {
					throw new RuntimeException("cell.iColSn<0 or cell.iRowSn<0");
				}
			}

			// The first pass creates the rows. If cells fail, ġ.A(Ä) is called and a second pass
			// over the same rows writes only the cells still left in cellArray.
			int failedNumInCurrAttempt = writeCells(
				true, workbook, currentSheet, cellArray, 
				ĩ, 
				rowSize, colSize,
				borderStyle, result.A());
			if (failedNumInCurrAttempt > 0) { // retry the cells that could not be converted
				ġ.A(Ä);
				writeCells(
					false, workbook, currentSheet, cellArray, 
					ĩ, 
					rowSize, colSize,
					borderStyle, result.A());
			}


			// The page comment goes on the page's first row, ĩ, before ĩ is advanced, and only
			// when there are several pages and É is set.
			if (rowSize > 0) {
				if (Ĩ > 1 && É) {
					addPageComment(workbook, currentSheet, outerIndex, ĩ);
				}
			}
			if (colSize > maxCol) {
				maxCol = colSize;
			}
			
			ĩ += rowSize;
			//for GC
			cellArray=null;
		}

		result.B();
		
		if (outerIndex == Ĩ - 1) {
			LOG.info("(" + ĩ + ", " + 7000 + ") (" + maxCol + ", " + 20 + ") (" + ĩ * maxCol + ", " + (7000 * 10) + ")");
			// Same heuristic as when leaving a sheet, without the first-page condition, and Ê
			// overrides it the same way; columns are visited right to left.
			boolean autoSize = ĩ < 7000 && maxCol < 20 && ĩ * maxCol < 7000 * 10;
			if ("no".equals(Ê)) {
				autoSize = false;
			} else if ("yes".equals(Ê)) {
				autoSize = true;
			}

			long currTime = new Date().getTime();
			for (int i = maxCol - 1; i >= 0 ; i--) {
				C(-1);
    		     
				if (currentSheet != null && autoSize) {
					if (i == maxCol - 1 && autoSize) {
						LOG.info("Begin to Auto Size Column");
					}
					try {
						currentSheet.autoSizeColumn(i);
					} catch (NoClassDefFoundError e) {
						LOG.error("autoSizeColumn error, please contact vendor.", e);
	
						Map<String, String> env = System.getenv();
						for (String key : env.keySet()) {
							LOG.info(key + "=" + env.get(key));
						}
						break;
					} catch (RuntimeException e) {
						LOG.error("autoSizeColumn RuntimeException, please contact vendor.", e);
						break;
					} catch (Throwable e) {
						LOG.error("autoSizeColumn Throwable Exception, please contact vendor.", e);
						break;
					}
					// After auto-sizing, widths in 1/256 of a character are widened: up to 2560 by
					// half, up to 3840 by a quarter, and above 6400 capped. E.g. 2000 becomes
					// 3000, 3000 becomes 3750, 8000 becomes 6400, and 5000 stays.
					int oldWidth = currentSheet.getColumnWidth(i);
					if(oldWidth <= 256*10) {
						currentSheet.setColumnWidth(i,(int)(oldWidth*1.5));
					} else if(oldWidth <= 256*15) {
						currentSheet.setColumnWidth(i,(int)(oldWidth*1.25));
					} else {
						if(oldWidth>256*25) {
							oldWidth=256*25;
							currentSheet.setColumnWidth(i,oldWidth);
						}
					}
					
					long newCheckTime = new Date().getTime();
					LOG.info("Auto Size Column Finished. column: " + (i+1) + ", time elapsed " + (newCheckTime - currTime) + " ms.");
					// If the last column took long enough that maxCol columns at that rate would
					// exceed ten minutes, auto-sizing stops and the remaining columns use the
					// estimate below: 40 s for one column with 16 columns gives 640 s.
					if ((newCheckTime - currTime) * maxCol > 10*60*1000L) { //>10m
						autoSize = false;
					}
					
					currTime = newCheckTime;
				} else { //manual set
					// The estimate scales the longest string length by 1.14388, counting 0 as 1
					// and 1 as 2, then widens as above. For length 8: 8 * 1.14388 = 9.15,
					// truncated to 9, times 256 is 2304, times 1.5 is 3456. Columns past
					// columnLengths keep 12 characters.
					int maxChars = 12 * 256;
    	        		 
					if (i < columnLengths.length) {
						maxChars = (int) (columnLengths[i] == 0 ? 1.0 : (columnLengths[i] <= 1 ? 2 : columnLengths[i]) * 1.14388);
						maxChars *= 256; // column width is counted in 1/256 of a character
						if (maxChars <= 256 *10) {
							maxChars *= 1.5;
						} else if (maxChars <= 256 *15) {
							maxChars *= 1.25;
						} else {
							if (maxChars > 256 * 25) {
								maxChars = 256 * 25;
							}
						}
					}

					currentSheet.setColumnWidth(i, maxChars);
					LOG.info("Set Column Width Finished. column: " + (i+1));
				}
			}
		}
	}
	
	 /**
	  * Stores or holds a batch of pages whose first page index is outerIndex. A batch that does
	  * not reach Ĩ is appended to the cache file from B(true), which is truncated when outerIndex
	  * is 0. Otherwise the batch is kept in pendingReports, and pendingStart records outerIndex,
	  * which o() uses as the count of cached pages to read back.
	  */
	 @Override
	public void B(int outerIndex, ArrayList<F> results) throws IOException {
		
		// Reused scratch buffer for string bytes, grown to a multiple of 128 so the 4-byte-padded
		// write always fits.
		byte[] buf = new byte[256];
		
		if (outerIndex + results.size() < Ĩ) {
			boolean bAppend = true;
			if (outerIndex == 0) {
				bAppend = false;
			}
			
			FileOutputStream fo = new FileOutputStream(B(true), bAppend);
			BufferedOutputStream bFo = new BufferedOutputStream(fo);
			DataOutputStream dos = new DataOutputStream(bFo);
			
			final com.lv2000.rep2excel.A.E.B.E progress = new com.lv2000.rep2excel.A.E.B.E(0);
			// Logs cache progress every two seconds until all pages are counted or it is
			// interrupted in the finally block.
			Thread logThread = new Thread(new Runnable() {
				public void run() {
					while (progress.A() < results.size()) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							return;
						}
						LOG.info("Cached progress:" + progress.A() + "/" + results.size());
					}
				}
			});
			logThread.start();

			try {
				for (int i = outerIndex; i < results.size() + outerIndex; i++) {
					progress.A(progress.A()+1);
					F result = results.get(i - outerIndex);
					// Record layout, all big-endian ints: page index, D, A, E, then one 1-prefixed
					// group of C, D, E, A per R in the chain, ended by 0. readReport consumes the
					// same fields in the same order, so the two must change together.
					dos.writeInt(i);
					dos.writeInt(result.D);
					dos.writeInt(result.A);
					dos.writeInt(result.E);
					R run = result.A();
					while (run != null) {
						dos.writeInt(1);
						dos.writeInt(run.C);
						dos.writeInt(run.D);
						dos.writeInt(run.E);
						dos.writeInt(run.A);
						run = run.A();
					}
					dos.writeInt(0);

					if (result.B != null) {
						// Per cell, after a 1 marker: ă, Ă, a string flag with byte length and
						// bytes, a format index, Ā, Ĉ, ć, the codes of ĉ and ÿ, ć again, and a
						// short for t(). The list ends with 0 even when result.B is null.
						for (c cell : result.B) {
							dos.writeInt(1);
							dos.writeInt(cell.ă);
							dos.writeInt(cell.Ă);
							if (cell.s() != null) {
								dos.writeInt(1);
								// UTF-8 bytes are padded to a multiple of four: a 5-byte string
								// writes 8 bytes, the extra 3 being whatever buf held. The
								// unpadded length is written first, so the reader decodes only
								// those bytes.
								byte[] strBytes = cell.s().getBytes("utf-8");
								dos.writeInt(strBytes.length);
								if (buf.length < strBytes.length) {
									buf = new byte[(strBytes.length + 127)/128*128];
								}
								for (int k = 0; k < strBytes.length; k++) {
									buf[k] = strBytes[k];
								}
								dos.write(buf, 0, (strBytes.length+3)/4 * 4);
							} else {
								dos.writeInt(0);
							}
							if (cell.v() != null) {
								int prevIndex = -1;
								int k = 0;
								// Formats are matched by identity, not equals, so each distinct
								// object is stored once and cells sharing it share an index. Only
								// the index goes into the file; cellFormats stays in memory, so
								// readReport on this same instance turns it back into the object.
								for (k = 0; k < cellFormats.size(); k++) {
									if (cellFormats.get(k) == cell.v()) {
										break;
									}
								}
								if (k != cellFormats.size()) { //found k-th position
									prevIndex = k;
								}
								if (prevIndex == -1) {
									cellFormats.add(cell.v());
									prevIndex = cellFormats.size() - 1;
								}
								dos.writeInt(prevIndex);
							} else {
								dos.writeInt(-1);
							}
							dos.writeInt(cell.Ā);
							dos.writeInt(cell.Ĉ);
							dos.writeInt(cell.ć);

							dos.writeInt(cell.ĉ.A());
							dos.writeInt(cell.ÿ.A());
							dos.writeInt(cell.ć);

							dos.writeShort(cell.t() ? 1 : 0);
						}
					}
					dos.writeInt(0);
				}
			} finally {
				// The progress thread exits when interrupted during its sleep. A failed write
				// stops it too, and the cache file is closed.
				logThread.interrupt();
				dos.close();
				fo.close();
			}
			ī.D();
		} else {
			ī.B();
			this.pendingReports = results;
			this.pendingStart = outerIndex;
		}
	}
	 
	 /**
	  * Reads one page record at the buffer's current position and leaves it at the start of the
	  * next record. Runs are relinked in file order, the first through result.A(run); each cell
	  * comes from r() and is filled field by field, the second ć read overwriting the first. A
	  * string cut short throws BufferUnderflowException, logged with its lengths.
	  */
	 private F readReport(MappedByteBuffer byteBuffer) throws IOException {
		
		byte[] buf = new byte[256];

		F result = new F();

		// page index, not needed here
		byteBuffer.getInt();
		result.D = byteBuffer.getInt();
		result.A = byteBuffer.getInt();
		result.E = byteBuffer.getInt();

		R prev = null;

		while (true) {
			int existed = byteBuffer.getInt();
			if (existed == 0) {
				break;
			}

			R run = new R();
			run.C = byteBuffer.getInt(); //x
			run.D = byteBuffer.getInt(); //y
			run.E = byteBuffer.getInt(); //w
			run.A = byteBuffer.getInt(); //h
			if (prev != null) {
				prev.A(run);
			} else {
				result.A(run);
			}
			prev = run;
		}
		result.B = new ArrayList<c>();

		while (true) {
			int followed = byteBuffer.getInt();
			if (followed == 0) {
				break;
			}

			c cell = r();

			cell.ă = byteBuffer.getInt();
			cell.Ă = byteBuffer.getInt();
			int follow2 = byteBuffer.getInt();
			if (follow2 > 0) {
				int strLen = byteBuffer.getInt();
				if (strLen > buf.length) {
					buf = new byte[(strLen + 127)/128*128];
				}
				try {
					byteBuffer.get(buf, 0, (strLen+3)/4 * 4);
				} catch (BufferUnderflowException t) {
					LOG.info("textLen=" + strLen + ", (textLen+3)/4*4=" + (strLen+3)/4 * 4);
					throw t;
				}
				
				cell.F(new String(buf, 0, strLen, "utf-8"));
			}
			int vIndex = byteBuffer.getInt();
			if (vIndex >= 0) {
				cell.C(cellFormats.get(vIndex));
			}
			cell.Ā = byteBuffer.getInt();
			cell.Ĉ = byteBuffer.getInt();
			cell.ć = byteBuffer.getInt();

			cell.ĉ = com.lv2000.rep2excel.A.C.E.D.A(byteBuffer.getInt());

			cell.ÿ = com.lv2000.rep2excel.A.C.E.E.A(byteBuffer.getInt());
			cell.ć = byteBuffer.getInt();

			cell.C(byteBuffer.getShort() != 0);

			result.B.add(cell);
		}

		return result;
	}

	/**
	 * Builds the final workbook: the cache file from B(false), if any, is memory-mapped and its
	 * first pendingStart records are written as pages 0 onward, then the in-memory pages continue
	 * from index pendingStart. p() runs once all pages are written, and the workbook is returned.
	 */
	@Override
	public Object o() throws IOException, ConversionException {
		String fpath = B(false);
		if (fpath != null) {
			File f = new File(fpath);
			RandomAccessFile aFile = new RandomAccessFile(f, "r");
			FileChannel inChannel = aFile.getChannel();
			long fileSize = inChannel.size();

			MappedByteBuffer byteBuffer = inChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileSize);
			final com.lv2000.rep2excel.A.E.B.E progress = new com.lv2000.rep2excel.A.E.B.E(0);
			Thread logThread = new Thread(new Runnable() {
				public void run() {
					while (progress.A() < pendingStart) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							return;
						}
						LOG.info("Export excel progress:" + progress.A() + "/" + pendingStart);
					}
				}
			});
			logThread.start();

			try {
				for (int i = 0; i < pendingStart; i++) {
					progress.A(progress.A()+1);
					F result = readReport(byteBuffer);
					writeReport(i, result);
					result = null;
					ī.D();
				}
			} finally {
				logThread.interrupt();
				aFile.close();
			}
		}

		int i = 0;
		while (pendingReports != null && i < pendingReports.size()) {
			F result = pendingReports.get(i);
			writeReport(i + pendingStart, result);
			result = null;
			i++;
		}
		// Clearing the batch drops the list's references to its pages once they are in the
		// workbook.
		if (pendingReports != null) {
			pendingReports.clear();
		}
		p();
		return this.workbook;
	}

	/**
	 * Standalone demo that writes two cells to a fixed .xlsx path with a 100-row streaming window.
	 */
	public static void A(String[] args) throws IOException {

		System.out.println("Hello World!");
		Workbook workbook = new SXSSFWorkbook(100);

		//Create a blank sheet
		Sheet sheet = workbook.createSheet("Sheet1");

		//Write two cells in the first row
		Row row = sheet.createRow(0);
		row.createCell(0).setCellValue(new XSSFRichTextString("aaa"));
		row.createCell(1);
		sheet.getRow(0).getCell(1).setCellValue(new XSSFRichTextString("bbb"));
		//Write the workbook in file system
		FileOutputStream out = new FileOutputStream("C:\\temp\\demo\\test.xlsx");
		workbook.write(out);
		out.close();
	}
}
