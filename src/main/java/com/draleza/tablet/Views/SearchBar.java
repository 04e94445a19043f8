/*
 * Builds a collapsible search field beside a toggle button. The button, the keyboard's search
 * action and a picked suggestion all lead to openCloseSearchBar, which animates the field's width
 * and margins open or shut and swaps the button's colours. Closing is driven by focus loss, so the
 * paths that end a search just clear focus and let the focus listener collapse the bar and hide
 * the keyboard. Whether the bar is open is read from whether the field is currently shown, not
 * from a stored flag. A host registers a SearchInterface to hear about opening and closing and to
 * receive search terms; with none set, the bar still toggles but searches go nowhere.
 */
package com.draleza.tablet.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draleza.tablet.Common.ActivityUtils;
import com.draleza.tablet.R;
import com.draleza.tablet.Support.FnConfig;

import java.util.List;

public class SearchBar extends LinearLayout {
    private AutocompleteBorderEditText mSearchText;
    private ImageButton mSearchBtn;
    private int mSearchWidth;
    /**
     * Receives open/close and search events. It may stay null, and every use checks for that.
     */
    private SearchInterface mInterface;

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout's children into this bar itself, so the findViewById calls below
        // find them.
        inflater.inflate(R.layout.custom_search_bar_layout, this);

        // Pixel width of the open field; the closed width is zero.
        mSearchWidth = context.getResources().getDimensionPixelOffset(R.dimen.search_bar_width);
        mSearchBtn = (ImageButton)findViewById(R.id.search_btn);
        mSearchText = (AutocompleteBorderEditText)findViewById(R.id.stream_search);

