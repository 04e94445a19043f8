package com.draleza.tablet;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draleza.tablet.DataExtra.Post;
import com.draleza.tablet.DatabaseObjects.FightArticle;
import com.draleza.tablet.Networking.ANetworkingClass;
import com.draleza.tablet.Networking.RestfulCallback;
import com.draleza.tablet.Support.DateUtil;
import com.draleza.tablet.Views.CustomWebView;

import retrofit.client.Response;

/**
 * Shows one article in a CustomWebView built in code. The article comes from the local cache when
 * it is there, else from /article/, and is then cached. The page's own script reports its embedded
 * videos through a JavaScript interface, so a tap on one reaches the activity as a
 * CustomWebView.VideoClickedListener; its podcast button plays the post through
 * FightArticleInterface.
 */
public class ArticleWebViewFragment extends Fragment {
    private static final String ARG_ARTICLE_ID = "article_id";
    /**
     * -1 means no article: onCreate reads the arguments only while the id still holds it, and
     * onCreateView loads nothing.
     */
    private static final int NO_ARTICLE = -1;

    /**
     * The name the page's script calls ArticleJsInterface by.
     */
    private static final String JS_INTERFACE_NAME = "ArticleApp";

    /**
     * Base and history URL of the article page, so onPageFinished tells it from the blank page of
     * resetViewState, and the page can use the fonts in assets.
     */
    private static final String PAGE_URL = "file:///android_asset/";

    /**
     * Once loaded, the page reports each embedded video's rectangle in CSS pixels, which are dp at
     * the page's device-width viewport.
     */
    private static final String PAGE_SCRIPT =
            "<script>window.addEventListener('load', function() {"
            + "var videos = document.querySelectorAll('iframe, video, embed, object');"
            + "for (var i = 0; i < videos.length; i++) {"
            + "var r = videos[i].getBoundingClientRect();"
            + JS_INTERFACE_NAME + ".addVideo(Math.round(r.left + window.pageXOffset),"
            + " Math.round(r.top + window.pageYOffset), Math.round(r.width), Math.round(r.height));"
            + "}});</script>";

    private int mArticleId = NO_ARTICLE;
    private FightArticleInterface mListener;
    private CustomWebView mWebView;
    // The post on the page, or loading into it.
    private Post mCurrentPost;
    // True from loadDataWithBaseURL until that page has finished.
    private boolean mPageLoading;
    // Only the first article shown in a new view slides in; later ones load in place.
    private boolean mHasShownArticle;

