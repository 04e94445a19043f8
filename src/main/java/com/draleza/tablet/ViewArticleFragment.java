package com.draleza.tablet;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draleza.tablet.Adapters.RelatedFightArticleAdapter;
import com.draleza.tablet.Common.AnalyticsReporter;
import com.draleza.tablet.DataExtra.Post;
import com.draleza.tablet.Interfaces.OnItemClickListener;
import com.draleza.tablet.Interfaces.OnPostClickListener;
import com.draleza.tablet.Support.AbstractViewFragment;
import com.draleza.tablet.Support.FnConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Stack;

public class ViewArticleFragment extends AbstractViewFragment
implements OnItemClickListener, ArticleWebViewFragment.FightArticleInterface {

    private static final String TAG = ViewArticleFragment.class.getSimpleName();
    private static final String ARG_ARTICLE_ID = "article_id";
    private static final String ARG_POST = "post";
    private static final String ARG_CATEGORY = "category";
    private static final String ARG_RELATED_POSTS = "related_posts";
    
    private int mArticleId;
    private OnPostClickListener mPostListener;
    private ArticleWebViewFragment mWebViewFrag;
    private Post mCurrentPost;
    /**
     * Static, so every instance shares this stack; onCreate replaces it, dropping tags pushed by
     * any other live instance.
     */
    private static Stack<String> mFragmentTags;
    private RelatedFightArticleAdapter mRelatedAdapter;
    private List<Post> mRelatedPosts;
    private String mArticleType;
    
    public static ViewArticleFragment newInstance(Post pPost, String pCategory,
            List<Post> pRelatedPosts) {

        ViewArticleFragment frag = new ViewArticleFragment();
        frag.mArticleId = pPost.getId();
        frag.mCurrentPost = pPost;
        frag.mArticleType = pCategory;
        frag.mRelatedPosts = pRelatedPosts;
        // Kept in the arguments too, so a fragment the system recreates through the empty
        // constructor shows the same article.
        Bundle args = new Bundle();
        args.putInt(ARG_ARTICLE_ID, pPost.getId());
        args.putString(ARG_POST, new Gson().toJson(pPost));
        args.putString(ARG_CATEGORY, pCategory);
        args.putString(ARG_RELATED_POSTS, new Gson().toJson(pRelatedPosts));
        frag.setArguments(args);
        return frag;
    }

    public ViewArticleFragment() {

    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recreated by the system: the fields newInstance set come back from the arguments.
        if (mCurrentPost == null && getArguments() != null) {
            mArticleId = getArguments().getInt(ARG_ARTICLE_ID);
            mCurrentPost = new Gson().fromJson(getArguments().getString(ARG_POST), Post.class);
            mArticleType = getArguments().getString(ARG_CATEGORY);
            mRelatedPosts = new Gson().fromJson(getArguments().getString(ARG_RELATED_POSTS),
                    new TypeToken<List<Post>>() {}.getType());
        }

        // Holds tags of child fragments added to the activity's manager; they are removed in
        // onPause.
        mFragmentTags = new Stack<String>();
        
        mRelatedAdapter = new RelatedFightArticleAdapter(getActivity(), mRelatedPosts);
        mRelatedAdapter.setOnItemClickListener(this);
        
        mWebViewFrag = ArticleWebViewFragment.newInstance(mArticleId);
        mWebViewFrag.setFightArticleInterface(this);
    }
    
	private void removeAllTransientFragments() {
		
		FragmentTransaction ft = getFragmentManager().beginTransaction();
	    Fragment transientFrag;
		while(!mFragmentTags.isEmpty()) {
		    transientFrag = getFragmentManager().findFragmentByTag(
		    		mFragmentTags.pop());
            if(transientFrag != null) {
	            ft.remove(transientFrag);
            }
		}

	    ft.commit();
	}

    @Override
    public void onStart() {
        super.onStart();
        try {
            mPostListener = (OnPostClickListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(TAG + " must implement OnPostClickListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        
        // set the back button text to 'home'
        mBackBtn.setText("home");

        // add the parent category name to the screen
        setRelatedHeaderText(mArticleType);

        // add the webview for the article
        mActivity.getFragmentManager().beginTransaction()
            .add(R.id.scroll_content, mWebViewFrag, "webview").commit();
        
        // The tag is "webview" from the add call; the transaction is committed but may not have
        // run yet.
        mFragmentTags.push(mWebViewFrag.getTag());
        
        // If the current article is not among the related posts, position stays -1 and nothing is
        // highlighted.
        int position = -1;
        if(mRelatedPosts != null) {

        	for (int i = 0; i < mRelatedPosts.size(); i++) {
        		if(mRelatedPosts.get(i).getId() == mArticleId) {
        			position = i;
        			break;
				}
			}
        	mRelatedView.setAdapter(mRelatedAdapter);
        	mRelatedView.scrollToPosition(position);
        	mRelatedAdapter.setSelected(position);
        }       

        // show the main content panel
        mArticleView.setVisibility(View.VISIBLE);

        // show the loading indicator
    	showLoadingIndicator(true, true);
    	
        return view;
    }
    
	@Override
	public void onResume() {
		super.onResume();
		// onPause removed the web view fragment while this view stayed; it is added again.
		if (mFragmentTags.isEmpty()) {
			mActivity.getFragmentManager().beginTransaction()
				.add(R.id.scroll_content, mWebViewFrag, "webview").commit();
			mFragmentTags.push(mWebViewFrag.getTag());
		}
	}

	@Override
	public void onPause() {
	    // Removed before super.onPause so the web view fragment is gone before this fragment is
	    // paused; it is added again in onResume, or in onCreateView when the view is new.
	    removeAllTransientFragments();
		super.onPause();
	}

	@Override
	public void itemClicked(int position) {
		
		// Position must be a valid index into mRelatedPosts, which is assumed non-null once items
		// can be clicked.
		Post post = mRelatedPosts.get(position);
        
        String page = mActivity.getCurrentPage();
        String subSection = mActivity.getCurrentSection();
		
		String action, contentCategory;
		String contentName;
		
		// Fight pages report the current subsection as category; other pages use the post's
		// categories.
		if(page.equalsIgnoreCase("fights")) {
			action = "Fight Viewed";
			contentName = "Fight";
			contentCategory = subSection;
		} else {
			action = "Article Viewed";
			contentName = "Article";
			contentCategory = FnConfig.getCategoriesForPost(post);
		}
		
		// report the article status as having been viewed
        new AnalyticsReporter.ContentViewedReport(page, action, contentCategory)
        		.setContent(post.getTitle(), post.getId()).build().send();
		
        // send the screen report
        new AnalyticsReporter.ScreenReport(page)
        		.setSubSection(subSection).setContent(post.getTitle(), post.getId()).build().send();

        // report that a related item was selected
        new AnalyticsReporter.UserInteractedReport(page, "Related Viewed", contentName)
        		.setContent(post.getTitle(), post.getId()).build().send();

		// if the selection is not currently being shown
		if(mArticleId != post.getId()) {

	        // Set the article id and load the new article
	        mArticleId = post.getId();
	        getArguments().putInt(ARG_ARTICLE_ID, mArticleId);
	        
	        // begin showing the loading indicator           
            showLoadingIndicator(true, true);

	        // load the article
	        mWebViewFrag.loadArticle(mArticleId);             
	
	        // Adapters may pass -1, in which case the row is looked up by article id.
	        if(position == -1) {

	        	for (int i = 0; i < mRelatedPosts.size(); i++) {
	        		if(mRelatedPosts.get(i).getId() == mArticleId) {
	        			position = i;
	        			break;
					}
				}
	        }

			// set the current position to selected so it is highlighted
			mRelatedView.smoothScrollToPosition(position);
			mRelatedAdapter.setSelected(position);
		}
	}

	@Override
	protected void backClicked() {
		super.backClicked();

	    mWebViewFrag.pauseWebView();
	}

	@Override
	public void loadFinished(Post pPost, boolean pShowTransition) {
		
		mCurrentPost = pPost;
		
		showLoadingIndicator(false, pShowTransition);
		((ViewArticleInterface) getActivity()).showPopUpAd();
	}
	
	@Override
	public void playPodcast(Post pPost) {
        // Callbacks from the web view may arrive off the main thread, so the listener is called on
        // the UI thread.
        mActivity.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
	        		// Uses mCurrentPost, set by loadFinished, rather than the argument passed in.
	        		mPostListener.playPodcast(mCurrentPost, mRelatedPosts);          			
    			}
        });
	}

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public static interface ViewArticleInterface {

        public void showPopUpAd();

    }
}
