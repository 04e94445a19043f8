package com.draleza.tablet.DataExtra;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Gson model for one feed post (article, video or podcast). FightArticle also rebuilds it from a
 * database row through the setters.
 */
public class Post {

    /**
     * Age after which a cached post counts as expired, in seconds.
     */
    private static final long MAX_AGE_SECONDS = TimeUnit.DAYS.toSeconds(30);

    /**
     * The id is 0 when the key is missing.
     */
    @SerializedName("id")
    @Expose
    private int id;
    /**
     * May hold HTML entities; callers decode it with Html.fromHtml.
     */
    @SerializedName("title")
    @Expose
    private String title = "";
    /**
     * "article", "video" or "podcast".
     */
    @SerializedName("type")
    @Expose
    private String type = "";
    /**
     * The JSON key "abstract" is a Java keyword, so the field is abstractString.
     */
    @SerializedName("abstract")
    @Expose
    private String abstractString;
    @SerializedName("author")
    @Expose
    private String author = "";
    /**
     * The date is kept as the raw JSON string. No parsing happens in this class.
     */
    @SerializedName("published")
    @Expose
    private String published;
    /**
     * Epoch seconds, local wall clock.
     */
    @SerializedName("published_timestamp")
    @Expose
    private int publishedTimestamp;
    /**
     * Epoch seconds, GMT. isExpired goes by this one.
     */
    @SerializedName("published_timestamp_gmt")
    @Expose
    private int publishedTimestampGmt;
    @SerializedName("body")
    @Expose
    private String body;
    @SerializedName("podcast_url")
    @Expose
    private String podcastUrl;
    @SerializedName("video_url")
    @Expose
    private String videoUrl;
    /**
     * The JSON key "categories" holds category ids; FnConfig resolves them.
     */
    @SerializedName("categories")
    @Expose
    private List<Integer> categoryIds = new ArrayList<Integer>();
    @SerializedName("images")
    @Expose
    private List<Image> images = new ArrayList<Image>();

    /**
     *
     * @return
     * The id
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     *
     * @return
     * The title, "" when it is null
     */
    public String getTitle() {
        return title != null ? title : "";
    }

    /**
     * A null is stored as given, and getTitle turns it into "". The other string setters do the
     * same.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     *
     * @return
     * The type, "" when it is null
     */
    public String getType() {
        return type != null ? type : "";
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     *
     * @return
     * The abstract
     */
    public String getAbstractString() {
        return abstractString;
    }

    public void setAbstractString(String abstractString) {
        this.abstractString = abstractString;
    }

    /**
     *
     * @return
     * The author, "" when it is null
     */
    public String getAuthor() {
        return author != null ? author : "";
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     *
     * @return
     * The published date string
     */
    public String getPublished() {
        return published;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    /**
     * Not used for expiry; isExpired and BackgroundFetcher use the GMT value.
     */
    public int getPublishedTimestamp() {
        return publishedTimestamp;
    }

    public void setPublishedTimestamp(int publishedTimestamp) {
        this.publishedTimestamp = publishedTimestamp;
    }

    public int getPublishedTimestampGmt() {
        return publishedTimestampGmt;
    }

    public void setPublishedTimestampGmt(int publishedTimestampGmt) {
        this.publishedTimestampGmt = publishedTimestampGmt;
    }

    /**
     *
     * @return
     * The HTML body
     */
    public String getBody() {
        // The body may be null; ArticleWebViewFragment treats null as "".
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getPodcastUrl() {
        return podcastUrl;
    }

    public void setPodcastUrl(String podcastUrl) {
        this.podcastUrl = podcastUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     *
     * @return
     * The category ids, never null
     */
    public List<Integer> getCategoryIds() {
        // A JSON null or setCategoryIds(null) ends up as an empty list here.
        if (categoryIds == null) {
            categoryIds = new ArrayList<Integer>();
        }
        return categoryIds;
    }

    public void setCategoryIds(List<Integer> categoryIds) {
        this.categoryIds = categoryIds;
    }

    /**
     *
     * @return
     * The images
     */
    public List<Image> getImages() {
        // The images are null after a JSON null; there is no check here.
        return images;
    }

    public boolean isVideo() {
        // The test is on the raw field, so a null type gives false and "Video" matches too.
        return "video".equalsIgnoreCase(type);
    }

    /**
     * A post is expired once its GMT publish time is more than MAX_AGE_SECONDS in the past. A
     * missing timestamp (0) counts as expired.
     */
    public boolean isExpired() {
        // This is done in long, and the int timestamp is widened in the subtraction.
        long nowSeconds = System.currentTimeMillis() / 1000;
        // 30 days is 2,592,000 s. At now 1,700,000,000, a post from 1,697,000,000 is 3,000,000 s
        // old and expired. One from 1,698,000,000 is 2,000,000 s old and is not. A post exactly 30
        // days old is not yet expired.
        return nowSeconds - publishedTimestampGmt > MAX_AGE_SECONDS;
    }
}
