package gable.sto.adaarchitecture.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryUtil {
    private Context context;

    public GalleryUtil(Context context) {
        this.context = context;
    }

    public JSONArray getAllGallery(int limit) throws JSONException {
        JSONArray result = new JSONArray();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN};
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The limit is appended to the sort order string; newer platform versions reject LIMIT
        // inside sortOrder.
        Cursor cursor = context.getContentResolver().query(uri, projection, null,null, MediaStore.Images.Media.DATE_TAKEN + " desc " + (limit>0?"LIMIT "+limit:""));
        // The query may return null, which would throw here. The cursor is never closed.
        int columnIndexData = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int columnIndexFolderName = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        // Rows come newest first by DATE_TAKEN; each becomes {"folder","path"}, with the path
        // taken from the DATA column.
        if (cursor.moveToFirst()) {
            do {
                JSONObject object = new JSONObject();
                String absolutePathOfImage = cursor.getString(columnIndexData);
                String folder = cursor.getString(columnIndexFolderName);
                object.put("folder",folder);
                object.put("path",absolutePathOfImage);
                result.put(object);
            } while (cursor.moveToNext());
        }
        return result;
    }

    public JSONArray getAllGallery() throws JSONException {
        JSONArray result = new JSONArray();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN};
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Same as the limited version without LIMIT, returning every image.
        Cursor cursor = context.getContentResolver().query(uri, projection, null,null, MediaStore.Images.Media.DATE_TAKEN + " desc ");
        int columnIndexData = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int columnIndexFolderName = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        if (cursor.moveToFirst()) {
            do {
                JSONObject object = new JSONObject();
                String absolutePathOfImage = cursor.getString(columnIndexData);
                String folder = cursor.getString(columnIndexFolderName);
                object.put("folder",folder);
                object.put("path",absolutePathOfImage);
                result.put(object);
            } while (cursor.moveToNext());
        }
        return result;
    }

    public JSONArray getAllVideoGallery() throws JSONException {
        JSONArray result = new JSONArray();
        String[] projection = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN
        };
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Video variant; uses the same "path" key as images so consumers can treat both alike.
        Cursor cursor = context.getContentResolver().query(uri, projection, null,null, MediaStore.Video.Media.DATE_TAKEN + " desc ");
        int columnIndexData = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        int columnIndexFolderName = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        if (cursor.moveToFirst()) {
            do {
                JSONObject object = new JSONObject();
                String absolutePathOfImage = cursor.getString(columnIndexData);
                String folder = cursor.getString(columnIndexFolderName);
                object.put("folder",folder);
                object.put("path",absolutePathOfImage);
                result.put(object);
            } while (cursor.moveToNext());
        }
        return result;
    }
}
