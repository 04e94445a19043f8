/*
 * Models a JSON response carrying a status string, a count, a query object with id and dev
 * strings, and a list of TV shows under the tv_show key. Every field has both a getter and a
 * setter, so the object can be filled by Gson or by hand. TvShow titles are stored raw and are
 * decoded from HTML only when read.
 */
package com.draleza.tablet.DataStructures;

import android.text.Html;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ModalListing {

    @Expose
    @SerializedName("status")
    private String status;
    /**
     * A boxed Integer, so it can be null, and unboxing a null count to int throws
     * NullPointerException. Nothing keeps it equal to tvShow.size().
     */
    @Expose
    @SerializedName("count")
    private Integer count;
    @Expose
    @SerializedName("query")
    private Query query;
    /**
     * Starts empty, but setTvShow can replace it with null.
     */
    @Expose
    @SerializedName("tv_show")
    private List<TvShow> tvShow = new ArrayList<TvShow>();


    public String getStatus() {
        return status;
    }

    public Integer getCount() {
        return count;
    }

    public List<TvShow> getTvShow() {
        return tvShow;
    }

    public Query getQuery() {
        return query;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setTvShow(List<TvShow> tvShow) {
        this.tvShow = tvShow;
    }

    public void setQuery(Query query) {
        this.query = query;
    }


    /**
     * A non-static inner class, separate from the DataExtra Query that MonthSummary imports, so
     * check which one is imported.
     */
    public class Query {

        @Expose
        @SerializedName("id")
        private String id;
        @Expose
        @SerializedName("dev")
        private String dev;

        public String getId() {
            return id;
        }

        public String getDev() {
            return dev;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setDev(String dev) {
            this.dev = dev;
        }

    }

    public class TvShow {
        @Expose
        @SerializedName("id")
        private Integer id;
        @Expose
        @SerializedName("title")
        private String title;
        @Expose
        @SerializedName("description")
        private String description;
        @Expose
        @SerializedName("airing_description")
        private String airingDescription;
        @Expose
        @SerializedName("image_url")
        private String imageUrl;
        /**
         * Dates are kept as raw strings; nothing here parses or orders them.
         */
        @Expose
        @SerializedName("next_air_dates")
        private List<String> nextAirDates = new ArrayList<String>();

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        /**
         * Decodes the stored HTML on every call, so after setTitle("Tom &amp; Jerry") this returns
         * "Tom & Jerry". Tags are dropped and only their text is kept, so the result can differ
         * from what was set.
         */
        public String getTitle() {
            return Html.fromHtml(title).toString();
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getAiringDescription() {
            return airingDescription;
        }

        public void setAiringDescription(String airingDescription) {
            this.airingDescription = airingDescription;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public List<String> getNextAirDates() {
            return nextAirDates;
        }

        public void setNextAirDates(List<String> nextAirDates) {
            this.nextAirDates = nextAirDates;
        }

    }
}
