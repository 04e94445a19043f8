/*
 * Gson-mapped short form of a fight with an id, a raw event date string and a list of fight
 * styles. getDate turns the string into a Date on demand. The fight-style list starts empty and
 * can be replaced.
 */
package com.draleza.tablet.DataExtra;

import com.draleza.tablet.Support.DateUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FightSummary {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("event_date")
    @Expose
    private String eventDate;
    @SerializedName("fight_style")
    @Expose
    private List<FightStyle> fightStyle = new ArrayList<FightStyle>();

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
     * @param id
     * The id
     */
    public void setId(int id) {
        this.id = id;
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
     * Converts the stored string on every call through DateUtil.convertDate. Nothing is cached, so
     * a change made by setEventDate shows up on the next call.
     */
    public Date getDate() {
        return DateUtil.convertDate(eventDate);
    }

    /**
     *
     * @param eventDate
     * The event_date
     */
    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    /**
     *
     * @return
     * The fightStyles
     */
    public List<FightStyle> getFightStyles() {
        return fightStyle;
    }

    /**
     *
     * @param fightStyle
     * The fight_style
     */
    public void setFightStyles(List<FightStyle> fightStyle) {
        this.fightStyle = fightStyle;
    }

}
