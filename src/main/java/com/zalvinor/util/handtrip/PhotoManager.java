/*
 * Keeps two parallel lists for an expense's photos, absolute file paths and 150×150 thumbnails,
 * where index i of one matches index i of the other. Photos arrive from a content URI, a camera
 * file or a stored path list. Each is decoded at 1/8 size, stretched to the thumbnail size and
 * rotated by its EXIF orientation, and paths are kept only when decoding succeeds. Files outside
 * the shared Pictures/handtrip directory are copied there and announced to the media scanner by
 * broadcast. setPaths uses the repository to remove stored images that no longer decode.
 */
package com.zalvinor.util.handtrip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class PhotoManager {
    private Activity activity;
    private ArrayList<String> paths;
    private ArrayList<Bitmap> thumbnails;
    private HandtripRepository fileHelper;
    /**
     * Thumbnail size in pixels. Both sides are the same, so a stretched thumbnail is square and
     * rotation keeps its size.
     */
    private final int thumbWidth = 150;
    private final int thumbHeight = 150;
    /**
     * Divides the image width in loadRotatedThumbnail.
     */
    private int sampleDivisor = 0;
    private int sizeHint = 0;

    public PhotoManager(Activity activity) {
        this.activity = activity;
        this.paths = new ArrayList<String>();
        this.thumbnails = new ArrayList<Bitmap>();
        this.fileHelper = new HandtripRepository(activity, "");
    }

    public PhotoManager(Activity activity, int sampleDivisor, int sizeHint) {
        this.activity = activity;
        this.paths = new ArrayList<String>();
        this.thumbnails = new ArrayList<Bitmap>();
        this.fileHelper = new HandtripRepository(activity, "");
        this.sampleDivisor = sampleDivisor;
        this.sizeHint = sizeHint;
    }

    /**
     * Copies src into the photo directory under the same file name, then asks the media scanner to
     * index the copy. Where the copy fails, the error is logged and src itself is returned.
     */
    private File copyToPictures(File src) {
        File dst = new File(getPhotoDirectory(), src.getName());
        try (FileInputStream in = new FileInputStream(src);
             FileOutputStream out = new FileOutputStream(dst)) {
            FileChannel inChannel = in.getChannel();
            FileChannel outChannel = out.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (IOException e) {
            e.printStackTrace();
            return src;
        }
        if (dst != null) {
            scanFileAtPath(dst.getAbsolutePath());
        }
        return dst;
    }

    /**
     * Maps EXIF orientation to clockwise degrees: ROTATE_90 gives 90, ROTATE_180 gives 180,
     * ROTATE_270 gives 270. Any other value, a missing tag or an unreadable file gives 0, so
     * mirrored orientations are not rotated. Being static synchronized, calls are serialized on
     * the class.
     */
    public static synchronized int readExifRotation(String fileName) {
        ExifInterface ei = null;
        int orientation = 0;

        try {
            ei = new ExifInterface(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (null != ei) {
            int orientationTag = ei.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, -1);

            if (orientationTag != -1) {
                // We only recognize a subset of orientation tag values
                switch (orientationTag) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        orientation = 90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        orientation = 180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        orientation = 270;
                        break;
                }
            }
        }
        return orientation;
    }

    /**
     * With inSampleSize 8, a 4000×3000 photo loads as 500×375. It is then stretched to
     * width×height without keeping the aspect ratio, and rotated by EXIF. Returns null when the
     * file can't be decoded or decoding throws.
     */
    public Bitmap decodeScaledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;
        Bitmap orig = null;

        try {
            orig = BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            ;
        }
        if (orig == null) {
            return null;
        }
        Bitmap thumb = Bitmap.createScaledBitmap(orig, width, height, true);
        int rotation = readExifRotation(path);
        if (rotation > 0) {
            Matrix mat = new Matrix();
            mat.postRotate(rotation);
            thumb = Bitmap.createBitmap(thumb, 0, 0, thumb.getWidth(), thumb
                    .getHeight(), mat, true);
        }
        return thumb;
    }

    /**
     * Pictures/handtrip on shared external storage. mkdir creates only the last level when it is
     * missing.
     */
    public File getPhotoDirectory() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "handtrip");
        if (!dir.exists()) {
            dir.mkdir();
        }

        return dir;
    }

    /**
     * Removes the same index from both lists so they stay aligned. A pos at or past the list size
     * is ignored.
     */
    public void removeAt(int pos) {
        if (paths.size() > pos) {
            paths.remove(pos);
            thumbnails.remove(pos);
        }
    }

    /**
     * Announces the file through a content URI from the app's FileProvider authority.
     * getUriForFile throws IllegalArgumentException for a file outside the provider's configured
     * paths.
     */
    public void scanFileWithProvider(Context context, File photoFile) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = FileProvider.getUriForFile(
                context, "com.zalvinor.util.handtrip.provider", photoFile);
        mediaScanIntent.setData(contentUri);
        activity.sendBroadcast(mediaScanIntent);
    }

    public void addThumbnail(Bitmap bmp) {
        thumbnails.add(bmp);
    }

    /**
     * Resolves the content URI to a file path through the DATA column. Files whose path lacks
     * "handtrip" are copied into the photo directory first; others are used in place. The path and
     * its thumbnail are recorded together, and only when decoding succeeds.
     */
    public void addPhotoFromUri(Uri uri) {
        File photoFile = null;
        String path = "";
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = this.activity.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            cursor.moveToFirst();
            path = cursor.getString(columnIndex);
            cursor.close();
        }
        // Matched by substring, so any path containing "handtrip" anywhere counts as already
        // stored and is not copied.
        if (path.indexOf("handtrip") < 0) {
            photoFile = copyToPictures(new File(path));
            Log.d("info", "COPY");
        } else {
            photoFile = new File(path);
        }
        Bitmap tmpBitmap = this.decodeScaledBitmap(photoFile.getAbsolutePath(),
                thumbWidth, thumbHeight);
        if (tmpBitmap != null) {
            paths.add(photoFile.getAbsolutePath());
            this.addThumbnail(tmpBitmap);
        }
    }

    /**
     * If the file exists, it is scanned and added as is. Otherwise the last row of the external
     * images query is taken as the photo. That file is copied into the photo directory, the
     * original file and its MediaStore row are deleted once the copy is made, and the copy is
     * scanned and added.
     */
    public void addPhotoFile(File photoFile) {
        final Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        int imageID = -1;
        Cursor cursor = null;
        if (photoFile.exists()) {
            scanFileWithProvider(activity, photoFile);
            Bitmap tmpBitmap = this.decodeScaledBitmap(photoFile.getAbsolutePath(),
                    thumbWidth, thumbHeight);
            if (tmpBitmap != null) {
                paths.add(photoFile.getAbsolutePath());
                this.addThumbnail(tmpBitmap);
            }
            Log.d("info", "Already File");
        } else {
            try {
                cursor = activity.getContentResolver().query(images,
                        new String[]{MediaStore.Images.ImageColumns.DATA,
                                MediaStore.Images.Media._ID},
                        null, null, null);
                if (cursor != null && cursor.moveToLast()) {
                    photoFile = new File(cursor.getString(0));
                    imageID = cursor.getInt(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
            }

            // The source is deleted only once the copy is made, so the image then lives only at
            // the copied path; a failed copy keeps the source. imageID stays -1 when no row was
            // read, and the delete then matches _ID=-1.
            File copiedFile = copyToPictures(photoFile);
            // copyToPictures returns src itself on failure, so a different reference means a copy
            // was made.
            if (copiedFile != photoFile) {
                photoFile.delete();
                activity.getContentResolver().delete(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID
                                + "=" + imageID,
                        null);
            }
            scanFileWithProvider(activity, copiedFile);
            Bitmap tmpBitmap = this.decodeScaledBitmap(copiedFile.getAbsolutePath(),
                    thumbWidth, thumbHeight);
            if (tmpBitmap != null) {
                paths.add(copiedFile.getAbsolutePath());
                this.addThumbnail(tmpBitmap);
            }
        }
    }

    public void scanFileAtPath(String path) {
        activity.getApplicationContext().sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
    }

    /**
     * Adopts the given list itself, not a copy, so later removals also change the caller's list.
     * It walks backward so removing index i leaves lower indexes in place. Each undecodable path
     * is deleted from the repository and dropped, and one toast follows if any were dropped. The
     * remaining paths are decoded again to build thumbnails in the same order.
     */
    public void setPaths(ArrayList<String> paths) {
        this.paths.clear();
        this.thumbnails.clear();
        this.paths = paths;
        if (this.paths.size() != 0) {
            int i = this.getPaths().size() - 1;
            boolean flag = false;
            for (; i >= 0; i--) {
                Bitmap tmpBitmap = this.decodeScaledBitmap(paths.get(i),
                        thumbWidth, thumbHeight);
                if (tmpBitmap == null) {
                    fileHelper.deleteImage(paths.get(i));
                    paths.remove(i);
                    flag = true;
                }
            }
            for (int i2 = 0; i2 < paths.size(); i2++) {
                Bitmap tmpBitmap = this.decodeScaledBitmap(paths.get(i2),
                        thumbWidth, thumbHeight);
                this.addThumbnail(tmpBitmap);
            }
            if (flag) {
                Toast.makeText(
                        this.activity,
                        this.activity
                                .getString(R.string.error_photo_message),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A File in the photo directory named by dateString. Only the directory is created, not the
     * file.
     */
    public File getPhotoFile(String dateString) {
        return new File(this.getPhotoDirectory(), dateString);
    }

    /**
     * Returns the live list, so a caller's changes affect this manager.
     */
    public ArrayList<Bitmap> getThumbnails() {
        return thumbnails;
    }

    /**
     * Decodes at full size. Integer division makes width / sampleDivisor pass the 1.3 test only at
     * 0 or 1. With sampleDivisor 1000, a 1200-wide image gives 1 and keeps its size, while a
     * 2000-wide one gives 2 and is scaled to 500 wide. EXIF rotation is then applied.
     */
    public Bitmap loadRotatedThumbnail(String path) {
        Bitmap tmpBitmap = BitmapFactory.decodeFile(path);
        Bitmap image;
        if ((tmpBitmap.getWidth() / sampleDivisor) < 1.3) {
            image = Bitmap.createScaledBitmap(tmpBitmap,
                    tmpBitmap.getWidth(), tmpBitmap.getHeight(), true);
        } else {
            image = Bitmap.createScaledBitmap(tmpBitmap,
                    tmpBitmap.getWidth() / 4, tmpBitmap.getHeight() / 4, true);
        }
        int rotation = readExifRotation(path);
        if (rotation > 0) {
            Matrix mat = new Matrix();
            mat.postRotate(rotation);
            image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image
                    .getHeight(), mat, true);
        }
        return image;
    }

    /**
     * Returns the live list, which must stay index-aligned with the thumbnails.
     */
    public ArrayList<String> getPaths() {
        return paths;
    }

}
