package com.draleza.tablet.DataStructures;

import com.draleza.tablet.DataExtra.Post;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of a /feed/ response. Only the posts are read; the envelope keys (status, count,
 * count_total, query) are ignored.
 */
public class PostFeed {

    @Expose
    @SerializedName("posts")
    private List<Post> posts = new ArrayList<Post>();

    /**
     * Posts in feed order.
     *
     * @return List of Post, never null
     */
    public List<Post> getPosts() {
        // An explicit "posts": null makes Gson write null over the initializer; this guard
        // restores an empty list.
        if (posts == null) {
            posts = new ArrayList<Post>();
        }
        return posts;
    }
}
