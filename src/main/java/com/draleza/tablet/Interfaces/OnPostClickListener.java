package com.draleza.tablet.Interfaces;

import com.draleza.tablet.DataExtra.Post;

import java.util.List;

public interface OnPostClickListener
{
    /**
     * Method to be called when a Post is clicked.
     * @param post  the post that was clicked
     * @param feed  the feed of posts the post belongs to.
     */
    void postClicked(final Post post, List<Post> feed);

    /**
     * Method to be called when the play button is clicked on a post item in a list of podcasts.
     * @param post  the post that wants to be played
     * @param podcastFeed the feed of podcasts the post belongs to.
     */
    void playPodcast(final Post post, List<Post> podcastFeed);
}
