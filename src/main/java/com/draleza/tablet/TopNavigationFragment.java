/*
 * Builds a top navigation bar with one toggle button per filter string, an "all styles" toggle and
 * a search bar, and reports choices to the host activity through
 * OnNavigationBarInteractionListener. Filter buttons get their list index as their view id, so the
 * radio group's checked id doubles as mSelectedPos. Clicking a filter or the all button sends that
 * button's tag to onFilterSelected, while a search goes to onSearchRequested and sets
 * isSearchMode. isSearchMode lets a second click on the current selection send its filter again.
 * The filters, search terms, selected position and all flag are saved and restored across
 * recreation.
 */
package com.draleza.tablet;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.draleza.tablet.Views.SearchBar;

import java.util.ArrayList;

public class TopNavigationFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        SearchBar.SearchInterface {

    private static final String TAG = TopNavigationFragment.class.getSimpleName();

    private static final String KEY_FILTERS = "filters";
    private static final String KEY_SEARCH_TERMS = "terms";

    private static final String KEY_SELECTED_FILTER_POS = "sel";
    private static final String KEY_ALL_SELECTED = "all";

    private ToggleButton mAllStylesView;
    private RadioGroup mFilterOptions;
    
    private OnNavigationBarInteractionListener mFilterListener;
    
    private ArrayList<String> mFilters;
    /**
     * Index of the checked filter button, or -1 when none is checked; it is passed straight to
     * RadioGroup.check, where -1 clears the group.
     */
    private int mSelectedPos;
    private SearchBar mSearchBar;
    private ArrayList<String> mSearchTerms;
    /**
     * Set by doSearch and cleared when a filter or the all button is clicked again; while set,
     * re-clicking the current choice resends its filter.
     */
    private boolean isSearchMode;
	private boolean isAllSelected;
    
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters. Pass in the
     * filter items through the parameters.
     *
     * @param pFilterItems string array of the filter items to use
     * @return A new instance of fragment TopNavigationFragment.
     */
    public static Fragment newInstance(ArrayList<String> pFilterItems, 
    		ArrayList<String> pSearchTerms) {

        Fragment frag = new TopNavigationFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(KEY_FILTERS, pFilterItems);
        args.putStringArrayList(KEY_SEARCH_TERMS, pSearchTerms);
        frag.setArguments(args);
        
        return frag;
    }

