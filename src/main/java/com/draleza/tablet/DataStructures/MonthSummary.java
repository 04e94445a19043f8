package com.draleza.tablet.DataStructures;

import android.util.SparseArray;

import com.draleza.tablet.DataExtra.FightStyle;
import com.draleza.tablet.DataExtra.FightSummary;
import com.draleza.tablet.DataExtra.Query;
import com.draleza.tablet.Support.DateUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MonthSummary {

	@Expose
	@SerializedName("status")
    private String status;
	@Expose
	@SerializedName("count")
    private int count;
    @Expose
    @SerializedName("count_total")
    private int countTotal;
    @Expose
    @SerializedName("fights")
    private List<FightSummary> fights = new ArrayList<FightSummary>();
	@Expose
	@SerializedName("query")
    private Query query;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCountTotal() {
        return countTotal;
    }

    public void setCountTotal(int countTotal) {
        this.countTotal = countTotal;
    }

    /**
     * List of fights for a month.
     *
     * @return List of FightSummary
     */
    public List<FightSummary> getFights() {
        return fights;
    }

    /**
     * Set list of fights for a month.
     *
     * @param fights
     */
    public void setFights(List<FightSummary> fights) {
        this.fights = fights;
        mOrderedSummary.clear();
    }

    public Query getQuery() {
        return query;
    }

    /**
     * Set query for month summary.
     *
     * @param query
     */
    public void setQuery(Query query) {
        this.query = query;
    }

    /**
     * Cache from day of month to the styles of that day; setFights clears it.
     */
    private SparseArray<List<FightStyle>> mOrderedSummary = new SparseArray<>();

    /**
     * Distinct fight styles (by term id) of the fights on the given day of the
     * current month; the result is cached per day.
     */
    public List<FightStyle> getDaySummary(int day) {
        // A cached day returns the same list instance each time, so callers must not change it.
        List<FightStyle> result = mOrderedSummary.get(day);
        if (result == null) {
            // Keyed by term id: fights sharing a style add it once, and the last one seen wins.
            // valueAt then yields the styles in ascending term id.
            SparseArray<FightStyle> summary = new SparseArray<>();
            // Only the day of the month is compared below, so the date is put in January, which
            // has all 31 days; day 31 then never rolls into the next month.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.MONTH, Calendar.JANUARY);
            cal.set(Calendar.DAY_OF_MONTH, day);
            Date date = cal.getTime();
            for (FightSummary fight : getFights()) {
                // Compares only the day of the month, so a fight dated on the 5th of another month
                // also counts for day 5.
                if (DateUtil.isSameDayOfMonth(fight.getDate(), date)) {
                    for (FightStyle fs : fight.getFightStyles()) {
                        summary.put(fs.getTermId(), fs);
                    }
                }
            }
            // Sized exactly to the number of distinct styles. Days with no fights cache an empty
            // list.
            result = new ArrayList<>(summary.size());
            for (int i = 0; i < summary.size(); i++) {
                result.add(summary.valueAt(i));
            }
            mOrderedSummary.put(day, result);
        }
        return result;
    }
}
