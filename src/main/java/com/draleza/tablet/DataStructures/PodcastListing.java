package com.draleza.tablet.DataStructures;

import com.draleza.tablet.DataExtra.Post;
import com.draleza.tablet.Support.FnConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of a /feed/ response for podcasts. Same keys as PostFeed; the LAW and other posts are
 * split on the client.
 */
public class PodcastListing extends PostFeed {

    /**
     * Posts in a "live-audio-wrestling" category, in feed order. Computed on each call, because
     * FnConfig only knows the categories once the config is loaded.
     *
     * @return List of Post, never null
     */
    public List<Post> getLawPosts() {
        return splitPosts(true);
    }

    /**
     * Every post that getLawPosts leaves out, in feed order.
     *
     * @return List of Post, never null
     */
    public List<Post> getOtherPosts() {
        return splitPosts(false);
    }

    /**
     * Each post goes to exactly one side, because both lists ask isPostLaw the same question.
     * Every call walks all posts and builds a fresh list, so callers should keep the result.
     */
    private List<Post> splitPosts(boolean law) {
        List<Post> result = new ArrayList<Post>();
        for (Post post : getPosts()) {
            if (FnConfig.isPostLaw(post) == law) {
                result.add(post);
            }
        }
        return result;
    }
}
