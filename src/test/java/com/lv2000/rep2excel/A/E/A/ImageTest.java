/*
 * Tests image cells: local files drawn at natural and scaled size, paths that leave the image
 * folder, URLs fetched from a local HTTP server into a folder or into memory, failures shown as
 * comments, and Ã turning images off.
 */
package com.lv2000.rep2excel.A.E.A;

import static com.lv2000.rep2excel.A.E.A.Reports.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lv2000.rep2excel.A.C.c;
import com.lv2000.rep2excel.A.C.E.D;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.PictureData;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ImageTest {

	private static File image(File folder, String name, String format) throws Exception {
		File file = new File(folder, name);
		// Every test image is a blank 60x30 RGB picture, so the size alone tells natural from
		// scaled.
		ImageIO.write(new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB), format, file);
		return file;
	}

	private static c image(int col, String path) {
		c cell = Reports.cell(0, col, path);
		cell.ĉ = D.img;
		return cell;
	}

	/**
	 * Decodes each embedded picture and collects its width x height. The result is a set, so equal
	 * sizes count once.
	 */
	private static Set<String> sizes(Workbook workbook) throws Exception {
		Set<String> sizes = new HashSet<String>();
		for (PictureData picture : workbook.getAllPictures()) {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture.getData()));
			sizes.add(image.getWidth() + "x" + image.getHeight());
		}
		return sizes;
	}

	private static boolean errorComment(Workbook workbook, int col) {
		// A failed image is marked by a comment that starts with this text.
		return Reports.comment(workbook, 0, col).startsWith("Image No Shown");
	}

	@Test
	public void localImagesAreDrawnAtNaturalSizeAndScaled() throws Exception {
		File folder = Files.createTempDirectory("img").toFile();
		image(folder, "a.png", "png");
		image(folder, "b.jpg", "jpg");
		c scaled = image(1, "b.jpg");
		scaled.imageWidth = 300;
		scaled.imageHeight = 150;
		C writer = new C(true, false);
		// This folder has a trailing slash and the names have no leading one; the next test pairs
		// a folder without the slash with names that start with one.
		writer.imageFolder = folder.getPath() + "/";
		Workbook workbook = Reports.write(writer, page(1, 2, image(0, "a.png"), scaled));
		assertEquals(2, workbook.getAllPictures().size());
		// a.png is expected at 60x30, and the scaled b.jpg at 40x20.
		assertEquals(new HashSet<String>(java.util.Arrays.asList("60x30", "40x20")), sizes(workbook));
	}

	@Test
	public void aPathThatLeavesTheImageFolderGetsAnErrorComment() throws Exception {
		File base = Files.createTempDirectory("img").toFile();
		File folder = new File(base, "img");
		folder.mkdir();
		image(base, "secret.png", "png");
		image(folder, "a.png", "png");
		C writer = new C(false, false);
		writer.imageFolder = folder.getPath();
		// /../secret.png climbs from img up into base, outside the folder, even though the file
		// exists there. /a.png stays inside.
		Workbook workbook = Reports.write(writer, page(1, 2, image(0, "/../secret.png"), image(1, "/a.png")));
		assertTrue(errorComment(workbook, 0));
		assertNull(Reports.comment(workbook, 0, 1));
		// Only a.png is embedded.
		assertEquals(1, workbook.getAllPictures().size());
	}

	@Test
	public void imageUrlsAreDownloadedOnceIntoTheFolderOrMemory() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		ByteArrayOutputStream bmp = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB), "bmp", bmp);
		final AtomicInteger hits = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is read back through getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			hits.incrementAndGet();
			String path = exchange.getRequestURI().getPath();
			// Serves a.png and a.bmp; any other path gets a 404.
			ByteArrayOutputStream body = path.equals("/a.png") ? png : path.equals("/a.bmp") ? bmp : null;
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.size() : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null) {
					body.writeTo(out);
				}
			}
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try {
			File downloads = Files.createTempDirectory("downloads").toFile();
			// Runs once with a download folder, then with null to keep the bytes in memory.
			for (String folder : new String[] { downloads.getPath(), null }) {
				hits.set(0);
				C writer = new C(false, false);
				writer.Ġ = 5000;
				writer.downloadFolder = folder;
				Workbook workbook = Reports.write(writer,
						page(1, 3, image(0, url + "a.png"), image(1, url + "a.png"), image(2, url + "a.bmp")));
				// Two of the three cells share a URL, so two hits mean each URL is fetched once
				// per writer.
				assertEquals(2, hits.get());
				assertEquals(3, workbook.getAllPictures().size());
				// The bmp also comes back as 60x30, so all three pictures share one size.
				assertEquals(Collections.singleton("60x30"), sizes(workbook));
			}
			// Only the run with a folder writes files, one per URL, so two in all.
			assertEquals(2, downloads.list().length);

			hits.set(0);
			C writer = new C(false, false);
			writer.Ġ = 5000;
			writer.imageFolder = downloads.getPath() + "/";
			Workbook workbook = Reports.write(writer,
					page(1, 3, image(0, url + "missing.png"), image(1, url + "missing.png"), image(2, "none.png")));
			// A failed URL is also tried only once: two cells with the same missing URL give one
			// hit.
			assertEquals(1, hits.get());
			// The local none.png, which is absent from imageFolder, gets the same error comment as
			// the two 404s.
			assertTrue(errorComment(workbook, 0) && errorComment(workbook, 1) && errorComment(workbook, 2));

			writer = new C(false, false);
			// With Ã off no picture is embedded, even for a URL that works.
			writer.Ã = false;
			assertEquals(0, Reports.write(writer, page(1, 1, image(0, url + "a.png"))).getAllPictures().size());
		} finally {
			server.stop(0);
		}
	}
}
