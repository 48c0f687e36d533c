/*
 * Blurs a bitmap with a sliding window whose weights rise and fall linearly around the centre
 * pixel. A horizontal pass over each row stores per-channel results in r, g and b. A vertical pass
 * over each column then reads those arrays and writes the final pixels back. Running sums are
 * updated per step instead of re-adding the window, so cost per pixel does not grow with the
 * radius.
 */
package com.special.common.break_animation;

import android.graphics.Bitmap;

/**
 * 对bitmap做模糊化处理,先逐行完成横向模糊化,再在横向基础上逐列进行纵向模糊化.
 */
public class BitmapBlur {
	public static Bitmap blur(Bitmap original, int radius) {
		return blurScaled(original, radius, 1f);
	}

	/**
	 * Works on a mutable copy. With scale below 1 the result keeps the reduced size, so a 200x100
	 * bitmap at scale 0.5 comes back as a 100x50 blur. A radius below 1 returns null.
	 */
	public static Bitmap blurScaled(Bitmap original, int radius, float scale) {
		Bitmap scaled = null;
		if (scale < 1) {
			int width = Math.round((float) original.getWidth() * scale);
			int height = Math.round((float) original.getHeight() * scale);
			scaled = Bitmap.createScaledBitmap(original, width, height, false);
		} else {
			scaled = original;
		}
		// work on a mutable copy so the source bitmap stays untouched
		original = scaled.copy(scaled.getConfig(), true);
		if (radius < 1) {
			return null;
		}
		int w = original.getWidth();
		int h = original.getHeight();
		// the number of pixels to process
		int pixelCount = w * h;
		int[] pix = new int[pixelCount];

		// get the pixel array
		original.getPixels(pix, 0, w, 0, 0, w, h);

		int wm = w - 1;
		int hm = h - 1;
		int div = radius + radius + 1;

		int r[] = new int[pixelCount];
		int g[] = new int[pixelCount];
		int b[] = new int[pixelCount];
		int rsum, gsum, bsum, x, y, i, p, yp, yi, yw;
		int vmin[] = new int[Math.max(w, h)];

		// The weights total (radius+1)^2: for radius 2 they are 1,2,3,2,1 and divsum is 9.
		int divsum = (div + 1) >> 1;
		divsum *= divsum;
		// Maps any weighted sum, which is at most 255*divsum, straight to its average without a
		// division per pixel.
		int dv[] = new int[256 * divsum];
		for (i = 0; i < 256 * divsum; i++) {
			dv[i] = (i / divsum);
		}

		// Ring buffer of the div pixels now in the window; stackpointer marks the centre slot.
		int[][] stack = new int[div][3];

		int stackpointer;
		int stackstart;
		int bstack[];
		int stackin = radius + 1;

		int routsum2, goutsum2, boutsum2;
		int rinsum2, ginsum2, binsum2;

		yw = yi = 0;

		for (y = 0; y < h; y++) {
			rsum = gsum = bsum = routsum2 = goutsum2 = boutsum2 = rinsum2 = ginsum2 = binsum2 = 0;

			// Primes the window for x=0, repeating the leftmost pixel for positions before it. The
			// in-sums hold the right half, the out-sums hold the centre and left half.
			for (i = -radius; i <= radius; i++) {
				p = pix[yi + Math.min(wm, Math.max(i, 0))];
				bstack = stack[i + radius];
				bstack[0] = (p & 0xff0000) >> 16;
				bstack[1] = (p & 0xff00) >> 8;
				bstack[2] = (p & 0xff);
				int rbs = stackin - Math.abs(i);
				rsum += bstack[0] * rbs;
				gsum += bstack[1] * rbs;
				bsum += bstack[2] * rbs;
				if (i > 0) {
					rinsum2 += bstack[0];
					ginsum2 += bstack[1];
					binsum2 += bstack[2];
				} else {
					routsum2 += bstack[0];
					goutsum2 += bstack[1];
					boutsum2 += bstack[2];
				}
			}
			stackpointer = radius;

			for (x = 0; x < w; x++) {

				r[yi] = dv[rsum];
				g[yi] = dv[gsum];
				b[yi] = dv[bsum];

				// Subtracting the out-sums and later adding the in-sums shifts every weight by
				// one, moving the window one pixel right.
				rsum -= routsum2;
				gsum -= goutsum2;
				bsum -= boutsum2;

				// This slot holds the pixel leaving on the left and is reused for the pixel
				// entering at x+radius+1, clamped to the last column.
				stackstart = (stackpointer - radius + div);
				bstack = stack[(stackstart) % div];

				routsum2 -= bstack[0];
				goutsum2 -= bstack[1];
				boutsum2 -= bstack[2];
				if (y == 0) {
					vmin[x] = Math.min(x + radius + 1, wm);
				}
				p = pix[yw + vmin[x]];
				bstack[0] = (p & 0xff0000) >> 16;
				bstack[1] = (p & 0xff00) >> 8;
				bstack[2] = (p & 0xff);

				rinsum2 += bstack[0];
				ginsum2 += bstack[1];
				binsum2 += bstack[2];

				rsum += rinsum2;
				gsum += ginsum2;
				bsum += binsum2;

				stackpointer = (stackpointer + 1) % div;
				bstack = stack[(stackpointer) % div];

				routsum2 += bstack[0];
				goutsum2 += bstack[1];
				boutsum2 += bstack[2];

				rinsum2 -= bstack[0];
				ginsum2 -= bstack[1];
				binsum2 -= bstack[2];

				yi++;
			}
			yw += w;
		}
		for (x = 0; x < w; x++) {
			rsum = gsum = bsum = rinsum2 = ginsum2 = binsum2 = routsum2 = goutsum2 = boutsum2 = 0;
			yp = -radius * w;
			// yp stops advancing once i reaches hm, so short images repeat their last row: with
			// h=2 and radius 3, rows 0,0,0,0,1,1,1 are read.
			for (i = -radius; i <= radius; i++) {
				yi = Math.max(0, yp) + x;

				bstack = stack[i + radius];

				bstack[0] = r[yi];
				bstack[1] = g[yi];
				bstack[2] = b[yi];

				int rbs = stackin - Math.abs(i);

				rsum += r[yi] * rbs;
				gsum += g[yi] * rbs;
				bsum += b[yi] * rbs;

				if (i > 0) {
					rinsum2 += bstack[0];
					ginsum2 += bstack[1];
					binsum2 += bstack[2];
				} else {
					routsum2 += bstack[0];
					goutsum2 += bstack[1];
					boutsum2 += bstack[2];
				}

				if (i < hm) {
					yp += w;
				}
			}
			yi = x;
			stackpointer = radius;
			for (y = 0; y < h; y++) {
				// The source alpha is kept; only the colour channels take the blurred value.
				pix[yi] = (0xff000000 & pix[yi]) | (dv[rsum] << 16)
						| (dv[gsum] << 8) | dv[bsum];

				rsum -= routsum2;
				gsum -= goutsum2;
				bsum -= boutsum2;

				stackstart = (stackpointer - radius + div);
				bstack = stack[stackstart % div];

				routsum2 -= bstack[0];
				goutsum2 -= bstack[1];
				boutsum2 -= bstack[2];

				// vmin is reused here for row offsets already multiplied by w, computed on the
				// first column only.
				if (x == 0) {
					vmin[y] = Math.min(y + stackin, hm) * w;
				}
				p = x + vmin[y];

				bstack[0] = r[p];
				bstack[1] = g[p];
				bstack[2] = b[p];

				rinsum2 += bstack[0];
				ginsum2 += bstack[1];
				binsum2 += bstack[2];

				rsum += rinsum2;
				gsum += ginsum2;
				bsum += binsum2;

				stackpointer = (stackpointer + 1) % div;
				bstack = stack[stackpointer];

				routsum2 += bstack[0];
				goutsum2 += bstack[1];
				boutsum2 += bstack[2];

				rinsum2 -= bstack[0];
				ginsum2 -= bstack[1];
				binsum2 -= bstack[2];

				yi += w;
			}
		}
		original.setPixels(pix, 0, w, 0, 0, w, h);
		return (original);
	}
}
