/*
 * Gson-mapped image description: a type string, a URL and pixel width and height. getImageType
 * maps the free-form type string onto the ImageType enum so callers can pick an image by kind.
 */
package com.draleza.tablet.DataExtra;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Image with a type, url and size
 */
public class Image {
    /**
     * UNKNOWN is the result for any type string that matches none of the known names.
     */
    public enum ImageType { THUMBNAIL, SQUARE_FEAT, SQUARE_FEAT_SMALL, EVENT_POSTER,
        FIGHTER_THUMB, FEATURED_EVENT, EVENT_THUMB, RELATED_ARTICLE,
        THUMBNAIL_WP, MEDIUM_WP, MEDIUM_LARGE_WP, LARGE_WP,  // wordpress types
        ORIGINAL, SINGLE,
        UNKNOWN };

    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("width")
    @Expose
    private int width;
    @SerializedName("height")
    @Expose
    private int height;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Compares the whole string, ignoring case, so "Medium-Large-WP" gives MEDIUM_LARGE_WP, and
     * "thumbnail" never matches "thumbnail-wp". Any other string gives UNKNOWN. A null type throws
     * NullPointerException, because equalsIgnoreCase is called on it.
     */
    public ImageType getImageType() {
        ImageType itype = ImageType.UNKNOWN;
        if (type.equalsIgnoreCase("thumbnail"))
            itype = ImageType.THUMBNAIL;
        else if (type.equalsIgnoreCase("square-feat"))
            itype = ImageType.SQUARE_FEAT;
        else if (type.equalsIgnoreCase("square-feat-small"))
            itype = ImageType.SQUARE_FEAT_SMALL;
        else if (type.equalsIgnoreCase("event-poster"))
            itype = ImageType.EVENT_POSTER;
        else if (type.equalsIgnoreCase("fighter-thumb"))
            itype = ImageType.FIGHTER_THUMB;
        else if (type.equalsIgnoreCase("featured-event"))
            itype = ImageType.FEATURED_EVENT;
        else if (type.equalsIgnoreCase("event-thumb"))
            itype = ImageType.EVENT_THUMB;
        else if (type.equalsIgnoreCase("related-article"))
            itype = ImageType.RELATED_ARTICLE;
        else if (type.equalsIgnoreCase("thumbnail-wp"))
            itype = ImageType.THUMBNAIL_WP;
        else if (type.equalsIgnoreCase("medium-wp"))
            itype = ImageType.MEDIUM_WP;
        else if (type.equalsIgnoreCase("medium-large-wp"))
            itype = ImageType.MEDIUM_LARGE_WP;
        else if (type.equalsIgnoreCase("large-wp"))
            itype = ImageType.LARGE_WP;
        else if (type.equalsIgnoreCase("original"))
            itype = ImageType.ORIGINAL;
        else if (type.equalsIgnoreCase("single"))
            itype = ImageType.SINGLE;

        return itype;
    }

}
