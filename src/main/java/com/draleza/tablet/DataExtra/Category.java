package com.draleza.tablet.DataExtra;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a post category from the config. CategoryDao stores it in a table whose slug,
 * title and description columns are not null, so those getters never return null.
 */
public class Category {

    /**
     * The id is 0 when the key is missing.
     */
    @SerializedName("id")
    @Expose
    private int id;
    /**
     * The "" defaults cover a missing key. A JSON null still overwrites them, and the getters turn
     * it back into "".
     */
    @SerializedName("slug")
    @Expose
    private String slug = "";
    @SerializedName("title")
    @Expose
    private String title = "";
    @SerializedName("description")
    @Expose
    private String description = "";
    /**
     * Id of the parent category, 0 for a top level one.
     */
    @SerializedName("parent")
    @Expose
    private int parent;

    /**
     *
     * @return
     * The id
     */
    public int getId() {
        return id;
    }

    /**
     *
     * @return
     * The slug, "" when it is null
     */
    public String getSlug() {
        return slug != null ? slug : "";
    }

    /**
     *
     * @return
     * The title, "" when it is null
     */
    public String getTitle() {
        return title != null ? title : "";
    }

    /**
     *
     * @return
     * The description, "" when it is null
     */
    public String getDescription() {
        return description != null ? description : "";
    }

    /**
     *
     * @return
     * The parent id
     */
    public int getParent() {
        return parent;
    }

}
