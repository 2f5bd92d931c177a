/*
 * Replacement for the image-chooser library (not served), written from its callers: choose() starts
 * the system gallery (type 291) or camera (type 294) from the fragment; submit() takes the result,
 * copies the image into the app's folder, makes two thumbnails and hands them to the listener from
 * a worker thread.
 */
package com.kbeanie.imagechooser.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The capture intent names no output file, so submit saves only the small bitmap the camera
 * returns in its data extra, at the path choose picked. Thumbnails shrink the long side to at most
 * 600 and 150 pixels and never enlarge: a 1200x800 image gives 600x400 and 150x100, saved beside
 * the original with _thumb and _thumb_small before .jpg. Both listener callbacks run on submit's
 * worker thread, and without thumbnails both paths name the original.
 */
public class ImageChooserManager {
    private static final int PICK = 291;
    private static final int CAPTURE = 294;
    private static final int THUMBNAIL_SIZE = 600;
    private static final int THUMBNAIL_SMALL_SIZE = 150;

    private final Fragment fragment;
    private final int type;
    private final File folder;
    private final boolean shouldCreateThumbnails;
    private ImageChooserListener listener;
    private String filePath;

    public ImageChooserManager(Fragment fragment, int type, String folderName, boolean shouldCreateThumbnails) {
        this.fragment = fragment;
        this.type = type;
        this.folder = new File(fragment.getActivity().getFilesDir(), folderName);
        this.shouldCreateThumbnails = shouldCreateThumbnails;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /** Starts the chooser. For the camera it returns the path the photo will be stored at. */
    public String choose() throws Exception {
        if (listener == null) {
            throw new IllegalArgumentException("ImageChooserListener not set");
        }
        folder.mkdirs();
        Intent intent;
        if (type == PICK) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else if (type == CAPTURE) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            filePath = new File(folder, System.currentTimeMillis() + ".jpg").getAbsolutePath();
        } else {
            throw new IllegalArgumentException("Unknown chooser type " + type);
        }
        fragment.startActivityForResult(intent, type);
        return filePath;
    }

    /** Restores the capture path returned by choose() after the manager was rebuilt. */
    public void reinitialize(String path) {
        filePath = path;
    }

    public void submit(final int requestCode, final Intent data) {
        final Context context = fragment.getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File original;
                    if (requestCode == PICK) {
                        original = new File(folder, System.currentTimeMillis() + ".jpg");
                        copy(context.getContentResolver().openInputStream(data.getData()), original);
                    } else {
                        original = new File(filePath);
                        Bitmap photo = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
                        if (photo == null) {
                            throw new IllegalStateException("The camera returned no photo");
                        }
                        save(photo, original);
                    }
                    ChosenImage image = new ChosenImage();
                    image.setFileThumbnail(original.getAbsolutePath());
                    image.setFileThumbnailSmall(original.getAbsolutePath());
                    if (shouldCreateThumbnails) {
                        Bitmap bitmap = BitmapFactory.decodeFile(original.getAbsolutePath());
                        if (bitmap == null) {
                            throw new IllegalStateException("Not an image");
                        }
                        image.setFileThumbnail(thumbnail(bitmap, original, "_thumb", THUMBNAIL_SIZE));
                        image.setFileThumbnailSmall(thumbnail(bitmap, original, "_thumb_small", THUMBNAIL_SMALL_SIZE));
                    }
                    listener.onImageChosen(image);
                } catch (Exception e) {
                    listener.onError(e.getMessage());
                }
            }
        }).start();
    }

    private static String thumbnail(Bitmap bitmap, File original, String suffix, int size) throws Exception {
        float scale = Math.min(1f, (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        File file = new File(original.getParentFile(), original.getName().replace(".jpg", suffix + ".jpg"));
        save(scaled, file);
        return file.getAbsolutePath();
    }

    private static void save(Bitmap bitmap, File file) throws Exception {
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }

    private static void copy(InputStream in, File file) throws Exception {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