    /**
     * The id goes in the arguments, so it survives the system recreating the fragment.
     */
    public static ArticleWebViewFragment newInstance(int articleId) {
        ArticleWebViewFragment frag = new ArticleWebViewFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ARTICLE_ID, articleId);
        frag.setArguments(args);
        return frag;
    }

    public ArticleWebViewFragment() {

    }

    public void setFightArticleInterface(FightArticleInterface listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The owners remove this fragment on pause and add the same instance again, which runs
        // onCreate again; an article loaded since then wins over the one in the arguments.
        if (mArticleId == NO_ARTICLE && getArguments() != null) {
            mArticleId = getArguments().getInt(ARG_ARTICLE_ID, NO_ARTICLE);
        }
    }

    /**
     * The hosting activity must implement CustomWebView.VideoClickedListener, or the cast below
     * throws ClassCastException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every call builds a new view, and mHasShownArticle is reset with it below.
        mWebView = new CustomWebView(getActivity(), null);
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // PAGE_SCRIPT and the podcast button both call into ArticleJsInterface, so they need
        // JavaScript.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new ArticleJsInterface(), JS_INTERFACE_NAME);
        mWebView.setWebViewClient(new ArticleWebViewClient());
        // Lets embedded HTML5 videos play.
        mWebView.setWebChromeClient(new WebChromeClient());
        // A tap on a registered video pauses the podcast player (MainActivity.videoClicked).
        mWebView.setVideoClickListener((CustomWebView.VideoClickedListener) getActivity());
        // The next article shown in this new view slides in.
        mHasShownArticle = false;

        if (mArticleId != NO_ARTICLE) {
            loadArticle(mArticleId);
        }

        return mWebView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // ViewFightEventFragment also calls this directly to resume the pane it paused.
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        // Video and audio in the page stop as the fragment pauses.
        pauseWebView();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Answers that arrive after this find no view and are dropped.
        mWebView = null;
        mPageLoading = false;
    }

    /**
     * Without a view yet, the id is kept and onCreateView loads it.
     */
    public void loadArticle(final int articleId) {
        mArticleId = articleId;
        if (mWebView == null) return;

        // This is cleared first, so the blank page of resetViewState does not count as the article
        // finishing.
        mPageLoading = false;
        // Until the new post arrives, the page's podcast button finds no post and does nothing.
        mCurrentPost = null;
        mWebView.resetViewState();

        FightArticle.getFightArticleAsync(articleId, new FightArticle.FightArticleCallback() {
            @Override
            public void response(FightArticle fight) {
                // A cached row with no posts counts as a miss, and the article is fetched instead.
                if (fight != null && !fight.getPosts().isEmpty()) {
                    showArticle(articleId, fight.getPosts().get(0));
                } else {
                    fetchArticle(articleId);
                }
            }
        });
    }

    public void pauseWebView() {
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    private void fetchArticle(final int articleId) {
        ANetworkingClass.getFightArticle(articleId, new RestfulCallback<FightArticle>() {
            @Override
            public void success(FightArticle fightArticle, Response response) {
                // An answer without posts would be cached as an empty row, so it is not saved.
                if (fightArticle != null && !fightArticle.getPosts().isEmpty()) {
                    // The next load of this id then finds the article in the cache.
                    fightArticle.saveToDbAsync();
                    showArticle(articleId, fightArticle.getPosts().get(0));
                }
            }
        });
    }

    private void showArticle(int articleId, Post post) {
        // A newer loadArticle, or the view going away, makes this answer stale.
        if (articleId != mArticleId || mWebView == null) return;

        // Both fields are set before loading, so loadFinished and playPodcast see this post.
        mCurrentPost = post;
        mPageLoading = true;
        mWebView.loadDataWithBaseURL(PAGE_URL, buildPage(post), "text/html", "UTF-8", PAGE_URL);
    }

    /**
     * Title and body are HTML from the feed and go in as they are; author and date are escaped.
     */
    private String buildPage(Post post) {
        String date = formatPublished(post.getPublished());
        String author = post.getAuthor();
        // Without an author the byline is the date alone; otherwise subtitle_short holds both.
        String byline = TextUtils.isEmpty(author) ? date : getString(R.string.subtitle_short, date, author);

        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<style>")
                .append("@font-face { font-family: 'Bebas'; src: url('fonts/bebasneue_bold.otf'); }")
                .append("@font-face { font-family: 'PTSans'; src: url('fonts/pt_sans.otf'); }")
                .append("body { margin: 16px; font-family: 'PTSans', sans-serif; color: #222222; }")
                .append("h1 { font-family: 'Bebas', sans-serif; font-weight: normal; }")
                .append(".byline { color: #777777; }")
                .append("img, iframe, video { max-width: 100%; }")
                .append("</style></head><body>")
                .append("<h1>").append(post.getTitle() == null ? "" : post.getTitle()).append("</h1>")
                .append("<p class=\"byline\">").append(TextUtils.htmlEncode(byline)).append("</p>");

        String body = post.getBody() == null ? "" : post.getBody();
        String videoUrl = post.getVideoUrl();
        // A video post whose body does not embed its video gets the video on top.
        if (post.isVideo() && !TextUtils.isEmpty(videoUrl) && !body.contains(videoUrl)) {
            // The 560 by 315 frame is shrunk to the page width by the max-width rule in the style.
            html.append("<iframe src=\"").append(TextUtils.htmlEncode(videoUrl))
                    .append("\" width=\"560\" height=\"315\" frameborder=\"0\" allowfullscreen></iframe>");
        }
        // The button calls ArticleJsInterface.playPodcast, which plays mCurrentPost.
        if (!TextUtils.isEmpty(post.getPodcastUrl())) {
            html.append("<p><button onclick=\"").append(JS_INTERFACE_NAME)
                    .append(".playPodcast()\">Play podcast</button></p>");
        }

        // PAGE_SCRIPT waits for the window load event, so it measures the rectangles after images
        // and frames are laid out.
        html.append("<div>").append(body).append("</div>")
                .append(PAGE_SCRIPT)
                .append("</body></html>");
        return html.toString();
    }

    /**
     * DateUtil.formatDate throws on a date it cannot parse; the raw value is shown then.
     */
    private String formatPublished(String published) {
        try {
            return DateUtil.formatDate(getString(R.string.medium_date), published);
        } catch (RuntimeException e) {
            // A null date becomes "", so the byline never shows the word null.
            return published == null ? "" : published;
        }
    }

    private class ArticleWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The blank page of resetViewState and pages opened from links do not count.
            if (view != mWebView || !mPageLoading || "about:blank".equals(url)) return;

            // This is cleared, so a second finish of the same page or a followed link does not
            // report again.
            mPageLoading = false;
            // Only the first article finished in this view is animated.
            boolean animate = !mHasShownArticle;
            mHasShownArticle = true;
            if (mListener != null) {
                mListener.loadFinished(mCurrentPost, animate);
            }
        }
    }

    /**
     * Called by the page's script. These methods run on a WebView thread, not the main thread.
     */
    public class ArticleJsInterface {

        /**
         * One call per embedded video, in dp of the page content.
         */
        @JavascriptInterface
        public void addVideo(final int x, final int y, final int width, final int height) {
            // The field is read once into a local, since onDestroyView can null it on the main
            // thread at any moment.
            final CustomWebView webView = mWebView;
            if (webView == null) return;
            // CustomWebView reads its rectangles on the main thread when a tap comes.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.addVideoForListening(x, y, width, height);
                }
            });
        }

        /**
         * The listener moves to the main thread itself (see ViewArticleFragment.playPodcast).
         */
        @JavascriptInterface
        public void playPodcast() {
            // The post is read once, since loadArticle can clear it on the main thread meanwhile.
            Post post = mCurrentPost;
            if (post != null && mListener != null) {
                mListener.playPodcast(post);
            }
        }
    }

    /**
     * loadFinished runs on the main thread from onPageFinished. playPodcast runs on a WebView
     * thread, called from the page.
     */
    public interface FightArticleInterface {
        void loadFinished(Post post, boolean animate);

        void playPodcast(Post post);
    }
}