        // The field starts GONE, so isShown() is false and the first toggle opens the bar.
        mSearchText.setVisibility(View.GONE);
        mSearchText.setSingleLine(true);
        mSearchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false; // Don't override default behaviour.
                // IME_ACTION_UNSPECIFIED has the same value as IME_NULL, which TextView passes for
                // the enter key, so enter searches as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    if (mInterface != null) {
                        String term = v.getText().toString();
                        // Only redirect if there's something to search on
                        if (!term.isEmpty()) {
                            mInterface.doSearch(v.getText().toString());
                        }
                    }
                    // Clearing focus fires the focus listener below, which collapses the bar and
                    // hides the keyboard, even when the term was empty.
                    v.clearFocus();
                    handled = true; // Consume event.
                }
                return handled;
            }

        });
        mSearchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When focus leaves a shown field, openCloseSearchBar takes its close branch.
                if (!hasFocus) {
                    openCloseSearchBar();
                    // Hide the keyboard once the search field loses focus
                    ActivityUtils.hideKeyboard(getContext(), v);
                }
            }
        });
        // TODO: Factor this out
        mSearchText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mInterface != null) {
                    // Reads the field's current text, not the entry at position, and does not
                    // check it for being empty as the keyboard path does.
                    mInterface.doSearch(mSearchText.getText().toString());
                }
                mSearchText.clearFocus();
            }
        });
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A focused field closes through its focus listener, once
                if (mSearchText.hasFocus())
                    mSearchText.clearFocus();
                else
                    openCloseSearchBar();
            }
        });
    }

    private void openCloseSearchBar() {
        // Captured before anything changes so the end-of-animation listener knows which direction
        // this run took. isShown() is true only if the field and every ancestor are visible, so a
        // hidden parent makes this call open the bar.
        final boolean shouldHide = mSearchText.isShown();
        ResizeWidthMarginAnimation anim;
        if (mInterface != null) {
            // Passes true when the bar is about to open.
            mInterface.searchShown(!mSearchText.isShown());
        }

        if (mSearchText.isShown()) {
            // Close the search bar
            // Shrink width and margins to zero
            anim = new ResizeWidthMarginAnimation(mSearchText, 0, 0, 0);
            anim.setDuration(500);

            // Change the search button's background because it's backwards from normal
            int[] attrs = new int[] { android.R.attr.selectableItemBackground };
            // Resolves the theme's selectableItemBackground drawable so the closed button gets the
            // standard touch feedback back.
            TypedArray ta = getContext().obtainStyledAttributes(attrs);
            Drawable drawableFromTheme = ta.getDrawable(0);
            ta.recycle();

            // Save the padding, since setting the background can change it
            Rect padding = savePadding(mSearchBtn);

            // setBackground can replace the button's padding with the drawable's own, hence the
            // save and restore around it.
            mSearchBtn.setBackground(drawableFromTheme);

            // Restore them again
            restorePadding(mSearchBtn, padding);

            // Set the image to be black
            int black = FnConfig.getColour(getResources().getString(R.string.cBlack), mSearchBtn);
            mSearchBtn.setColorFilter(black);

            // Reset the text and focus
            mSearchText.setText("");
            mSearchText.clearFocus();
        } else {
            // Open the search bar
            // Grow to the search width with specific left and right margins
            int margin = getResources().getDimensionPixelSize(R.dimen.space_orange);
            // Opens to the full search width with equal side margins, starting from whatever width
            // and margins the field has at this moment.
            anim = new ResizeWidthMarginAnimation(mSearchText, margin, mSearchWidth, margin);
            anim.setDuration(500);
            mSearchText.startAnimation(anim);

            // Change the search button's background because it's backwards from normal
            int black = FnConfig.getColour(getResources().getString(R.string.cBlack), mSearchBtn);
            int white = FnConfig.getColour(getResources().getString(R.string.cWhite), mSearchBtn);
            // The open state inverts the button: black background with a white icon.
            mSearchBtn.setBackgroundColor(black);
            mSearchBtn.setColorFilter(white);
        }

        // The same listener serves both directions; shouldHide picks the end state.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                // Makes the field visible for the run, since a field that is opening is still GONE
                // at this point.
                mSearchText.setVisibility(View.VISIBLE);
                mSearchText.clearFocus();
            }

            @Override public void onAnimationRepeat(Animation animation) {   }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A closing field goes GONE only after it has shrunk to zero, so the next toggle
                // sees it as not shown and opens it.
                if (shouldHide) {
                    // Now set hidden
                    mSearchText.setVisibility(View.GONE);
                } else {
                    // Otherwise, leave it visible
                    mSearchText.setVisibility(View.VISIBLE);
                    // Request focus so the cursor shows!
                    mSearchText.requestFocus();
                    // Bring up the keyboard
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Focus is requested first because the keyboard attaches to the focused view;
                    // SHOW_IMPLICIT asks for it without forcing it.
                    imm.showSoftInput(mSearchText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        mSearchText.startAnimation(anim);
    }

    /**
     * Only parent's context is used. The list becomes the field's suggestion source, and picking
     * an entry runs the item click listener set in the constructor.
     */
    public void addSearchSuggestions(final RelativeLayout parent, List<String> searchSuggestions) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(parent.getContext(), R.layout.list_item_search, searchSuggestions);
        mSearchText.setAdapter(adapter);
    }

    /**
     * Uses a Rect only as a holder for the four padding values, not as geometry.
     */
    private Rect savePadding(View view) {
        Rect result = new Rect();
        result.top = view.getPaddingTop();
        result.bottom = view.getPaddingBottom();
        result.left = view.getPaddingLeft();
        result.right = view.getPaddingRight();
        return result;
    }

    private void restorePadding(View view, Rect padding) {
        view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }

    /**
     * Moves a view's width and left and right margins in a straight line from their values at
     * construction to the given targets. The view's layout params must be MarginLayoutParams, or
     * the cast throws ClassCastException.
     */
    private class ResizeWidthMarginAnimation extends Animation {
        private View mView;
        private int mWidth, mStartWidth;
        private int mMarginLeft, mMarginRight;
        private int mStartMarginLeft, mStartMarginRight;

        public ResizeWidthMarginAnimation(View view, int marginLeft, int width, int marginRight) {
            mView = view;
            mWidth = width;
            mStartWidth = view.getWidth();
            mMarginLeft = marginLeft;
            mMarginRight = marginRight;

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
            mStartMarginLeft = lp.leftMargin;
            mStartMarginRight = lp.rightMargin;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // For example, a start width of 0, a target of 400 and interpolatedTime 0.25 give 0 +
            // (int)(400 * 0.25) = 100. The int cast truncates, so the exact target is reached only
            // when interpolatedTime is 1.
            int newWidth = mStartWidth + (int) ((mWidth - mStartWidth) * interpolatedTime);
            int newLeft = mStartMarginLeft + (int) ((mMarginLeft - mStartMarginLeft) * interpolatedTime);
            int newRight = mStartMarginRight + (int)((mMarginRight - mStartMarginRight) * interpolatedTime);
            mView.getLayoutParams().width = newWidth;
            ViewGroup.MarginLayoutParams lp = ((ViewGroup.MarginLayoutParams)mView.getLayoutParams());
            lp.leftMargin = newLeft;
            lp.rightMargin = newRight;
            mView.setLayoutParams(lp);

            mView.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    public void setSearchInterface(SearchInterface searchInterface) {
        mInterface = searchInterface;
    }

    /**
     * searchShown gets true just before the bar opens and false just before it closes. doSearch
     * gets a non-empty term from the keyboard, or the field's text after a suggestion is picked.
     */
    public interface SearchInterface {
        public void searchShown(boolean isShowing);
        public void doSearch(String term);
    }
}