    public TopNavigationFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A first creation reads the factory arguments and starts with no filter checked and "all"
        // selected; a recreation reads the values onSaveInstanceState stored.
        if(savedInstanceState == null) {

            mFilters = getArguments().getStringArrayList(KEY_FILTERS);
            mSearchTerms = getArguments().getStringArrayList(KEY_SEARCH_TERMS);

            mSelectedPos = -1;
            isAllSelected = true;
        } else {
            mFilters = savedInstanceState.getStringArrayList(KEY_FILTERS);
            mSearchTerms = savedInstanceState.getStringArrayList(KEY_SEARCH_TERMS);

            mSelectedPos = savedInstanceState.getInt(KEY_SELECTED_FILTER_POS);
            isAllSelected = savedInstanceState.getBoolean(KEY_ALL_SELECTED);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View fragView = inflater.inflate(R.layout.fragment_top_nav_bar, container, false);

        // Add all the filter options
        mFilterOptions = (RadioGroup) fragView.findViewById(R.id.options_holder);
        // Set before the buttons are added, so the later check call already syncs the toggles
        // through onCheckedChanged.
        mFilterOptions.setOnCheckedChangeListener(this);

        ToggleButton v;
        int index = 0;
        for(String filter : mFilters) {
        	
            v = (ToggleButton) inflater.inflate(R.layout.top_navigation_item, 
            		mFilterOptions, false);

            v.setTextOn(filter);
            v.setTextOff(filter);

        	// The id equals the list position: with filters ["A","B"], B gets id 1, and clicking
        	// it stores mSelectedPos = 1.
        	v.setId(index);
        	v.setTag(filter);
        	v.setOnClickListener(this);
            mFilterOptions.addView(v);
            index++;
        }
        
        // On a first start this is check(-1), which leaves every filter unchecked; after a restore
        // it re-checks the saved button.
        mFilterOptions.check(mSelectedPos);
        
        mAllStylesView = (ToggleButton) fragView.findViewById(R.id.action_all_styles);
        mAllStylesView.setChecked(isAllSelected);
        // The button's on-text becomes its tag, which is the string sent to onFilterSelected.
        mAllStylesView.setTag(mAllStylesView.getTextOn());
        mAllStylesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mSearchBar.clearFocus();

                ToggleButton btn = (ToggleButton) v;

                // if this container is already selected
                if(isAllSelected) {

                    // The toggle's own click has just unchecked it, so it is checked again; the
                    // filter is resent only to leave search results.
                    btn.setChecked(true);

                    if(isSearchMode) {
                        mFilterListener.onFilterSelected(v.getTag().toString());
                        isSearchMode = false;
                    }
                } else {

                    // Switching to "all" drops the filter selection before reporting it.
                    mSelectedPos = -1;
                    mFilterOptions.clearCheck();
                    btn.setChecked(true);
                    mFilterListener.onFilterSelected(v.getTag().toString());
                }

                isAllSelected = true;
            }
        });

        mSearchBar = (SearchBar) fragView.findViewById(R.id.search_bar);
        // The inflated root is cast to RelativeLayout, so the layout's root must be one.
        mSearchBar.addSearchSuggestions((RelativeLayout)fragView, mSearchTerms);
        mSearchBar.setSearchInterface(this);

        return fragView;
    }

    @Override
    public void onStart() {
        super.onStart();
        
        try {
        	// A host that does not implement the interface fails here with a message naming this
        	// fragment.
        	mFilterListener = (OnNavigationBarInteractionListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(TAG + " must implement OnNavigationBarInteractionListener");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putStringArrayList(KEY_FILTERS, mFilters);
        outState.putStringArrayList(KEY_SEARCH_TERMS, mSearchTerms);
        outState.putInt(KEY_SELECTED_FILTER_POS, mSelectedPos);
        // Saved from isAllSelected rather than the button, which search unchecks while it shows.
        outState.putBoolean(KEY_ALL_SELECTED, isAllSelected);
    }

    @Override
    public void onClick(View v) {

        mSearchBar.clearFocus();

        // The checked id is read before anything changes, so it still names the previous
        // selection; the parent must be the RadioGroup.
        int checkedId = ((RadioGroup)v.getParent()).getCheckedRadioButtonId();

        // Any filter click turns "all" off, even when the click repeats the current filter.
        mAllStylesView.setChecked(false);
        isAllSelected = false;

        // if we are already on this option
        if(v.getId() == checkedId) {
            ((ToggleButton)v).setChecked(true);

            // Re-clicking the checked filter keeps it checked and only resends it when search
            // results are showing.
            if(isSearchMode) {
                this.mFilterListener.onFilterSelected(v.getTag().toString());
                isSearchMode = false;
            }

        } else {

            // Uncheck all other radio group items
            ((RadioGroup)v.getParent()).check(v.getId());

            // show the correct streams
            mFilterListener.onFilterSelected(v.getTag().toString());
            
            // The view id is the list index, so it serves directly as the saved position.
            mSelectedPos = v.getId();
        }
    }

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		// ToggleButtons are not RadioButtons, so the group does not uncheck them itself; each
		// child is set from the checked id, and clearCheck (id -1) unchecks them all. Every child
		// must be a ToggleButton for this cast.
		for (int i = 0; i < group.getChildCount(); i++){
	           ToggleButton view = (ToggleButton) group.getChildAt(i);
	           view.setChecked(view.getId() == checkedId);
	       }
	}

    @Override
    public void doSearch(String searchTerm) {
        // Stays set until a filter or "all" is clicked, so that click resends its filter.
        isSearchMode = true;
        mFilterListener.onSearchRequested(searchTerm);
    }

    @Override
    public void searchShown(boolean isShowing) {

        // if the search bar is showing
        if(isShowing) {

            // clear any radio button and all selections
            mFilterOptions.clearCheck();
            // Only the buttons are cleared; mSelectedPos and isAllSelected stay, so hiding the
            // search restores the same selection.
            mAllStylesView.setChecked(false);
        } else {

            // reset the view
            mFilterOptions.check(mSelectedPos);

            // if all was selected
            if(isAllSelected) {

                mAllStylesView.setChecked(true);
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnNavigationBarInteractionListener {

        /**
         * Of these methods, this fragment itself calls only onFilterSelected, with a button's tag,
         * and onSearchRequested.
         */
        public void onSettingsSelected();

        public void onFilterSelected(String filterData);
        
        public void onSearchRequested(String pSearchTerm);
        
        public void onStreamSelected(int pStreamID);
        
        public void onEditStream(int pStreamID, boolean pIsNew, boolean pShouldShowInfoAlert);
    }
}
