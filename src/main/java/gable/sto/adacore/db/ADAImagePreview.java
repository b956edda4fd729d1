/*
 * Gson-mapped link preview holding the link, image, title, description and image width and height;
 * unlike its neighbours it does not implement Serializable.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

public class ADAImagePreview {
    public @SerializedName("link") String link;
    public @SerializedName("image") String image;
    public @SerializedName("title") String title;
    public @SerializedName("description") String description;
    public @SerializedName("imageWidth") int imageWidth;
    public @SerializedName("imageHeight") int imageHeight;
}
