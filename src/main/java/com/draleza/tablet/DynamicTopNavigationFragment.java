/*
 * Shows a horizontal bar of stream filters beside a search bar and passes the user's choices to
 * the host activity. On first creation the streams and search suggestions are loaded from the
 * database; on recreation they come from the saved bundle. The inner adapter keeps its own copy of
 * the streams. It draws the first entry as the All filter, each later entry as a user stream, and
 * one extra trailing row as the Personalize button. Row, search and settings events all end in
 * calls on the listener, which is taken from the activity in onStart. The static alert flag,
 * together with the adapter's selection and edit state, decides how rows are drawn and which
 * clicks take effect.
 */
package com.draleza.tablet;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draleza.tablet.Common.ActivityUtils;
import com.draleza.tablet.Common.ParcelableStreamObj;
import com.draleza.tablet.DatabaseObjects.SearchSuggestionsDao;
import com.draleza.tablet.DatabaseObjects.StreamDao;
import com.draleza.tablet.Support.FnConfig;
import com.draleza.tablet.Views.SearchBar;

import java.util.ArrayList;
import java.util.List;

public class DynamicTopNavigationFragment extends Fragment implements SearchBar.SearchInterface, View.OnClickListener {
    private static final String TAG = DynamicTopNavigationFragment.class.getSimpleName();

    /**
     * Bundle keys: the search tag goes into the fragment arguments, while the stream list and
     * search terms go into the saved state.
     */
    private static final String KEY_SEARCH_TAG = "tag";
    private static final String KEY_ITEMS = "items";
    private static final String KEY_SEARCH_TERMS = "terms";

    //Tracks the flow through the nav
    protected enum TopNavType {
        /**
         * The ordinals double as RecyclerView view types: getItemViewType returns them, and
         * onCreateViewHolder and FilterHolder switch on them to pick a layout and its views.
         */
        All, Normal, Personalize
    }

    //Sets whether we should show the big red alert
    //If you have one stream, it shows...
    //If you have more than one, it doesn't
    static boolean shouldShowAlert = true;

    //The Listener for the main parent activity
    private TopNavigationFragment.OnNavigationBarInteractionListener mListener;

    /**
     * Label for the row of a stream created by the Personalize button; the database record itself
     * is saved with an empty name.
     */
    private final String TEMP_STREAM_NAME = "new stream";

    private RecyclerView mFilters;
    /**
     * Set when a search runs. While it is set, a tap on the already selected All or stream row
     * sends that selection to the listener again and clears the flag, which takes the user back
     * from the results.
     */
    boolean isSearchMode;

    /**
     * Holds the streams as loaded; after onCreate only the adapter's copy changes.
     */
    private List<ParcelableStreamObj> mAllStreams = new ArrayList<>();
    private ArrayList<String> mSearchTerms = new ArrayList<>();

    private FilterAdapter mFilterAdapter;
    SearchBar mSearchBar;

    public DynamicTopNavigationFragment() {
    }

    /**
     * The tag must be set, because onCreate reads it from the arguments on first creation to load
     * the matching search suggestions.
     */
    public static Fragment newInstance(final String pSearchTag) {
        Fragment frag = new DynamicTopNavigationFragment();
        Bundle args = new Bundle();
        args.putString(KEY_SEARCH_TAG, pSearchTag);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new fragment reads from the database, while a recreated one takes the lists written by
        // onSaveInstanceState and does not read the database again.
        if (savedInstanceState == null) {
            //Retrieve the data stream from the database.
            String searchTag = getArguments().getString(KEY_SEARCH_TAG);
            mSearchTerms = SearchSuggestionsDao.getSearchListFromDb(searchTag);
            mAllStreams = StreamDao.getStreamsFromDb();
        } else {
            mSearchTerms = savedInstanceState.getStringArrayList(KEY_SEARCH_TERMS);
            mAllStreams = savedInstanceState.getParcelableArrayList(KEY_ITEMS);
        }

        //If you have only one stream, it shows big red alert
        //If not, go away!
        if (mAllStreams.size() > 1)
            shouldShowAlert = false;

        // The adapter copies the streams into its own list, so later adds and removals in the
        // adapter do not show up in mAllStreams; the saved state takes the adapter's list.
        mFilterAdapter = new FilterAdapter(mAllStreams);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter built in onCreate is reused here, so a rebuilt view keeps the current
        // selection and any added or renamed streams.
        View fragView = inflater.inflate(R.layout.fragment_dynamic_top_bar, container, false);

        RelativeLayout navView = (RelativeLayout) fragView.findViewById(R.id.filter_nav_bar);

        mFilters = (RecyclerView) navView.findViewById(R.id.filter_list);
        // Horizontal and not reversed, so the All row sits at the start and Personalize at the
        // end.
        mFilters.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        mFilters.setAdapter(mFilterAdapter);

        mSearchBar = (SearchBar) navView.findViewById(R.id.search_bar);
        // Suggestions come from mSearchTerms; registering this fragment makes the search bar call
        // doSearch and searchShown.
        mSearchBar.addSearchSuggestions(navView, mSearchTerms);
        mSearchBar.setSearchInterface(this);

        fragView.findViewById(R.id.action_settings).setOnClickListener(this);

        return fragView;
    }

