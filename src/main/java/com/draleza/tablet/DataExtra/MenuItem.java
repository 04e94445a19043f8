/*
 * Gson-mapped navigation menu entry: a caption, an integer functionality code, plain and selected
 * image URLs, and a hit URL. The static codes give names to the functionality values.
 */
package com.draleza.tablet.DataExtra;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Menu entry with caption, functionality code and image URLs
 */
public class MenuItem {
    @Expose
    @SerializedName("caption")
    private String caption;
    @Expose
    @SerializedName("functionalityCode")
    private int functionalityCode;
    @Expose
    @SerializedName("imageURL")
    private String imageURL;
    @Expose
    @SerializedName("selectedImageURL")
    private String selectedImageURL;
    @Expose
    @SerializedName("hitURL")
    private String hitURL;

    /**
     * Named values for functionalityCode, numbered 1 to 7.
     */
    public static final int HOME = 1;
    public static final int NEWS = 2;
    public static final int FIGHTS = 3;
    public static final int LAW = 4;
    public static final int TV = 5;
    public static final int PODCASTS = 6;
    public static final int VIDEOS = 7;

    public String getCaption() {
        return caption;
    }

    /**
     * The primitive field is boxed on return, so the result is never null and reads 0 when the key
     * is absent.
     */
    public Integer getFunctionalityCode() {
        return functionalityCode;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getSelectedImageURL() {
        return selectedImageURL;
    }

    public String getHitURL() {
        return hitURL;
    }

}
