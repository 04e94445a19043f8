/*
 * Models the configuration document as a tree mapped from JSON. Each field carries a
 * SerializedName giving its JSON key and an Expose marker. The inner classes give the element
 * types of the lists (colors, fight styles, stream feeds, time zones and notification intervals)
 * and one object of per-screen image aspect ratios. The outer class has getters but no setters, so
 * its content is fixed by the constructor, while several inner classes also offer setters. Because
 * the inner classes are not static, each instance made in Java code is tied to an enclosing
 * ConfigListing.
 */
package com.draleza.tablet.DataStructures;

import com.draleza.tablet.DataExtra.Category;
import com.draleza.tablet.DataExtra.MenuItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ConfigListing {
    /**
     * The lists start empty, but the constructor replaces every one of them with its argument, so
     * passing null makes the matching getter return null rather than an empty list.
     */
    @Expose
    @SerializedName("menuItems")
    private List<MenuItem> menuItems = new ArrayList<>();
    @Expose
    @SerializedName("colorsArray")
    private List<ColorsArray> colorsArray = new ArrayList<ColorsArray>();
    @Expose
    @SerializedName("fightStyles")
    private List<FightStyle> fightStyles = new ArrayList<FightStyle>();
    @Expose
    @SerializedName("streamContents")
    private List<StreamContent> streamContents = new ArrayList<StreamContent>();
    @Expose
    @SerializedName("timeZones")
    private List<TimeZone> timeZones = new ArrayList<TimeZone>();
    @Expose
    @SerializedName("notificationsAdvanceIntervals")
    private List<NotificationsAdvanceInterval> notificationsAdvanceIntervals = new ArrayList<NotificationsAdvanceInterval>();
    @Expose
    @SerializedName("categories")
    private List<Category> categories = new ArrayList<Category>();
    /**
     * Holds plain strings, unlike fightStyles, whose elements pair a name with a color.
     */
    @Expose
    @SerializedName("podcastFightStyles")
    private List<String> podcastFightStyles = new ArrayList<String>();
    @Expose
    @SerializedName("capTVScheduleToMonthEnd")
    private boolean capTVScheduleToMonthEnd;
    /**
     * A single object rather than a list, and the constructor stores whatever it is given, so
     * getImageAspectRatios returns null when it was built with null.
     */
    @Expose
    @SerializedName("imageAspectRatios")
    private ImageAspectRatios imageAspectRatios;

    /**
     * Parameter order differs from field order: the boolean comes first and imageAspectRatios sits
     * between the lists, so check positions when calling. Arguments are stored as given, not
     * copied, so later changes to the caller's lists show through the getters.
     */
    public ConfigListing(boolean capTVScheduleToMonthEnd, List<MenuItem> menuItems, List<ColorsArray> colorsArray, List<FightStyle> fightStyles, List<StreamContent> streamContents, List<TimeZone> timeZones, List<NotificationsAdvanceInterval> notificationsAdvanceIntervals, ImageAspectRatios imageAspectRatios, List<Category> categories, List<String> podcastFightStyles) {
        this.capTVScheduleToMonthEnd = capTVScheduleToMonthEnd;
        this.menuItems = menuItems;
        this.colorsArray = colorsArray;
        this.fightStyles = fightStyles;
        this.streamContents = streamContents;
        this.timeZones = timeZones;
        this.notificationsAdvanceIntervals = notificationsAdvanceIntervals;
        this.imageAspectRatios = imageAspectRatios;
        this.categories = categories;
        this.podcastFightStyles = podcastFightStyles;
    }

    public boolean isCapTVScheduleToMonthEnd() {
        return capTVScheduleToMonthEnd;
    }

    /**
     * Each list getter returns the stored list itself, so a caller that edits it changes this
     * configuration for every other reader.
     */
    public List<MenuItem> getMenuItems() {
        return menuItems;
    }

    public List<ColorsArray> getColorsArray() {
        return colorsArray;
    }

    public List<FightStyle> getFightStyles() {
        return fightStyles;
    }

    public List<StreamContent> getStreamContents() {
        return streamContents;
    }

    public List<TimeZone> getTimeZones() {
        return timeZones;
    }

    public List<NotificationsAdvanceInterval> getNotificationsAdvanceIntervals() {
        return notificationsAdvanceIntervals;
    }

    public ImageAspectRatios getImageAspectRatios() {
        return imageAspectRatios;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<String> getPodcastFightStyles() {
        return podcastFightStyles;
    }

    /**
     * Has only getters and no declared constructor, so its name and hexValue come from the JSON
     * keys and Java code cannot change them afterwards.
     */
    public class ColorsArray {
        @Expose
        @SerializedName("hexValue")
        private String hexValue;
        @Expose
        @SerializedName("name")
        private String name;

        public String getName() {
            return name;
        }

        public String getHexValue() {
            return hexValue;
        }
    }

    /**
     * Shares its simple name with java.util.TimeZone, so inside this file, and wherever it is
     * imported, TimeZone means this class and the JDK one must be fully qualified. The offset is a
     * whole int, with no unit checked here.
     */
    public class TimeZone {

        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("differenceToGMT")
        private int differenceToGMT;

        /**
         * Leaves name null and the offset at 0. As an inner class it still needs an enclosing
         * instance, as in listing.new TimeZone().
         */
        public TimeZone() {}

        public TimeZone(String name, int differenceToGMT) {
            this.name = name;
            this.differenceToGMT = differenceToGMT;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getDifferenceToGMT() {
            return differenceToGMT;
        }

        public void setDifferenceToGMT(int differenceToGMT) {
            this.differenceToGMT = differenceToGMT;
        }

    }

    /**
     * Pairs a display string with an apiFeed string from the JSON; neither is checked or parsed
     * here.
     */
    public class StreamContent {

        @Expose
        @SerializedName("display")
        private String display;
        @Expose
        @SerializedName("apiFeed")
        private String apiFeed;

        public StreamContent() {}

        public StreamContent(String display, String apiFeed) {
            this.display = display;
            this.apiFeed = apiFeed;
        }

        public String getDisplay() {
            return display;
        }

        public void setDisplay(String display) {
            this.display = display;
        }

        public String getApiFeed() {
            return apiFeed;
        }

        public void setApiFeed(String apiFeed) {
            this.apiFeed = apiFeed;
        }

    }

    /**
     * Pairs an int timeValue with its displayTitle. Nothing here ties the title text to the
     * number, so whoever supplies them must keep the two in step.
     */
    public class NotificationsAdvanceInterval {

        @Expose
        @SerializedName("timeValue")
        private int timeValue;
        @Expose
        @SerializedName("displayTitle")
        private String displayTitle;

        public NotificationsAdvanceInterval() {}

        public NotificationsAdvanceInterval(int timeValue, String displayTitle) {
            this.timeValue = timeValue;
            this.displayTitle = displayTitle;
        }

        public int getTimeValue() {
            return timeValue;
        }

        public void setTimeValue(int timeValue) {
            this.timeValue = timeValue;
        }

        public String getDisplayTitle() {
            return displayTitle;
        }

        public void setDisplayTitle(String displayTitle) {
            this.displayTitle = displayTitle;
        }

    }

    /**
     * Holds one float per screen element, each read from the JSON key of the same name. A value
     * such as 1.5 is stored as given, and nothing here checks that it is positive or non-zero.
     */
    public class ImageAspectRatios {

        @Expose
        @SerializedName("relatedArticles")
        private float relatedArticles;
        @Expose
        @SerializedName("homeOverlay")
        private float homeOverlay;
        @Expose
        @SerializedName("streamsFeaturedCell")
        private float streamsFeaturedCell;
        @Expose
        @SerializedName("streamsNormalCell")
        private float streamsNormalCell;
        @Expose
        @SerializedName("fightsFeaturedCell")
        private float fightsFeaturedCell;
        @Expose
        @SerializedName("fightsNormalCell")
        private float fightsNormalCell;
        @Expose
        @SerializedName("fightsListingFeaturedCell")
        private float fightsListingFeaturedCell;
        @Expose
        @SerializedName("fightsListingNormalCell")
        private float fightsListingNormalCell;
        @Expose
        @SerializedName("podcastLAWFeaturedCell")
        private float podcastLAWFeaturedCell;
        @Expose
        @SerializedName("podcastLAWNormalCell")
        private float podcastLAWNormalCell;
        @Expose
        @SerializedName("podcastLAWPlaybackOverlay")
        private float podcastLAWPlaybackOverlay;
        /**
         * Both the JSON key and the field start with a capital TV, which is why the getter is
         * named getTVShowDetail.
         */
        @Expose
        @SerializedName("TVShowDetail")
        private float TVShowDetail;

        /**
         * Takes the twelve ratios in the same order the fields are declared; swapping two float
         * arguments compiles silently, so match positions with care.
         */
        public ImageAspectRatios(float relatedArticles, float homeOverlay, float streamsFeaturedCell, float streamsNormalCell, float fightsFeaturedCell, float fightsNormalCell, float fightsListingFeaturedCell, float fightsListingNormalCell, float podcastLAWFeaturedCell, float podcastLAWNormalCell, float podcastLAWPlaybackOverlay, float tVShowDetail) {
            this.relatedArticles = relatedArticles;
            this.homeOverlay = homeOverlay;
            this.streamsFeaturedCell = streamsFeaturedCell;
            this.streamsNormalCell = streamsNormalCell;
            this.fightsFeaturedCell = fightsFeaturedCell;
            this.fightsNormalCell = fightsNormalCell;
            this.fightsListingFeaturedCell = fightsListingFeaturedCell;
            this.fightsListingNormalCell = fightsListingNormalCell;
            this.podcastLAWFeaturedCell = podcastLAWFeaturedCell;
            this.podcastLAWNormalCell = podcastLAWNormalCell;
            this.podcastLAWPlaybackOverlay = podcastLAWPlaybackOverlay;
            // No this. is needed here: the parameter tVShowDetail differs in case from the field
            // TVShowDetail, so the bare name refers to the field.
            TVShowDetail = tVShowDetail;
        }

        public float getRelatedArticles() {
            return relatedArticles;
        }

        public float getHomeOverlay() {
            return homeOverlay;
        }

        public float getStreamsFeaturedCell() {
            return streamsFeaturedCell;
        }

        public float getStreamsNormalCell() {
            return streamsNormalCell;
        }

        public float getFightsFeaturedCell() {
            return fightsFeaturedCell;
        }

        public float getFightsNormalCell() {
            return fightsNormalCell;
        }

        public float getFightsListingFeaturedCell() {
            return fightsListingFeaturedCell;
        }

        public float getFightsListingNormalCell() {
            return fightsListingNormalCell;
        }

        public float getPodcastLAWFeaturedCell() {
            return podcastLAWFeaturedCell;
        }

        public float getPodcastLAWNormalCell() {
            return podcastLAWNormalCell;
        }

        public float getPodcastLAWPlaybackOverlay() {
            return podcastLAWPlaybackOverlay;
        }

        public float getTVShowDetail() {
            return TVShowDetail;
        }

    }

    /**
     * Separate from com.draleza.tablet.DataExtra.FightStyle, which MonthSummary uses. Check
     * which one is imported.
     */
    public class FightStyle {

        /**
         * The color key here is colorHexValue, whereas ColorsArray uses hexValue for its color.
         */
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("colorHexValue")
        private String colorHexValue;

        /**
         * Leaves both strings null until the setters or deserialization fill them in.
         */
        public FightStyle() {

        }

        public FightStyle(String name, String colorHexValue) {
            this.name = name;
            this.colorHexValue = colorHexValue;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getColorHexValue() {
            return colorHexValue;
        }

        public void setColorHexValue(String colorHexValue) {
            this.colorHexValue = colorHexValue;
        }

    }
}
