/*
 * A WebView that reports taps landing on registered embedded-video rectangles to a listener.
 * onTouchEvent turns a down-up sequence with no move into a tap, and webViewClicked converts it to
 * dp page coordinates and tests it against rectangles added by addVideoForListening.
 * resetViewState blanks the page and drops the rectangles.
 */
package com.draleza.tablet.Views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class CustomWebView extends WebView {

    private static final String TAG = WebView.class.getSimpleName();
    /**
     * Rectangles in dp page coordinates, matching the conversion in webViewClicked.
     */
    List<Rect> mEmbedVideos = new ArrayList<Rect>();
    private VideoClickedListener mVideoListener;
    private boolean mIsTap = false;
    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsTap = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Any move event, however small, cancels the tap.
                mIsTap = false;
                break;
            case MotionEvent.ACTION_UP: {
                if (mIsTap) {
                    webViewClicked(event);
                }
                mIsTap = false;
            } break;
        }

        // Every event still goes to WebView, so scrolling and link handling keep working.
        return super.onTouchEvent(event);
    }

    public void setVideoClickListener(VideoClickedListener listener) {
        mVideoListener = listener;
    }

    /**
     * x and y must be in dp relative to the page content, not the screen.
     */
    public void addVideoForListening(int x, int y, int videoWidth, int videoHeight) {
        mEmbedVideos.add(new Rect(x, y, x + videoWidth, y + videoHeight));
        Log.d(TAG, "REGISTER: (" + x + ", " + y + ") " + videoWidth + "x" + videoHeight);
    }

    private void webViewClicked(MotionEvent event) {
        // Density stays a float, so displays of 0.75 or 1.5 convert pixels to dp exactly.
        float density = this.getResources().getDisplayMetrics().density;
        // Example: density 2, touch x 100, scrollX 300 gives (100 + 300) / 2 = 200 dp.
        int x = (int) ((event.getX() + getScrollX()) / density);
        int y = (int) ((event.getY() + getScrollY()) / density);
        Log.d(TAG, "pos: (" + x + ", " + y + ")");
        // Only the first rectangle containing the point fires, so overlapping videos notify once.
        for (Rect videoRect : mEmbedVideos) {
            if (videoRect.contains(x, y)) {
                if (mVideoListener != null) {
                    mVideoListener.videoClicked();
                }
                break;
            }
        }
    }

    public void resetViewState() {
        loadUrl("about:blank");
        clearHistory();
        // The old page's videos are gone with it; the next page registers its own.
        mEmbedVideos.clear();
    }

    public interface VideoClickedListener {
        void videoClicked();
    }
}
