/*
 * Gson-mapped listing response holding a featured list and a results list of fight events. Both
 * lists start empty and can be replaced through the setters.
 */
package com.draleza.tablet.DataExtra;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FightListingResult {

    public List<FightEvent> getFeatured() {
        return featured;
    }

    public void setFeatured(List<FightEvent> featured) {
        this.featured = featured;
    }

    public List<FightEvent> getFightEvents() {
        return fightEvents;
    }

    public void setFightEvents(List<FightEvent> fightEvents) {
        this.fightEvents = fightEvents;
    }

    @SerializedName("featured")
    @Expose
    private List<FightEvent> featured = new ArrayList<FightEvent>();

    /**
     * The JSON key "results" fills this list.
     */
    @SerializedName("results")
    @Expose
    private List<FightEvent> fightEvents = new ArrayList<FightEvent>();
}
