/*
 * Gson-mapped record of one fight event, with getters only. Each field is filled from the JSON key
 * named in its @SerializedName annotation. fightStyle and relatedPosts start as empty lists and
 * keep them when their keys are absent.
 */
package com.draleza.tablet.DataExtra;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FightInfo {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("type")
    @Expose
    private String type;
    /**
     * Kept as the raw JSON string; this class never parses it.
     */
    @SerializedName("event_date")
    @Expose
    private String eventDate;
    @SerializedName("location")
    @Expose
    private String location;
    @SerializedName("venue")
    @Expose
    private String venue;
    @SerializedName("broadcaster")
    @Expose
    private String broadcaster;
    /**
     * A primitive, so it reads false when the key is absent.
     */
    @SerializedName("live")
    @Expose
    private boolean live;
    @SerializedName("fight_style")
    @Expose
    private List<FightStyle> fightStyle = new ArrayList<FightStyle>();
    /**
     * Unlike the two other lists, cards has no initializer, so getCards returns null when the key
     * is missing.
     */
    @SerializedName("cards")
    @Expose
    private List<Card> cards;
    @SerializedName("related_posts")
    @Expose
    private List<Post> relatedPosts = new ArrayList<Post>();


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
     * The title
     */
    public String getTitle() {
        return title;
    }

    /**
     *
     * @return
     * The type
     */
    public String getType() {
        return type;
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

    /**
     *
     * @return
     * The venue
     */
    public String getVenue() {
        return venue;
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
     * The fightStyle
     */
    public List<FightStyle> getFightStyle() {
        return fightStyle;
    }


    public List<Post> getRelatedPosts() {
        return relatedPosts;
    }

    /**
     *
     * @return
     * The cards
     */
    public List<Card> getCards() {
        return cards;
    }


}
