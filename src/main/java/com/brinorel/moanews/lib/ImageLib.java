/*
 * Prepares picked images for upload and fills ImageViews. getCompressed decodes the file
 * downsampled by a power of two, fixes its EXIF rotation, and writes it to the cache as JPEG; it
 * relies on decodeImageFromFiles, exifOrientationToDegrees and rotate in that order. The set…Image
 * methods load a URL through Glide, or show a fixed placeholder drawable when the URL is blank.
 * The shared formatter SDF gives the saved files timestamped names.
 */
package com.brinorel.moanews.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.esafirm.imagepicker.model.Image;
import com.brinorel.moanews.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.parceler.apache.commons.lang.StringUtils;

public class ImageLib {

    private static volatile ImageLib instance;

    /**
     * Double-checked locking over a volatile field builds one shared instance lazily. The
     * protected constructor still allows subclasses.
     */
    public static ImageLib getInstance() {

        if (instance == null) {
            synchronized (ImageLib.class) {
                if (instance == null) {
                    instance = new ImageLib();
                }
            }
        }

        return instance;
    }

    protected ImageLib() {
    }

    public final static String TAG = ImageLib.class.getSimpleName();
    /**
     * Names read year-month-day-hour-minute-second on a 24-hour clock. SimpleDateFormat is not
     * thread-safe, and this instance is shared.
     */
    public final static  SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    /**
     * Writes a JPEG at quality 80, downsampled toward 400x400, into the cache directory. It falls
     * back to internal cache when external cache is unavailable. A file that cannot be decoded
     * throws an IOException.
     */
    public File getCompressed(Context context, Image img) throws IOException {
        Objects.requireNonNull(context, "Context must not be null.");
        File thumbFilePath = context.getExternalCacheDir();
        if (thumbFilePath == null) {
            thumbFilePath = context.getCacheDir();
        }
        File path = new File(thumbFilePath.getAbsolutePath() + "/ImageCompressor");
        if (!path.exists()) {
            path.mkdirs();
        }

        Bitmap bitmap;
        File imgFile;

        bitmap = decodeImageFromFiles(img.getPath(), 400, 400);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + img.getPath());
        }

        // The name is the image id plus a timestamp to the second, so the same image compressed
        // twice in one second overwrites the earlier file.
        imgFile = new File(path, img.getId() + "_" + SDF.format(new Date()) + ".jpg");

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int quality = 80;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        byte[] byte_arr = bos.toByteArray();

        FileOutputStream fos = new FileOutputStream(imgFile);
        try {
            fos.write(byte_arr);
            fos.flush();
        } finally {
            fos.close();
        }
        return imgFile;
    }

    /**
     * Reads only the bounds first, then doubles scale while both halved sides still reach the
     * target. Example: 4000x3000 with target 400x400 passes at 2 and at 4, then stops since
     * 3000/4/2 is 375. It decodes at 1/4, giving 1000x750. If the bounds cannot be read, the size
     * is negative, scale stays 1, and the null result of the decode passes through rotate
     * unchanged.
     */
    public Bitmap decodeImageFromFiles(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int scale = 1;
        while (true) {
            if ((options.outWidth / scale / 2 >= width) &&
                    (options.outHeight / scale / 2 >= height))
                scale *= 2;
            else
                break;
        }

        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inSampleSize = scale;

        Bitmap bitmap = BitmapFactory.decodeFile(path, options2);
        int degree = exifOrientationToDegrees(path);

        return rotate(bitmap, degree);
    }


    /**
     * Returns 0 when the EXIF data cannot be read, and for every orientation other than the three
     * plain rotations, including mirrored ones.
     */
    public int exifOrientationToDegrees(String path) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }

        int exifOrientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        MyLog.d(TAG, "exifOrientation " + exifOrientation);

        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }


    /**
     * Rotates about the centre and recycles the source when a new bitmap is made, so callers must
     * not use the passed bitmap afterward. On OutOfMemoryError, the unrotated original is
     * returned.
     */
    public Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            Bitmap bmp2 = null;
            try {
                bmp2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (bitmap != bmp2) {
                    bitmap.recycle();
                    bitmap = bmp2;
                }
            } catch (OutOfMemoryError ex) {

            }
        }
        return bitmap;
    }

    public void setNewsImage(Context context, String imageUrl, ImageView target) {

        if(!StringUtils.isBlank(imageUrl)){

            Glide.with(context)
                    .load(imageUrl)
                    .into(target);
        }else{

            target.setImageResource(R.drawable.bg_news);
        }

    }

    /**
     * With a blank URL, the placeholder depends on the article type. Types other than NEWS, COMM
     * and SHOP leave the view's current image in place, and a null type throws.
     */
    public void setArticleImage(Context context, String articleType, String imageUrl, ImageView target) {

        if(!StringUtils.isBlank(imageUrl)){

            Glide.with(context)
                    .load(imageUrl)
                    .into(target);
        }else{

            if(articleType.equals("NEWS"))
            {
                target.setImageResource(R.drawable.bg_news);

            }else if(articleType.equals("COMM"))
            {
                target.setImageResource(R.drawable.bg_comm);

            }else if(articleType.equals("SHOP"))
            {
                target.setImageResource(R.drawable.bg_shop);
            }
        }

    }

    public void setAdImage(Context context, String imageUrl, ImageView target) {

        if(!StringUtils.isBlank(imageUrl)){

            Glide.with(context)
                    .load(imageUrl)
                    .into(target);
        }else{

            target.setImageResource(R.drawable.bg_ad);
        }

    }

    public void setLectureImage(Context context, String imageUrl, ImageView target) {

        if(!StringUtils.isBlank(imageUrl)){

            Glide.with(context)
                    .load(imageUrl)
                    .into(target);
        }else{

            target.setImageResource(R.drawable.bg_lecture);
        }

    }

    public void setNewsPaperImage(Context context, String imageUrl, ImageView target) {

        if(!StringUtils.isBlank(imageUrl)){

            Glide.with(context)
                    .load(imageUrl)
                    .into(target);
        }else{

            target.setImageResource(R.drawable.bg_empty);
        }

    }

}
