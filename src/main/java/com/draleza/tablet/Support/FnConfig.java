/*
 * Loads a ConfigListing once and turns it into app-wide lookups: named colours, per-fight-style
 * colours, and categories keyed by id. It also brings the database in line with the config, saving
 * new fight styles and reconciling notification offsets. init must run before any other method,
 * because the getters read static fields that init fills. The colour getters return 0 until then,
 * but isPostLaw, getCategoriesForPost and anything that calls get() need the state init sets.
 */
package com.draleza.tablet.Support;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.util.Log;
import android.view.View;

import com.draleza.tablet.DataExtra.FightEvent;
import com.draleza.tablet.DataExtra.FightStyle;
import com.draleza.tablet.DataExtra.Post;
import com.draleza.tablet.DataStructures.ConfigListing;
import com.draleza.tablet.DatabaseObjects.CategoryDao;
import com.draleza.tablet.DatabaseObjects.DataManager;
import com.draleza.tablet.DatabaseObjects.FightStyleDao;
import com.draleza.tablet.DatabaseObjects.NotificationOffsetDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FnConfig {
	public static final String CONFIG_VERSION = "1";
    public static final int FEED_COUNT = 30;
	/**
	 * Config passed to init; stays null until init runs, so get() returns null before then.
	 */
	private static ConfigListing mConfigListing;
	/**
	 * Keyed by lower-cased style name, so a lookup must lower-case the name first.
	 */
	private static HashMap<String, Integer> mFightStyleColorMapping;
	/**
	 * Categories loaded from the database at the end of init, in fetch order, keyed by id.
	 */
	private static HashMap<Integer, CategoryDao> mCategories;
	/**
	 * Colour name to ARGB int, parsed from the config's hex strings.
	 */
	private static HashMap<String, Integer> mColourMapping;


	public static void init(@NotNull ConfigListing config) {
		mConfigListing = config;

		List<ConfigListing.ColorsArray> colours = get().getColorsArray();
		mColourMapping = new LinkedHashMap<String, Integer>(colours.size());
		for (ConfigListing.ColorsArray colour : colours) {
			// Color.parseColor throws IllegalArgumentException on a malformed hex string, which
			// stops init partway through.
			mColourMapping.put(colour.getName(), Color.parseColor(colour.getHexValue()));
		}
		/* Add fightstyleDaos and colors here */
		List<ConfigListing.FightStyle> fightStyles = config.getFightStyles();
		mFightStyleColorMapping =  new LinkedHashMap<String, Integer>(fightStyles.size());
		for (int i = 0; i < fightStyles.size(); i++) {

			String style = fightStyles.get(i).getName();
			// Only the colour map is lower-cased; the database check below compares the name
			// exactly as given.
			style = style.toLowerCase();
			int color = Color.parseColor(fightStyles.get(i).getColorHexValue());
			Log.d("filter", "adding " + style + ", color " + color);
			mFightStyleColorMapping.put(style, color);

		}
		// Only add fight styles if they do not already exist
		ArrayList<String> existingFightStyleNames = FightStyleDao.getFightStyleStringList();
		for (ConfigListing.FightStyle newStyle : fightStyles)
		{
			String stylename = newStyle.getName();
			if(!existingFightStyleNames.contains(stylename))
			{
				Log.d("filter", "Adding FightStyleDao " + stylename);

				FightStyleDao style = new FightStyleDao(stylename);
				style.saveToDb();
			}
		}
        /* Matching offsets keep their active state, offsets no longer in the config are deleted,
         * and if none of the kept offsets is active the first newly added one becomes active. */
		List<NotificationOffsetDao> existing = NotificationOffsetDao.getAllOffsets();
        List<ConfigListing.NotificationsAdvanceInterval> addList = get().getNotificationsAdvanceIntervals();
        boolean hasActive = false;
        final List<NotificationOffsetDao> removeList = new ArrayList<>();
		for (NotificationOffsetDao offset: existing) {
            boolean found = false;
            for (int i = 0; i < addList.size(); i++) {
                // A match is by time value alone, and a changed title is saved in place, so the
                // stored active flag is kept.
                if (offset.getOffset() == addList.get(i).getTimeValue()) {
                    if (!offset.getTitle().equals(addList.get(i).getDisplayTitle())) {
                        offset.setTitle(addList.get(i).getDisplayTitle());
                        offset.saveToDb();
                    }
                    // Removing the match leaves addList holding only intervals with no stored
                    // offset, which are the ones inserted below. The break is needed because the
                    // list has just shifted under index i.
                    addList.remove(i);
                    found = true;
                    break;
                }
            }

            if (!found) {
                removeList.add(offset);
            } else {
                // Example: stored 15 (active) and 60; config 15 and 30. 15 matches, so hasActive
                // becomes true; 60 is deleted; 30 is added inactive. If 60 had been the active
                // one, 30 would be added active.
                hasActive |= offset.isActive();
            }
		}

        for (NotificationOffsetDao offset : removeList) {
            offset.delete();
        }

        boolean isActive = !hasActive;
        for (ConfigListing.NotificationsAdvanceInterval entry : addList) {
            NotificationOffsetDao offset = new NotificationOffsetDao(entry.getDisplayTitle(), entry.getTimeValue(), isActive);
            offset.saveToDb();
            // After the first insert every later new offset is saved inactive.
            isActive = false;
        }
		mCategories = new LinkedHashMap<Integer, CategoryDao>();

		// The category map is rebuilt from the database each time, not from the config.
		List<CategoryDao> cats = DataManager.sharedInstance().fetchAllEntitiesWithName(CategoryDao.TABLE_NAME, null);
		for (CategoryDao dao : cats) {
			mCategories.put(dao.getId(), dao);
		}

	}


	public static ConfigListing get() {
		return mConfigListing;
	}

    @ColorInt
	public static int getColour(@StringRes int colourId, View view) {
        // In edit mode this returns 0 before any resource or map lookup.
        if (view.isInEditMode()) return 0;
        return getColour(colourId, view.getContext());
    }

    @ColorInt
    public static int getColour(@StringRes int colourId, Context context) {
        // The resource only supplies the colour name; the colour itself comes from the config
        // mapping.
        String colourStr = context.getString(colourId);

        int colour = 0;
        // Returns 0 both before init and for a name the config does not list.
        if (mColourMapping != null && mColourMapping.containsKey(colourStr)) {
            colour = mColourMapping.get(colourStr);
        }
        return colour;
    }
	@ColorInt
	public static int getColour(String colourId, View view) {
		int colour = 0;
		if (view != null && view.isInEditMode()) {
			// In the layout editor a null id shows green and any other id blue, so a view can be
			// seen without config.
			colour = colourId == null ? Color.GREEN : Color.BLUE;
		} else if (mColourMapping != null && mColourMapping.containsKey(colourId)) {
			colour = mColourMapping.get(colourId);
		}
		return colour;
	}



	/**
	 * True when any of the post's category ids maps to a category with the slug
	 * live-audio-wrestling, compared ignoring case. Ids missing from the map are skipped, and init
	 * must have run.
	 */
	public static boolean isPostLaw(@NotNull Post post) {
		boolean value = false;

		for (int categoryId : post.getCategoryIds()) {
			CategoryDao dao = mCategories.get(categoryId);
			if (dao != null && dao.getSlug().equalsIgnoreCase("live-audio-wrestling")) {
				value = true;
				break;
			}
		}
		return value;
	}

	public static boolean isPostPodcast(@NotNull Post post) {
		boolean value = false;

			// Relies on getType() being non-null.
			if (post.getType().equalsIgnoreCase("podcast")) {
				value = true;
			}

		return value;
	}

	public static ArrayList<String> getTimeZoneStrings() {
		// The extra slot is for "local", which is always appended last, after the config's zones.
		ArrayList<String> result = new ArrayList<>(get().getTimeZones().size() + 1);
		for (ConfigListing.TimeZone zone : get().getTimeZones()) {
			result.add(zone.getName());
		}
        result.add("local");
		return result;
	}

	public static ArrayList<String> getFightStyles() {
		// Reads the names from the fight style table, so it includes styles that init saved or
		// that were already there.
		List<FightStyleDao> fightStyles = DataManager.sharedInstance().fetchAllEntitiesWithName(FightStyleDao.TABLE_NAME, null);
		ArrayList<String> names = new ArrayList<>();
		for (FightStyleDao dao : fightStyles) {
			names.add(dao.getFightStyle());
		}
		return names;
	}


	public static ArrayList<String> getPodcastStyles() {
		ArrayList<String> styles = new ArrayList<>();
		// "LAW" always comes first, followed by the config's podcast fight styles in their order.
		styles.add("LAW");
		styles.addAll(get().getPodcastFightStyles());
		return styles;
	}

	public static String getCategoriesForPost(Post post) {
		String categoryString = "";
		for (int categoryId : post.getCategoryIds()) {
			CategoryDao dao = mCategories.get(categoryId);
			if (dao != null) {
				// Each slug gets a trailing ", ", so slugs a and b give "a, b, ". No matching
				// category gives "".
				categoryString += dao.getSlug() + ", ";
			}
		}

		return categoryString;
	}

	public static String getStylesForFight(FightEvent fight) {
		String styleString = "";
		for (FightStyle style : fight.getFightStyle()) {
			// Same format as getCategoriesForPost: a trailing separator after every slug.
			styleString += style.getSlug() + ", ";
		}

		return styleString;
	}

	public static HashMap<String, Integer> getFightStyleColorMapping() {
		return mFightStyleColorMapping;
	}

	public static HashMap<Integer, CategoryDao> getCategories() {
		return mCategories;
	}
}
