/*
 * Builds and sends Google Analytics hits through one shared Tracker. A caller fills one of four
 * nested builders (screen, user interaction, content view, audio) with chained setters and calls
 * build, which hands the builder to a private constructor that copies its fields and fixes the
 * report kind. send then switches on that kind to write a debug log line and send an event hit, or
 * a screen-view hit for screen reports. init must run before reset or send, because both use the
 * static tracker that only init fills.
 */
package com.draleza.tablet.Common;

import android.app.Application;
import android.util.Log;

import com.draleza.tablet.AnalyticsApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsReporter {

  /**
   * Shared by every report and null until init runs, so reset or send before init throws
   * NullPointerException.
   */
  static Tracker tracker = null;

  /**
   * Only the first call sets the tracker; later calls do nothing. The Application must be an
   * AnalyticsApplication or the cast throws ClassCastException.
   */
  public static void init(Application app) {
    if (tracker == null) {
      tracker = ((AnalyticsApplication)app).getDefaultTracker();
    }
  }

  /**
   * The screen name stays on the shared tracker, so hits sent later carry it until another reset
   * or send replaces it.
   */
  public static void reset(String screenName) {
    tracker.setScreenName(screenName);
    Log.d("Analytics", "ScreenName = " + screenName);
  }

  // various event types that the Analytics reports will go to
  enum ReportKind { Audio, ContentViewed, Screen, UserInteraction };

  // definitions of the various Google Analytics custom data points
  private static final int SUB_SECTION       = 1;
  /**
   * These are the custom dimension indices given to setCustomDimension. Screen hits send 1 to 3,
   * content and interaction events send 2 and 3, and audio events send 3 to 5.
   */
  private static final int CONTENT_TITLE     = 2;
  private static final int CONTENT_ID        = 3;
  private static final int AUDIO_10_SEC_MARK = 4;
  private static final int AUDIO_80_PERCENT_MARK = 5;

  /**
   * By default the label is "/", the title is the screen name and the id is empty.
   */
  public static class ScreenReport {
    private final String CATEGORY = "Screen Views";
    private final String screenName;

    private String contentID= "";
    private String contentTitle;
    private String subSection;

    public ScreenReport(String name) {
      screenName = name;
      subSection = "/";
      contentTitle = name;
    }

    /**
     * Example: "Results" gives label "/Results" and title "Results". An empty section gives label
     * "/" and leaves the title as it was.
     */
    public ScreenReport setSubSection(String section) {
      subSection = "/" + section;
      if (!"".equals(section))
        contentTitle = section;
      return this;
    }
    /**
     * setContent and a non-empty setSubSection both write the title, so whichever runs last wins.
     */
    public ScreenReport setContent(String title, int id) {
      contentTitle = title;
      contentID = "" + id;
      return this;
    }

    public AnalyticsReporter build() {
      return new AnalyticsReporter(this);
    }
  }

  /**
   * Action and label are fixed at construction. Title and id stay empty unless setContent is
   * called.
   */
  public static class UserInteractedReport {
    private final String CATEGORY = "Content Interactions";
    private final String screenName;
    private final String interactionType;
    private final String label;

    private String title = "";
    private String id = "";

    public UserInteractedReport(String screen, String action, String label) {
      screenName = screen;
      interactionType = action;
      this.label = label;
    }

    public UserInteractedReport setContent(String title, int id) {
      this.title = title;
      this.id = "" + id;
      return this;
    }

    public AnalyticsReporter build() {
      return new AnalyticsReporter(this);
    }
  }

  public static class ContentViewedReport {
    private final String CATEGORY = "Content Views";
    private final String screenName;
    private final String contentType;
    private final String contentSubtype;

    private String title = "";
    private String id = "";

    /**
     * The content type becomes the event action and the third argument becomes the event label.
     */
    public ContentViewedReport(String screenName, String contentType, String category) {
      this.screenName = screenName;
      this.contentType = contentType;
      this.contentSubtype = category;
    }

    public ContentViewedReport setContent(String title, int id) {
      this.title = title;
      this.id = "" + id;
      return this;
    }

    public AnalyticsReporter build() {
      return new AnalyticsReporter(this);
    }
  }

  /**
   * Both markers start as "no", and airTime is whole minutes.
   */
  public static class AudioReport {
    private final String CATEGORY = "Audio Interactions";
    private static final String YES = "yes";
    private static final String NO = "no";

    private final String screenName;
    private final String audioType;
    private final String title;
    private final String id;

    private int airTime;
    private String tenSecondMarker = NO;
    private String eightyPercentMarker = NO;

    public AudioReport(String screen, String type, String title, int id) {
      screenName = screen;
      audioType = type;
      this.title = title;
      this.id = "" + id;
    }

    /**
     * Example: currMillis 95000 and totalMillis 100000 give 95 seconds, airTime 1, the ten-second
     * marker yes, and the eighty-percent marker yes because 95000 is at least 80000. Markers only
     * ever change to yes, so a later call with an earlier position keeps them. airTime is
     * overwritten on each call.
     */
    public AudioReport setScrubPosition(long currMillis, long totalMillis) {
      // The cast applies to currMillis before the division, so the millis are turned into an int
      // and then divided by 1000.
      int secondsPlayed = (int)currMillis/1000;
      airTime = secondsPlayed / 60;
      if (secondsPlayed >= 10)
        tenSecondMarker = YES;
      if (currMillis >= 0.8 * totalMillis)
        eightyPercentMarker = YES;
      return this;
    }

    public AnalyticsReporter build() {
      return new AnalyticsReporter(this);
    }
  }

  // private POJO data members
  private final ReportKind kind;
  private final String category;
  private final String screenName;

  // report data sent to the tracker
  private String action;
  private String label;
  private String title;
  private String id;

  /**
   * Only audio reports set this value; every other kind leaves it at 0 and never sends it.
   */
  private int value;
  private String tenSecondMark, eightyPercentMark;

  private AnalyticsReporter(ContentViewedReport report) {
    kind = ReportKind.ContentViewed;
    category = report.CATEGORY;
    screenName = report.screenName;
    action = report.contentType;
    label = report.contentSubtype;
    title = report.title;
    id = report.id;
  }

  private AnalyticsReporter(UserInteractedReport report) {
    kind = ReportKind.UserInteraction;
    category = report.CATEGORY;
    screenName = report.screenName;
    action = report.interactionType;
    label = report.label;
    title = report.title;
    id = report.id;
  }

  /**
   * No action is set here, because screen hits go through ScreenViewBuilder, which takes no
   * category or action.
   */
  private AnalyticsReporter(ScreenReport report) {
    kind = ReportKind.Screen;
    category = report.CATEGORY;
    screenName = report.screenName;
    label = report.subSection;
    title = report.contentTitle;
    id = report.contentID;
  }

  /**
   * For audio the title travels as the event label, and the title field stays null.
   */
  private AnalyticsReporter(AudioReport report) {
    kind = ReportKind.Audio;
    category = report.CATEGORY;
    screenName = report.screenName;
    action = report.audioType;
    label = report.title;
    id = report.id;
    value = report.airTime;
    tenSecondMark = report.tenSecondMarker;
    eightyPercentMark = report.eightyPercentMarker;
  }

  /**
   * Each case logs first, then sets the screen name on the tracker, and then sends, so the hit
   * carries this report's screen.
   */
  public void send() {
    switch (kind) {
      case Audio:
        Log.d("Analytics", "(" + category + ", " + screenName + ") -> " +
            action + "," + value + ", (" + id + "," + tenSecondMark + "," + eightyPercentMark + ")");

        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.EventBuilder()
            .setCategory(category)
            .setAction(action)
            .setLabel(label)
            .setValue(value)
            .setCustomDimension(CONTENT_ID, id)
            .setCustomDimension(AUDIO_10_SEC_MARK, tenSecondMark)
            .setCustomDimension(AUDIO_80_PERCENT_MARK, eightyPercentMark)
            .build()
        );
        break;

      case ContentViewed:
        Log.d("Analytics", "(" + category + ", " + screenName + ") -> " +
            action + "," + label + ", (" + title + "," + id + ")");

        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.EventBuilder()
            .setCategory(category)
            .setAction(action)
            .setLabel(label)
            .setCustomDimension(CONTENT_TITLE, title)
            .setCustomDimension(CONTENT_ID, id)
            .build()
        );
        break;

      case Screen:
        Log.d("Analytics", "(ScreenView, " + screenName + ") -> " +
            label + ", (" + title + "," + id + ")");

        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder()
            .setCustomDimension(SUB_SECTION, label)
            .setCustomDimension(CONTENT_TITLE, title)
            .setCustomDimension(CONTENT_ID, id)
            .build()
        );
        break;

      case UserInteraction:
        Log.d("Analytics", "(" + category + ", " + screenName + ") -> " +
            action + "," + label + ", (" + title + "," + id + ")");

        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.EventBuilder()
            .setCategory(category)
            .setAction(action)
            .setLabel(label)
            .setCustomDimension(CONTENT_TITLE, title)
            .setCustomDimension(CONTENT_ID, id)
            .build()
        );
        break;
    }
  }
}
