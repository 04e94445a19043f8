/*
 * Base for article-style screens. onCreateView inflates a fixed layout with a scrolling article
 * area, a related-content column backed by a vertical RecyclerView, a back button and a loading
 * indicator, and keeps each of them in a field for subclasses. Subclasses split the width between
 * the two columns with setRelatedArticleWidth and set the column header. They toggle loading with
 * showLoadingIndicator, which can slide the article in from the right edge once loading ends. The
 * back button calls backClicked, which subclasses can override.
 */
package com.draleza.tablet.Support;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draleza.tablet.R;
import com.draleza.tablet.Views.LoadingIndicator;

public abstract class AbstractViewFragment extends BaseFragment {
    private static final String TAG = AbstractViewFragment.class.getSimpleName();

    protected FrameLayout mArticleView;
    protected RecyclerView mRelatedView;
    protected Button mBackBtn;
    protected LoadingIndicator mLoadingView;
    protected View mScrollContainer;

    // related content
    private LinearLayout mRelatedContentContainer;
    private TextView mRelatedHeader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_view_artical, container, false);

        mBackBtn = (Button) view.findViewById(R.id.back_btn);
        mScrollContainer = view.findViewById(R.id.scroll_container);
        mArticleView = (FrameLayout) view.findViewById(R.id.scroll_content);
        mLoadingView = (LoadingIndicator) view.findViewById(R.id.loading_indicator);

        // Initialize related content views
        mRelatedContentContainer = (LinearLayout) view.findViewById(R.id.article_related_container);
        mRelatedHeader = (TextView) view.findViewById(R.id.related_header);
        mRelatedView = (RecyclerView) view.findViewById(R.id.article_related);

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClicked();
            }
        });

        // Vertical and not reversed, so related items are listed from top to bottom.
        mRelatedView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        Log.d(TAG, "CREATE");

        return view;
    }

    protected void setRelatedArticleWidth(float relatedWidthPercentage) {
        // Both casts require the related container and the scroll container to sit directly inside
        // LinearLayouts.
        LinearLayout.LayoutParams lpRelated = (LinearLayout.LayoutParams) mRelatedContentContainer.getLayoutParams();
        LinearLayout.LayoutParams lpArticle = (LinearLayout.LayoutParams) mScrollContainer.getLayoutParams();

        // The two weights always sum to 100, so the argument reads as a percentage: 30 gives
        // weights 30 and 70, and the related column gets 30% of the space that is shared out by
        // weight.
        float articleWidthPercentage = 100.0f - relatedWidthPercentage;

        lpRelated.weight = relatedWidthPercentage;
        lpArticle.weight = articleWidthPercentage;

        // Setting the params back is what makes the new weights apply on the next layout.
        mRelatedContentContainer.setLayoutParams(lpRelated);
        mScrollContainer.setLayoutParams(lpArticle);
    }

    protected void setRelatedHeaderText(String title) {
        mRelatedHeader.setText(title);
    }

    protected void setRelatedHeaderText(@StringRes int stringId) {
        mRelatedHeader.setText(stringId);
    }

    protected void showLoadingIndicator(boolean isLoading, boolean animate) {
        assert getView() != null;

        if(isLoading) {
            mLoadingView.show();
            // INVISIBLE rather than GONE keeps the article's space in the layout while the
            // indicator shows.
            mArticleView.setVisibility(View.INVISIBLE);
        } else {
            mLoadingView.hide();
            mArticleView.setVisibility(View.VISIBLE);

            // With a single value, the animator runs from the property's value at start time to
            // this value. Capturing x here, before the view is moved below, therefore records the
            // resting position to slide back to.
            ObjectAnimator anim = ObjectAnimator.ofFloat(mArticleView, "x", mArticleView.getX());
            // The slide starts 500 ms after start() is called.
            anim.setStartDelay(500);

            if (getView() != null && animate) {
                // Moves the article to the fragment view's right edge; the animator then slides it
                // back to the captured x. Without animate, the article simply appears in place.
                mArticleView.setX(getView().getRight());
                anim.start();
            }
        }
    }

    protected void backClicked() {
        // Defaults to the activity's back handling; subclasses can override this to handle back
        // themselves.
        getActivity().onBackPressed();
    }
}
