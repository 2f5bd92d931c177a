package us.elrotro.conferenceapp2.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import us.elrotro.conferenceapp2.HomeApplication;

/**
 * Files of the app: images saved by name in the app's files folder (the conference logo, named
 * after its URL's hash code) and the shared folders on external storage.
 */
public class FileUtils {

    /** Saves the bytes (e.g. a downloaded image) under fileName in the app's files folder; false if they could not be written. */
    public static boolean saveFile(String fileName, byte[] bytes) {
        try {
            FileOutputStream out = new FileOutputStream(new File(HomeApplication.getContext().getFilesDir(), fileName));
            out.write(bytes);
            out.close();
            return true;
        } catch (IOException e) {
            CustomLog.debug("FileUtils", "Cannot save " + fileName + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Reads an image saved by saveFile, scaled down by sampleSize (1 = full size), with 32
     * or 16 bits per pixel (ARGB_8888 or RGB_565). Null when the file does not exist.
     */
    public static Bitmap getBitmapFromFile(String fileName, int sampleSize, int bitsPerPixel) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = bitsPerPixel == 16 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        try {
            FileInputStream in = new FileInputStream(new File(HomeApplication.getContext().getFilesDir(), fileName));
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /** The folder of that name on external storage, created when missing. */
    public static String getDirectory(String folderName) {
        File dir = new File(Environment.getExternalStorageDirectory(), folderName);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
