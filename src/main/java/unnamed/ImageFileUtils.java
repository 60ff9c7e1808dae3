package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.selratec.app.SelratecApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ID-card photo files, kept in the app's external pictures dir: the camera's output, the cropped
 * cards, and decoding of picked photos scaled down to about 1024 px on the long side.
 */
public class ImageFileUtils {

	private static File dir() {
		return SelratecApp.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
	}

	/** A new file path for a camera shot. */
	public static String createImageFile() {
		return new File(dir(), "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
	}

	public static String getCameraFilePath() {
		return new File(dir(), "camera.jpg").getAbsolutePath();
	}

	public static String getPositiveCardFileName() {
		return "card_positive.jpg";
	}

	public static String getOtherCardFileName() {
		return "card_other.jpg";
	}

	public static Bitmap decodeFile(String path) {
		return decodeUri(Uri.fromFile(new File(path)), SelratecApp.getInstance());
	}

	public static Bitmap decodeUri(Uri uri, Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(uri, context, options);
		options.inSampleSize = Math.max(options.outWidth, options.outHeight) / 1024;
		options.inJustDecodeBounds = false;
		return decode(uri, context, options);
	}

	private static Bitmap decode(Uri uri, Context context, BitmapFactory.Options options) {
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		}
	}

	/** Saves as JPEG under the given name and returns the absolute path, or null on failure. */
	public static String saveBitmap(Bitmap bitmap, String fileName) {
		File file = new File(dir(), fileName);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			return null;
		}
		return file.getAbsolutePath();
	}
}
