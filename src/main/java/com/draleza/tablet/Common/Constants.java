/*
 * Holds six public string constants that name viewing, notification-on and TV timezone-change
 * actions.
 */
package com.draleza.tablet.Common;

public class Constants {
    public static final String FEATURED_VIEWED = "Featured Viewed";
    public static final String ARTICLE_VIEWED = "Article Viewed";
    public static final String RELATED_VIEWED = "Related Viewed";
    public static final String FIGHT_VIEWED = "Fight Viewed";
    public static final String NOTIFICATION_ON = "Notification Turned ON";
    public static final String TV_TIMEZONE = "TV Timezone Changed";

}
