/*
 * Shows a web page in an embedded WebView with back and forward buttons and a loading indicator.
 * The start URL travels in the arguments bundle from newInstance to onCreate. onCreateView wires
 * the buttons, disables them and starts loading. The WebViewClient shows the indicator whenever a
 * page starts and hides it on finish, enabling back and forward to match the view's history.
 * onPause and onResume pause and resume the WebView.
 */
package com.draleza.tablet;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.draleza.tablet.Support.BaseFragment;
import com.draleza.tablet.Views.LoadingIndicator;

/**
 * Simple in-app web browser with back and forward navigation.
 */
public class WebBrowserFragment extends BaseFragment {


    /**
     * The URL goes into the arguments bundle under FRAGTAG_URL, where onCreate reads it back.
     */
    public static WebBrowserFragment newInstance(String startUrl) {
        WebBrowserFragment fragment = new WebBrowserFragment();
        Bundle args = new Bundle();
        args.putString(FRAGTAG_URL, startUrl);
        fragment.setArguments(args);
        return fragment;
    }

    //////////////// LIFECYCLE METHODS ////////////////////

    private static final String FRAGTAG_URL = "fragtag_url";
    private String mStartUrl;
    private LoadingIndicator mLoadingView;
    private WebView mWebView;
    private ImageButton mBackBtn;
    private ImageButton mForwardBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, mStartUrl stays null and that is what onCreateView passes to loadUrl.
        if (getArguments() != null) {
            mStartUrl = getArguments().getString(FRAGTAG_URL);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the web view that onPause paused.
        mWebView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promotion, container, false);

        mBackBtn = (ImageButton) view.findViewById(R.id.wv_back_btn);
        mForwardBtn = (ImageButton) view.findViewById(R.id.wv_forward_btn);
        ImageButton closeButton = (ImageButton) view.findViewById(R.id.wv_close_btn);
        mLoadingView = (LoadingIndicator) view.findViewById(R.id.loading_indicator);
        mWebView = (WebView) view.findViewById(R.id.webview);

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation happens only when the history allows it; otherwise the click does
                // nothing.
                if (mWebView.canGoBack()) mWebView.goBack();
            }
        });

        mForwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoForward()) mWebView.goForward();

            }
        });
        // Back and forward stay disabled until the first page finishes loading. The close button
        // is disabled and has no listener here.
        mBackBtn.setEnabled(false);
        mForwardBtn.setEnabled(false);
        closeButton.setEnabled(false);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(mStartUrl);
        // The client is set right after loadUrl is called.
        mWebView.setWebViewClient(new MyWebViewClient());

        return view;
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            mLoadingView.show();
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mLoadingView.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The buttons are enabled according to the history after each finished page.
            mBackBtn.setEnabled(view.canGoBack());
            mForwardBtn.setEnabled(view.canGoForward());
            mLoadingView.hide();
        }
    }
}
