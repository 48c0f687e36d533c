/*
 * Two-level tile cache for decoding a large image piece by piece. The outer cache maps a sample
 * size to a SampleLevel. Each SampleLevel maps a tile's grid Point to a bitmap decoded from the
 * matching image region with BitmapRegionDecoder. A tile at sample size s covers tileSize × s
 * source pixels and decodes to about tileSize pixels across. findBitmap lets a lookup borrow a
 * tile from a finer level while the one it wants is missing.
 */
package com.special.picturerecovery.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Point;
import android.graphics.Rect;

class RegionTileDecoder extends TileCache<Integer, RegionTileDecoder.SampleLevel, Integer> {
    private int tileSize = 300;
    private Rect imageRect;
    private BitmapRegionDecoder regionDecoder;
    private int baseLevel;

    @Override
    protected void releaseTile(boolean evicted, Integer key, SampleLevel oldValue, SampleLevel newValue) {
        if (oldValue != null) {
            oldValue.release();
        }
    }

    /**
     * Each new level gets baseLevel as its maxEntries and the key as its sample size.
     */
    @Override
    protected SampleLevel createTile(Integer key) {
        return new SampleLevel(baseLevel, key);
    }

    public RegionTileDecoder(int maxEntries, int baseLevel, int tileSize, BitmapRegionDecoder decoder) {
        super(maxEntries);
        this.tileSize = tileSize;
        this.baseLevel = baseLevel;
        this.regionDecoder = decoder;
        // A null decoder throws IllegalArgumentException. Otherwise the image bounds come from the
        // decoder's size.
        if (decoder == null) {
            throw new IllegalArgumentException("BitmapRegionDecoder is null.");
        }
        this.imageRect = new Rect(0, 0, decoder.getWidth(), decoder.getHeight());
    }

    /**
     * With no decoder, createTile returns null for every tile.
     */
    public RegionTileDecoder(int maxEntries, int baseLevel, int tileSize, int imageWidth, int imageHeight) {
        super(maxEntries);
        this.tileSize = tileSize;
        this.baseLevel = baseLevel;
        this.regionDecoder = null;
        this.imageRect = new Rect(0, 0, imageWidth, imageHeight);
    }

    /**
     * Integer grid rect for tile (i, j), not clipped to the image. For example, (2, 1, 300) gives
     * (600, 300, 900, 600).
     */
    public static Rect getTileRect(int i, int j, int tileSize) {
        return new Rect(i * tileSize, j * tileSize, (i + 1) * tileSize, (j + 1) * tileSize);
    }

    public class SampleLevel extends TileCache<Point, Bitmap, Integer> {

        public SampleLevel(int maxEntries, Integer sampleSize) {
            super(maxEntries, sampleSize);
        }

        // Falls back to the next finer sample level when no tile is found here.
        @Override
        protected Bitmap findBitmap(Point key, Integer fromLevel) {
            // This level's own tiles are read only when fromLevel differs from its sample size,
            // so only the level the lookup comes from is skipped. The same key and fromLevel are
            // passed down unchanged, and the sample size halves down to 1, e.g. 8, 4, 2, 1.
            if (!sampleSize.equals(fromLevel)) {
                Bitmap bitmap = get(key);
                if (bitmap != null) {
                    return bitmap;
                }
            }
            if (sampleSize > 1) {
                SampleLevel level = RegionTileDecoder.this.get(sampleSize >> 1);
                if (level != null) {
                    return level.findBitmap(key, fromLevel);
                }
            }
            return null;
        }

        @Override
        protected void releaseTile(boolean evicted, Point key, Bitmap oldValue, Bitmap newValue) {
            // Evicted or replaced tile bitmaps are recycled, so a tile must not be drawn after it
            // leaves the cache.
            if (oldValue != null) {
                oldValue.recycle();
            }
        }

        @Override
        protected Bitmap createTile(Point key) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            // The source region grows with the sample size. For example, tileSize 300, sample 4
            // and key (1, 0) give (1200, 0, 2400, 1200). intersect clips that rect to the image in
            // place, and inSampleSize 4 decodes it to about 300 × 300.
            Rect tileRect = getTileRect(key.x, key.y, tileSize * sampleSize);
            boolean overlaps = tileRect.intersect(imageRect);
            // A tile wholly outside the image, or any tile when there is no decoder, becomes null.
            return (overlaps && regionDecoder != null) ? regionDecoder.decodeRegion(tileRect, options) : null;
        }

        @Override
        protected int bitmapBytes(Point key, Bitmap bitmap) {
            // Byte size of a tile. For example, a 300 × 300 ARGB_8888 tile has 1200 row bytes,
            // giving 360000.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }

    }
}
