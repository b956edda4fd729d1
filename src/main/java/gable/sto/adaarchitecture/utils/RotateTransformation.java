/*
 * Glide bitmap transformation that resizes a message image to the stored width and height and
 * rotates it according to its orientation code. The code is captured at construction, while the
 * dimensions are read from the MessageImage each time transform runs. The requested outWidth and
 * outHeight are not used.
 */
package gable.sto.adaarchitecture.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import gable.sto.adacore.db.MessageImage;

import java.security.MessageDigest;

public class RotateTransformation extends BitmapTransformation {
    private int imageOrientation = 0;
    private MessageImage obj;

    public RotateTransformation(Context context, MessageImage obj) {
        this.imageOrientation = obj.messageImageOr;
        this.obj = obj;
    }
    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();
        Bitmap rotatedBitmap = bitmap;
        // Orientation codes as stored in the message image
        switch (imageOrientation) {
            // Codes 0, 3, 1, 2 and 6 scale to height × width, with the dimensions swapped. Only 3,
            // 1 and 2 rotate, by 90, 180 and 270 degrees. For example, width 400, height 300 and
            // code 3 scale to 300 × 400, which the rotation turns into 400 × 300.
            case 0:
                rotatedBitmap = Bitmap.createScaledBitmap(rotatedBitmap, obj.height, obj.width, true);
                break;
            case 3:
                matrix.postRotate(90);
                rotatedBitmap = Bitmap.createScaledBitmap(rotatedBitmap, obj.height, obj.width, true);
                break;
            case 1:
                matrix.postRotate(180);
                rotatedBitmap = Bitmap.createScaledBitmap(rotatedBitmap, obj.height, obj.width, true);
                break;
            case 2:
                matrix.postRotate(270);
                rotatedBitmap = Bitmap.createScaledBitmap(rotatedBitmap, obj.height, obj.width, true);
                break;
            case 6:
                matrix.postRotate(0);
                rotatedBitmap = Bitmap.createScaledBitmap(rotatedBitmap, obj.height, obj.width, true);
                break;
            // Any other code keeps width × height and applies an identity matrix.
            default:
                rotatedBitmap = Bitmap.createScaledBitmap(rotatedBitmap, obj.width, obj.height, true);
                // Not rotate
        }
        return Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), matrix, true);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The cache key covers only the orientation code, not the target dimensions.
        messageDigest.update(("rotate" + imageOrientation).getBytes());
    }
}
