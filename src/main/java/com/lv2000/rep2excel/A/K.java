/*
 * Resizes images to an exact width and height with bilinear interpolation, working either on a
 * BufferedImage or from an input stream back to encoded bytes.
 */
package com.lv2000.rep2excel.A;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Scales images.
 */
public class K {

	/**
	 * Reads an image, scales it to width x height and returns it written in format.
	 */
	public static byte[] A(InputStream in, String format, int width, int height) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// ImageIO.read gives null for data that no reader decodes. ImageIO.write returns false
		// without writing when no writer takes the format, and the returned array is then empty.
		ImageIO.write(A(ImageIO.read(in), width, height), format, out);
		return out.toByteArray();
	}

	public static BufferedImage A(BufferedImage image, int width, int height) {
		// Keeps an alpha channel only when the source has one. The aspect ratio is not kept, so
		// 60x30 scaled to 40x40 comes out stretched.
		int type = image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
		BufferedImage scaled = new BufferedImage(width, height, type);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		return scaled;
	}
}
