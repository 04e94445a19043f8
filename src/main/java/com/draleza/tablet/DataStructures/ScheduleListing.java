package com.draleza.tablet.DataStructures;

import com.draleza.tablet.Support.DateUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Gson model of a /schedule/ response: one Schedule a location, each with its TV shows. Only the
 * schedules are read; the envelope keys (status, count, query) and the location are ignored.
 */
public class ScheduleListing {

    @Expose
    @SerializedName("schedule")
    private List<Schedule> schedule = new ArrayList<Schedule>();

    /**
     *
     * @return List of Schedule, never null
     */
    public List<Schedule> getSchedule() {
        // An explicit "schedule": null makes Gson write null over the initializer; this guard
        // restores an empty list.
        if (schedule == null) {
            schedule = new ArrayList<Schedule>();
        }
        return schedule;
    }

    /**
     * One location's block of shows. Read its shows only through getUniqueShows, which filters and
     * orders them.
     */
    public static class Schedule {

        @Expose
        @SerializedName("shows")
        private List<Show> shows = new ArrayList<Show>();

        /**
         * The shows sorted by start (equal starts by end), keeping only the first of the shows
         * that share one id and one start. The TV grid relies on this order.
         *
         * @return a new List of Show, never null
         */
        public List<Show> getUniqueShows() {
            List<Show> result = new ArrayList<Show>();
            if (shows == null) {
                return result;
            }

            // Keys are "id@startMillis". Show 7 starting at 1000 gives "7@1000", and the same id
            // at another start is kept.
            Set<String> seen = new HashSet<String>();
            for (Show show : shows) {
                // Null entries are skipped. Because the key uses parsed millis, one instant
                // written with two zone offsets counts as a duplicate. Shows whose start does not
                // parse all share Long.MIN_VALUE, so only the first such show per id is kept.
                if (show != null && seen.add(show.getId() + "@" + show.getStartMillis())) {
                    result.add(show);
                }
            }

            // The sort is stable, so shows with the same start and end keep their feed order.
            Collections.sort(result, new Comparator<Show>() {
                @Override
                public int compare(Show lhs, Show rhs) {
                    // Ties on start fall back to end, so a shorter show with the same start comes
                    // first.
                    int res = lhs.compareStart(rhs);
                    if (res == 0) {
                        res = compareMillis(lhs.getEndMillis(), rhs.getEndMillis());
                    }
                    return res;
                }
            });
            return result;
        }
    }

    /**
     * One TV show. Its dates are compared through the cached millis, never the raw strings.
     */
    public static class Show {

        @Expose
        @SerializedName("id")
        private int id;
        @Expose
        @SerializedName("title")
        private String title;
        /**
         * The dates are kept as the raw JSON strings; the parsed instants are cached below.
         */
        @Expose
        @SerializedName("start")
        private String start;
        @Expose
        @SerializedName("end")
        private String end;

        /**
         * Parsed start and end in millis, filled on first use. Transient, so Gson leaves them out.
         */
        private transient Long mStartMillis;
        private transient Long mEndMillis;

        /**
         *
         * @return
         * The TV show id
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
         * The start date string
         */
        public String getStart() {
            return start;
        }

        /**
         *
         * @return
         * The end date string
         */
        public String getEnd() {
            return end;
        }

        /**
         * Compares the start instants, so equal instants written in different zones compare as 0.
         *
         * @return negative, 0 or positive as this show starts before, with or after the other
         */
        public int compareStart(Show other) {
            return compareMillis(getStartMillis(), other.getStartMillis());
        }

        /**
         * Parsed once and then reused. A failed parse is cached as Long.MIN_VALUE too, so it is
         * not retried.
         */
        private long getStartMillis() {
            if (mStartMillis == null) {
                mStartMillis = toMillis(start);
            }
            return mStartMillis;
        }

        private long getEndMillis() {
            if (mEndMillis == null) {
                mEndMillis = toMillis(end);
            }
            return mEndMillis;
        }

        /**
         * A missing or unparseable date gives Long.MIN_VALUE, which sorts first.
         */
        private static long toMillis(String dateString) {
            // The null check keeps a missing "start" or "end" key from reaching the parser.
            Date date = (dateString != null) ? DateUtil.convertDate(dateString) : null;
            return (date != null) ? date.getTime() : Long.MIN_VALUE;
        }
    }

    /**
     * Long.compare needs API 19, and minSdkVersion is 16.
     */
    private static int compareMillis(long lhs, long rhs) {
        // Returns -1, 0 or 1 rather than a difference cast to int. Such a cast could overflow and
        // flip the sign when Long.MIN_VALUE meets a real time.
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }
}
