package com.draleza.tablet.DataExtra;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model for one event of a fight listing ("featured" or "results"). It is the listing
 * version of FightInfo, with images and without cards.
 */
public class FightEvent {

    /**
     * The id is 0 when the key is missing.
     */
    @SerializedName("id")
    @Expose
    private int id;
    /**
     * May hold HTML entities; callers decode it with Html.fromHtml.
     */
    @SerializedName("title")
    @Expose
    private String title = "";
    /**
     * The date is kept as the raw JSON string. No parsing happens in this class.
     */
    @SerializedName("event_date")
    @Expose
    private String eventDate;
    /**
     * Location and broadcaster have no default and are null when missing.
     */
    @SerializedName("location")
    @Expose
    private String location;
    @SerializedName("broadcaster")
    @Expose
    private String broadcaster;
    /**
     * It is false when the key is missing.
     */
    @SerializedName("live")
    @Expose
    private boolean live;
    @SerializedName("fight_style")
    @Expose
    private List<FightStyle> fightStyle = new ArrayList<FightStyle>();
    @SerializedName("images")
    @Expose
    private List<Image> images = new ArrayList<Image>();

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
     * The title, "" when it is null
     */
    public String getTitle() {
        return title != null ? title : "";
    }

    /**
     *
     * @return
     * The eventDate
     */
    public String getEventDate() {
        return eventDate;
    }

    /**
     *
     * @return
     * The location
     */
    public String getLocation() {
        return location;
    }

    public String getBroadcaster() {
        return broadcaster;
    }

    public boolean isLive() {
        return live;
    }

    /**
     *
     * @return
     * The fightStyle, never null
     */
    public List<FightStyle> getFightStyle() {
        // A JSON null overwrites the initializer, so an empty list replaces it here.
        if (fightStyle == null) {
            fightStyle = new ArrayList<FightStyle>();
        }
        return fightStyle;
    }

    /**
     *
     * @return
     * The images
     */
    public List<Image> getImages() {
        // Unlike getFightStyle, this has no null check: a JSON null reaches the caller.
        return images;
    }

}
