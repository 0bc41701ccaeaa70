import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Bitmap font: one image strip of the printable ASCII glyphs (32 to 126), all of one width.
 */
final class BitmapFont {
	private Image glyphs;
	private int glyphWidth;
	private int height;

	private BitmapFont(Image glyphs, int height) {
		this.glyphs = glyphs;
		this.height = height;
		// The strip holds 95 glyphs (codes 32 to 126), so a 570-pixel strip gives 6-pixel glyphs,
		// and any remainder pixels are dropped.
		glyphWidth = glyphs.getWidth() / 95;
	}

	/** Loads the glyph strip at path; height is the glyph height. */
	static BitmapFont load(String path, int height) throws IOException {
		return new BitmapFont(Image.createImage(path), height);
	}

	/** Draws text with its anchor as Graphics.drawString takes it: TOP or BOTTOM with LEFT, HCENTER or RIGHT. */
	void drawText(Graphics g, String text, int x, int y, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= text.length() * glyphWidth / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= text.length() * glyphWidth;
		}
		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= height;
		}
		for (int i = 0; i < text.length(); i++) {
			int glyph = text.charAt(i) - 32;
			// A character outside the strip draws nothing but still takes its cell, so the glyphs
			// after it keep their places.
			if (glyph >= 0 && glyph < 95) {
				g.drawRegion(glyphs, glyph * glyphWidth, 0, glyphWidth, height, Sprite.TRANS_NONE, x + i * glyphWidth, y, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