    @Override
    public void doSearch(String searchTerm) {
        // Search mode is recorded so that a later tap on the selected filter row can leave the
        // results.
        isSearchMode = true;
        mListener.onSearchRequested(searchTerm);
    }

    /* SearchListener */
    //If search opens, closes the filters.
    // If it closes, opens the filters.
    @Override
    public void searchShown(boolean isShowing) {
        // unselect moves the selection to an index that no row has, so no row is drawn as
        // selected; reselect restores the index saved at that moment.
        if (isShowing)
            mFilterAdapter.unselect();
        else
            mFilterAdapter.reselect();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_settings:
                mListener.onSettingsSelected();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // The host activity must implement the listener, and a failed cast is rethrown with a
            // message naming this fragment. Every adapter, search and settings callback goes
            // through this field.
            mListener = (TopNavigationFragment.OnNavigationBarInteractionListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(TAG + " must implement OnNavigationBarInteractionListener");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapter's list, with the streams added, renamed or removed since, is an ArrayList.
        outState.putParcelableArrayList(KEY_ITEMS, (ArrayList) mFilterAdapter.mStreams);
        // The search terms never change after onCreate, so the loaded list is saved as it is.
        outState.putStringArrayList(KEY_SEARCH_TERMS, mSearchTerms);
    }

    /**
     * Removing a stream moves the selection back to the All row and reports that row's stream as
     * selected.
     */
    public void removeUserStream(int pStreamID) {
        mFilterAdapter.removeStream(pStreamID);
    }

    public void updateUserStream(int id, String name) {
        // The flag is static, so once a stream has been saved through the editor the Personalize
        // alert stays off for every instance. updateStream then redraws the Personalize row.
        shouldShowAlert = false;
        mFilterAdapter.updateStream(id, name);
    }

    /**
     * Rows are mStreams plus one. Position 0 binds mStreams[0] as the All filter, positions 1 to
     * size-1 are user streams, and position size is Personalize. For example, three streams give
     * four rows, with Personalize at row 3.
     */
    private class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {

        /**
         * View id given to the Personalize row; stream rows use their stream ID as their view id.
         */
        private static final int PERSONALIZE_ID = -1;

        /**
         * True from a Personalize or edit click until a stream is updated or removed, or a filter
         * row is clicked. While it is true, further Personalize and edit clicks do nothing.
         */
        boolean isEditing = false;
        int lastSelectPosition = 0;
        /**
         * Row drawn as selected. It is -2 while the search bar is shown, and the real value is
         * kept in lastSelectPosition.
         */
        int mSelectPosition = 0;
        List<ParcelableStreamObj> mStreams = new ArrayList<>();

        public FilterAdapter(List<ParcelableStreamObj> pUserStreams) {
            mStreams.addAll(pUserStreams);
        }

        @Override
        public void onBindViewHolder(final FilterHolder holder, final int position) {

            if (position == getItemCount() - 1) { //If it's the last position / Then it's the Personalize Button
                holder.itemView.setId(PERSONALIZE_ID);
                holder.mText.setText("personalize");

                // Without the alert, the label is hidden, the background cleared and the left
                // padding dropped. With it, the row is red, shows the label and has a
                // dimension-based left inset. Each branch sets every property because holders are
                // reused.
                if (!shouldShowAlert) {
                    holder.mText.setVisibility(View.GONE);
                    View itemView = holder.itemView;
                    itemView.setBackgroundColor(Color.TRANSPARENT);
                    itemView.setPadding(0, itemView.getPaddingTop(), itemView.getPaddingRight(), itemView.getPaddingBottom());
                } else {
                    holder.mText.setVisibility(View.VISIBLE);
                    View itemView = holder.itemView;
                    itemView.setBackgroundColor(FnConfig.getColour(R.string.cRed, getActivity()));
                    // Sets padding on left of text via dimensions
                    itemView.setPadding(getResources()
                            .getDimensionPixelSize(R.dimen.space_yellow), itemView.getPaddingTop(),
                            itemView.getPaddingRight(), itemView.getPaddingBottom());
                }
            } else {
                ParcelableStreamObj stream = mStreams.get(position);

                holder.itemView.setId(stream.getID());
                holder.mText.setText(stream.getName());

                // The tag carries the row's position to the click handler, which makes it the new
                // selection; removeStream rebinds shifted rows so the tags stay current.
                holder.itemView.setTag(position);
                holder.itemView.setSelected(position == mSelectPosition);
                // Row 0 uses the All layout, which has no button, so mButton is null there. Stream
                // rows show their edit button only while selected.
                if (position != 0) {
                    holder.mButton.setVisibility(position == mSelectPosition ? View.VISIBLE : View.GONE);
                }
            }
        }

        @Override
        public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = R.layout.user_stream_title;
            // Any type other than All or Personalize gets the user stream layout.
            if (viewType == TopNavType.All.ordinal()) {
                layout = R.layout.all_stream_title;
            } else if (viewType == TopNavType.Personalize.ordinal()) {
                layout = R.layout.personalize_stream_title;
            }

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);

            return new FilterHolder(itemView, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is checked first. Then position size, one past the last stream, is
            // Personalize, and every other position is Normal.
            return (position == 0 ? TopNavType.All.ordinal()
                    : (position == lastStreamIndex() + 1 ? TopNavType.Personalize.ordinal()
                    : TopNavType.Normal.ordinal()));
        }

        @Override
        public int getItemCount() {
            return mStreams.size() + 1; //Streams plus Personalize
        }

        private int lastStreamIndex() {
            return mStreams.size() - 1;
        }

        public void updateStream(int id, String newName) {
            ActivityUtils.printToLog(getClass(), "Looking to update ID->" + id);

            // Linear search by ID, where pos counts rows so the renamed row can be redrawn.
            int pos = 0;
            for (ParcelableStreamObj stream : mStreams) {
                if (stream.getID() == id) {

                    ActivityUtils.printToLog(getClass(), "Updating Stream("
                            + stream.getID() + ":" + stream.getName() + ") -> ("
                            + id + ":" + newName + ")");

                    stream.setName(newName);
                    notifyItemChanged(pos);
                    // Position size is the Personalize row. It is redrawn because updateUserStream
                    // may have just turned the alert off.
                    notifyItemChanged(mStreams.size());
                    mListener.onStreamSelected(id);
                    break;
                }
                pos++;
            }
            // Editing ends even when no stream matched the ID.
            isEditing = false;
        }

        public void removeStream(int pStreamID) {
            int pos = 0;
            for (ParcelableStreamObj stream : mStreams) {
                if (stream.getID() == pStreamID) {
                    ActivityUtils.printToLog(getClass(), "Removing Stream("
                            + stream.getID() + ":" + stream.getName() + ")");
                    // The break after this removal is required, since continuing the for-each over
                    // a changed list would throw ConcurrentModificationException.
                    mStreams.remove(pos);
                    notifyItemRemoved(pos);
                    // Rows from pos onward are rebound so their position tags match their new
                    // positions.
                    notifyItemRangeChanged(pos, getItemCount());

                    // Reset selector
                    mSelectPosition = 0;
                    notifyItemChanged(mSelectPosition);
                    // After the removal, position size is the Personalize row.
                    notifyItemChanged(mStreams.size());

                    // The stream at index 0 is the one behind the All row, so it is reported as
                    // the new selection.
                    mListener.onStreamSelected(mStreams.get(0).getID());
                    break;
                }
                pos++;
            }
            isEditing = false;
        }

        public void unselect() {
            // Notifying before the index changes still works, because the rebind runs on the next
            // layout pass and then sees -2, which matches no position.
            notifyItemChanged(mSelectPosition);
            lastSelectPosition = mSelectPosition;
            mSelectPosition = -2;
        }

        public void reselect() {
            // The stored row is redrawn as selected; its edit button reappears if it is a stream
            // row.
            mSelectPosition = lastSelectPosition;
            notifyItemChanged(mSelectPosition);
        }

        public class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView mText;
            ImageView mButton;

            public FilterHolder(View itemView, int viewType) {
                super(itemView);
                // Each type finds its own views. Only Personalize and Normal rows have a button,
                // so mButton stays null for the All row.
                if (viewType == TopNavType.Personalize.ordinal()) {
                    mText = (TextView) itemView.findViewById(R.id.title_personalize_stream);
                    mButton = (ImageView) itemView.findViewById(R.id.action_add);
                    mButton.setOnClickListener(this);
                } else if (viewType == TopNavType.Normal.ordinal()) {
                    mText = (TextView) itemView.findViewById(R.id.title_user_stream);
                    mButton = (ImageButton) itemView.findViewById(R.id.action_edit);

                    mButton.setOnClickListener(this);
                } else if (viewType == TopNavType.All.ordinal()) {
                    mText = (TextView) itemView.findViewById(R.id.title_all_stream);
                }
                mText.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Focus is cleared first, so any tap on a row leaves the search field.
                mSearchBar.clearFocus();

                switch (v.getId()) {
                    case R.id.action_add: // Only the personalize button has this btn.
                    case R.id.title_personalize_stream:
                        //You're not in edit mode, so we deserve a stream.
                        if (!isEditing) {

                            //Set up and save the database stream
                            StreamDao stream = new StreamDao("");
                            // Saving first gives the stream a database ID, which both the new row
                            // and the editor use.
                            stream.saveToDb();
                            ParcelableStreamObj myNewStream = new ParcelableStreamObj(stream.getId(), TEMP_STREAM_NAME);

                            //Unselect the old one, add a new stream to the end of the list
                            mStreams.add(myNewStream);
                            // The old selected row is redrawn as unselected before the index moves
                            // to the new last stream. Example: with [All, A, B], C is added at
                            // index 3 and becomes selected, and Personalize shifts to row 4.
                            notifyItemChanged(mSelectPosition);
                            mSelectPosition = lastStreamIndex();
                            notifyItemInserted(lastStreamIndex());//Tell the recycler to add a unit to the last index
                            isEditing = true;//Now editing
                            // The true argument marks a new stream for the editor; isEditing
                            // blocks a second add until the editor finishes or another row is
                            // tapped.
                            mListener.onEditStream(myNewStream.getID(), true, shouldShowAlert);
                        }
                        break;
                    case R.id.title_user_stream:                    //If you press on a stream name
                        // isSelected reflects the last bind; the tag read below gives this row's
                        // position.
                        if (!itemView.isSelected()) {    //If not selected, select it.
                            notifyItemChanged(mSelectPosition);
                            mSelectPosition = (int) itemView.getTag();
                            notifyItemChanged(mSelectPosition);
                            mListener.onStreamSelected(mStreams.get(mSelectPosition).getID());
                        }
                        else if (isSearchMode) {
                            // Already selected, so the selection is only sent again to return from
                            // search results.
                            isSearchMode = false;
                            mListener.onStreamSelected(mStreams.get(mSelectPosition).getID());
                        }
                        isEditing = false; //If edit, now not. If not edit, still not
                        break;
                    case R.id.title_all_stream:                    //If you press all stream
                        if (!itemView.isSelected()) {//If not selected, select it.
                            notifyItemChanged(mSelectPosition);
                            mSelectPosition = 0;
                            notifyItemChanged(mSelectPosition);
                            // The All filter is reported by its displayed label rather than by an
                            // ID.
                            mListener.onFilterSelected(mText.getText().toString());
                        }
                        else if (isSearchMode) {
                            isSearchMode = false;
                            mListener.onFilterSelected(mText.getText().toString());
                        }

                        isEditing = false; //If edit, now not. If not edit, still not
                        break;
                    case R.id.action_edit: //Only the personal streams have this
                        if (!isEditing) { //If not editing, edit mode
                            isEditing = true;
                            // The edit button is shown only on the selected row, so the selected
                            // index points at this row's stream.
                            ParcelableStreamObj myStream = mStreams.get(mSelectPosition);
                            mListener.onEditStream(myStream.getID(), false, shouldShowAlert);
                        }
                        break;
                }
            }
        }
    }
}
