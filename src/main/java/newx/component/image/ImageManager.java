/*
 * Loads an image file shrunk to fit a bounding box, and encodes bitmaps as JPEG bytes.
 */
package newx.component.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class ImageManager {

	/**
	 * 按比例缩放到不超过maxW×maxH；读取失败时返回null
	 */
	public static Bitmap scaleImage(String path, int maxW, int maxH) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The first decode reads only the dimensions; a size that is not positive means the file
		// could not be read as an image.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample while the next halving would still reach the box. Example: 4000x3000
		// into 1000x1000 gives 2000, then 1000, which still reaches 1000, so the sample becomes 4;
		// 500 would not, so the loop stops and the decode is 1000x750.
		while (options.outWidth / (sample * 2) >= maxW || options.outHeight / (sample * 2) >= maxH) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bm = BitmapFactory.decodeFile(path, options);
		if (bm == null) {
			return null;
		}
		// Exact scale that fits the box, capped at 1 so small images are never enlarged; each side
		// is kept at least 1 pixel.
		float scale = Math.min(1f, Math.min((float) maxW / bm.getWidth(), (float) maxH / bm.getHeight()));
		if (scale < 1f) {
			bm = Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * scale)),
					Math.max(1, Math.round(bm.getHeight() * scale)), true);
		}
		return bm;
	}

	public static byte[] Bitmap2Bytes(Bitmap bm, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}
}
