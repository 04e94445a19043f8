package com.draleza.tablet.DataExtra;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a fight style term of an event. Not the same class as ConfigListing.FightStyle
 * (name and colour from the config).
 */
public class FightStyle {

    /**
     * The term id is 0 when the key is missing.
     */
    @SerializedName("term_id")
    @Expose
    private int termId;
    /**
     * Matched, lower-cased, against the config fight style names.
     */
    @SerializedName("name")
    @Expose
    private String name = "";
    /**
     * Unlike the name, the slug has no default and is null when missing.
     */
    @SerializedName("slug")
    @Expose
    private String slug;

    /**
     *
     * @return
     * The termId
     */
    public int getTermId() {
        return termId;
    }

    /**
     *
     * @return
     * The name, "" when it is null
     */
    public String getName() {
        return name != null ? name : "";
    }

    /**
     *
     * @return
     * The slug
     */
    public String getSlug() {
        return slug;
    }

}
