/*
 * Edits one stored stream in a dialog: its name, its notification flag, a free-text list of
 * fighter names, and the chosen fight style and content type ids. onCreate loads the stream row
 * and, on a fresh start, its selections from the database, or from saved state after recreation,
 * then builds mOrgStream as the baseline for change detection. onCreateView binds a RecyclerView
 * to mFighters and two switch ListViews that read and write mFightStyleIDs and mContentTypeIDs
 * directly. onStart sizes the window and takes the host activity as OnStreamEditListener, which is
 * told about every save, cancel and delete. Save validates the edits, copies them into mStream and
 * writes it; cancel compares against the baseline and asks before discarding.
 */
package com.draleza.tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draleza.tablet.Common.ActivityUtils;
import com.draleza.tablet.DatabaseObjects.BaseDao;
import com.draleza.tablet.DatabaseObjects.ContentDao;
import com.draleza.tablet.DatabaseObjects.DataManager;
import com.draleza.tablet.DatabaseObjects.FightStyleDao;
import com.draleza.tablet.DatabaseObjects.StreamDao;
import com.draleza.tablet.DatabaseObjects.StreamFighterDao;
import com.draleza.tablet.Views.BorderEditText;
import com.draleza.tablet.Views.StyledSwitch;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the ALL switches, the notification switch and the delete, cancel
 * and save buttons through onClick, and for both switch lists through onItemClick.
 */
public class EditStreamFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = EditStreamFragment.class.getSimpleName();

    // Argument tags to fragment
    private static final String FRAGTAG_STREAM_ID = "id";
    /**
     * These three keys serve both as fragment arguments and as saved-state keys, so onCreate reads
     * both sources the same way.
     */
    private static final String FRAGTAG_IS_NEW = "new";
    private static final String FRAGTAG_SHOW_ALERT = "alert";

    // Persistence tags
    private static final String KEY_NOTIFICATION_TOGGLE_STATE = "state";
    /**
     * The lists saved under these keys replace the database reads in onCreate when the fragment is
     * recreated.
     */
    private static final String KEY_STYLE_IDS = "styles";
    private static final String KEY_CONTENT_IDS = "medias";
    private static final String KEY_FIGHTERS = "fighters";

    // ints that hold fragment layout sizes
    private int mSidePanelWid;
    private int mTopPanelHt;
    /**
     * Full display width, and display height minus the top bar; onStart applies these, with the
     * window moved by the side panel width and top bar height.
     */
    private int mDialogWid;
    private int mDialogHt;

    /**
     * mOrgStream is the baseline built at the end of onCreate; mStream is the working copy that
     * takes the edits and is saved or deleted.
     */
    StreamDao mOrgStream;
    StreamDao mStream;

    /**
     * Initial values for the switch and the title field; after creation the views hold the live
     * state.
     */
    private boolean mStreamToggleState;
    private String mStreamName;
    int mStreamID;
    private String mCurrFighterName;

    /**
     * isNewStream makes a cancel remove and delete the stream instead of keeping it;
     * shouldShowAlert is cleared after its first showing and saved with that value, so the alert
     * appears once even across recreation.
     */
    private boolean isNewStream;
    private boolean shouldShowAlert;
    // ListViews
    ToggleListAdapter mFightStyleAdapter;
    /**
     * The two ToggleListAdapters render rows from allFightStyles and allContentTypes; the fighter
     * adapter edits mFighters in place.
     */
    ToggleListAdapter mMediaTypeAdapter;
    LinearLayoutManager mFighterNamesManager;
    FighterListAdapter mFighterNamesAdapter;

    // Stream naming view
    BorderEditText mStreamTitleView;

    // Notification switch
    StyledSwitch mNotificationToggle;

    // View items to show ALL for data
    TextView mAllFightersView;
    /**
     * Turning an ALL switch on fills its id list with every id, and turning it off empties it;
     * onItemClick also forces it on or off as single picks reach or leave the full count.
     */
    StyledSwitch mAllStylesView;
    StyledSwitch mAllContentsView;

    // Stores all Fight styles
    List<FightStyleDao> allFightStyles = new ArrayList<FightStyleDao>();
    /**
     * Every row of the fight style and content tables, reloaded in onCreate; used as adapter data
     * and as the count that marks "all selected".
     */
    List<ContentDao> allContentTypes = new ArrayList<ContentDao>();

    // These objects will maintain list of Fight Styles and that a user
    // subscribes to
    List<Integer> mFightStyleIDs = new ArrayList<Integer>();
    /**
     * Selected ids shared by getView (to draw each switch), onItemClick, the ALL switches,
     * isValidStream and saveStream. mFighters is the same list object the fighter adapter holds,
     * so its add and remove reach saveStream without copying.
     */
    List<Integer> mContentTypeIDs = new ArrayList<Integer>();
    List<String> mFighters;

    /**
     * Set in onStart from the host activity; it is used only after the dialog is shown.
     */
    OnStreamEditListener mListener;

    /**
     * Implemented by the host activity so it can keep its own view of streams in step with this
     * dialog.
     */
    public static interface OnStreamEditListener {
        /**
         * Call made when a stream has been deleted
         *
         * @param pDatabaseId - stream id to remove
         */
        public void onRemoveStream(int pDatabaseId);

        /**
         * Call made when a stream has been edited
         *
         * @param pDatabaseId - the id of the stream that was edited
         * @param pStreamName - The stream that was added to the stream service
         */
        public void onUpdateStream(int pDatabaseId, String pStreamName);
    }

    public EditStreamFragment() {
    }

    /**
     * pStreamID must name an existing stream row, because onCreate fetches it and reads its name
     * directly.
     */
    public static EditStreamFragment newInstance(int pStreamID, boolean isNew, boolean shouldShowInfoAlert)
    {
        EditStreamFragment frag = new EditStreamFragment();
        Bundle args = new Bundle();
        args.putInt(FRAGTAG_STREAM_ID, pStreamID);
        args.putBoolean(FRAGTAG_IS_NEW, isNew);
        args.putBoolean(FRAGTAG_SHOW_ALERT, shouldShowInfoAlert);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sizes are taken from the activity once here and applied to the window in onStart.
        mDialogWid = ActivityUtils.getDisplayWidth(getActivity());
        mSidePanelWid = ActivityUtils.getSideNavigationWidth(getActivity());
        mTopPanelHt = ActivityUtils.getTopBarHeight(getActivity());
        mDialogHt = ActivityUtils.getDisplayHeight(getActivity()) - mTopPanelHt;

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
        // With cancelling off, back and outside taps do nothing; the dialog closes only through
        // the delete, cancel and save paths, each of which calls getDialog().cancel().
        setCancelable(false);

        // On recreation the notification toggle and the fighter, style and content selections come
        // from the saved state; the database is read for them only on a fresh start.
        if (savedInstanceState == null) {
            mStreamID = getArguments().getInt(FRAGTAG_STREAM_ID);
            isNewStream = getArguments().getBoolean(FRAGTAG_IS_NEW, false);
            shouldShowAlert = getArguments().getBoolean(FRAGTAG_SHOW_ALERT, false);
            mCurrFighterName = "";

        } else {
            mStreamID = savedInstanceState.getInt(FRAGTAG_STREAM_ID);
            isNewStream = savedInstanceState.getBoolean(FRAGTAG_IS_NEW, false);
            shouldShowAlert = savedInstanceState.getBoolean(FRAGTAG_SHOW_ALERT, false);
            // These ArrayLists were written by onSaveInstanceState, so edits made before
            // recreation survive it.
            mFightStyleIDs = savedInstanceState.getIntegerArrayList(KEY_STYLE_IDS);
            mContentTypeIDs = savedInstanceState.getIntegerArrayList(KEY_CONTENT_IDS);
            mFighters = savedInstanceState.getStringArrayList(KEY_FIGHTERS);
        }

        // Looks up the stream by a where clause of the form "database_id = 12".
        mStream = (StreamDao) DataManager
                .sharedInstance().fetchEntityName(StreamDao.TABLE_NAME,
                        "database_id = " + mStreamID);
        mStreamName = mStream.getStreamName();
        // A fresh start takes the stored flag; a recreation takes the switch state saved in
        // onSaveInstanceState.
        mStreamToggleState = savedInstanceState == null ? mStream.shouldReceiveNotifications()
                : savedInstanceState.getBoolean(KEY_NOTIFICATION_TOGGLE_STATE);

        Log.d("filter", "Received stream ID = " + mStreamID + ", " + mStreamName);

        // Fetch fighter names from database
        if (savedInstanceState == null)
            mFighters = StreamFighterDao.getFighterNamesFromDb(mStreamID);

        // Fetch fight styles and content types from the DB
        allFightStyles  = DataManager.sharedInstance().
                fetchAllEntitiesWithName(FightStyleDao.TABLE_NAME,
                        null);

        // Both full tables are reloaded even on recreation, with a null filter, since they are not
        // part of the saved state.
        allContentTypes = DataManager.sharedInstance().
                fetchAllEntitiesWithName(ContentDao.TABLE_NAME,
                        null);

        if (savedInstanceState == null) {
            // Only a fresh start reads the selected ids; otherwise the restored lists from above
            // are kept.
            mFightStyleIDs = StreamDao.getFightStyleIdsFromDb(mStreamID);
            mContentTypeIDs = StreamDao.getContentTypesIdsFromDb(mStreamID);
        }

        ActivityUtils.printToLog(getClass(), "Stream=" + mStreamID + ":" + mStreamName);
        ActivityUtils.printToLog(getClass(), "#FightStyles=" + mFightStyleIDs.size());
        ActivityUtils.printToLog(getClass(), "#Fighters=" + mFighters.size());
        ActivityUtils.printToLog(getClass(), "#ContentTypes=" + mContentTypeIDs.size());

        // The baseline takes the lists as they stand at this point, so after recreation it starts
        // from the restored selections, not the stored ones.
        mOrgStream = mStream.cloneStream(mFighters, mContentTypeIDs, mFightStyleIDs);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_edit_stream_layout, container, false);

        // Set stream name
        mStreamTitleView = (BorderEditText) fragmentView.findViewById(R.id.title_stream_name);
        // The AllCaps filter upper-cases what the user types in the title.
        mStreamTitleView.setFilters(
                new InputFilter[] { new InputFilter.AllCaps() });
        mStreamTitleView.setText(mStreamName);

        // Notification toggle
        mNotificationToggle = (StyledSwitch) fragmentView.findViewById(R.id.action_toggle_notification);
        // Shows the stored or restored state without running the click handler.
        mNotificationToggle.forceSelection(mStreamToggleState);
        mNotificationToggle.setOnClickListener(this);

        // Text field to add fighter names
        final BorderEditText currFighterView = (BorderEditText) fragmentView.findViewById(R.id.search_fighter);
        currFighterView.setText(mCurrFighterName);
        // Done on the keyboard only drops focus; the focus listener below then commits the typed
        // name.
        currFighterView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    // Clear focus on view
                    currFighterView.clearFocus();
                    handled = true;
                }
                return handled;
            }
        });
        currFighterView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss a non-empty entry is inserted at the top of the fighter list and
                // the field is emptied either way; for example typing a name and pressing Done
                // adds it at position 0 and clears the field, while an empty field just hides the
                // keyboard.
                if (!hasFocus)
                {
                    String text = currFighterView.getText().toString();
                    if (!"".equals(text))
                    {
                        // Add fighter name
                        mFighterNamesAdapter.addFighter(text);
                    }
                    ((TextView) v).setText("");

                    // Hide keyboard
                    ActivityUtils.hideKeyboard(getActivity(), v);
                }
            }
        });

        // Sets the All a Fighters to show
        mAllFightersView = (TextView) fragmentView.findViewById(R.id.action_fighter_all);
        // Sets the ALL and NONE buttons for content types and styles buttons
        mAllStylesView = (StyledSwitch) fragmentView.findViewById(R.id.action_fight_styles_all);
        // onClick toggles these switches and rebuilds the matching id list.
        mAllStylesView.setOnClickListener(this);
        mAllContentsView = (StyledSwitch) fragmentView.findViewById(R.id.action_media_types_all);
        mAllContentsView.setOnClickListener(this);
        
        // Display ALL button only if there is nothing to display
        if (mFighters.size() == 0) {
            mAllFightersView.setVisibility(View.VISIBLE);
        }
        else {
            mAllFightersView.setVisibility(View.GONE);
        }

        /* Control ALL button behavior:
         * Select ALL only if none were selected or all were selected
         */
        boolean disableStreamViews = false;
        // ALL is shown on when nothing or everything is chosen: with 5 styles, 0 or 5 selected
        // turns it on, while 3 leaves it off.
        if (mFightStyleIDs.size() == 0 ||
                mFightStyleIDs.size() == allFightStyles.size()) {
            disableStreamViews = true;
        }
        // Set the ALL switch
        mAllStylesView.forceSelection(disableStreamViews);

        // Reset
        disableStreamViews = false;
        if (mContentTypeIDs.size() == 0 ||
                mContentTypeIDs.size() == allContentTypes.size()) {
            disableStreamViews = true;
        }
        // Same rule for content types, using the reset flag.
        mAllContentsView.forceSelection(disableStreamViews);

        // Init fighter list view
        mFighterNamesAdapter = new FighterListAdapter(mFighters);

        // Create Fight Style and Media Type list adapters
        mFightStyleAdapter = new ToggleListAdapter(getActivity(), allFightStyles,
                R.layout.list_item_with_large_switch);
        // Both lists use the same row layout; getView casts each row to StyledSwitch, so the
        // layout root has to be one.
        mMediaTypeAdapter = new ToggleListAdapter(getActivity(), allContentTypes,
                R.layout.list_item_with_large_switch);

        // Get the list adapters
        RecyclerView fighterNameListView = (RecyclerView) fragmentView.findViewById(R.id.list_fighter_names);
        // The adapter holds mFighters itself, so adds and removes in the list change the data
        // saveStream writes.
        fighterNameListView.setAdapter(mFighterNamesAdapter);
        mFighterNamesManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        fighterNameListView.setLayoutManager(mFighterNamesManager);

        // Populate the content of fight styles list view
        final ListView fightStyleListView = (ListView) fragmentView.findViewById(R.id.list_fight_style);
        // Selection is kept in the id lists and drawn by getView, not read back from the
        // ListView's checked state.
        fightStyleListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        fightStyleListView.setAdapter(mFightStyleAdapter);
        // Both ListViews share onItemClick, which tells them apart by parent id.
        fightStyleListView.setOnItemClickListener(this);

        // Populate the content of content types list view
        final ListView mediaTypeListView = (ListView) fragmentView.findViewById(R.id.list_content);
        mediaTypeListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mediaTypeListView.setAdapter(mMediaTypeAdapter);
        mediaTypeListView.setOnItemClickListener(this);

        fragmentView.findViewById(R.id.action_delete).setOnClickListener(this);
        fragmentView.findViewById(R.id.action_cancel).setOnClickListener(this);
        // Delete, cancel and save all go through onClick.
        fragmentView.findViewById(R.id.action_save).setOnClickListener(this);

        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set size
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Moves the window right by the side panel width and down by the top bar height and dims
        // the screen behind it to half.
        params.x = mSidePanelWid;
        params.y = mTopPanelHt;
        params.dimAmount=0.5f;

        window.setLayout(mDialogWid, mDialogHt);

        // Attach click callbacks
        try {
            // The host activity must implement the listener; otherwise the cast error is rethrown
            // with a message naming this class.
            mListener = (OnStreamEditListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(TAG + " must implement OnStreamEditListener");
        }
        
        // Show personalize alert only if requested, and only once
        if (shouldShowAlert) {
            // Cleared after the first showing, and saved that way, so a restart of onStart does
            // not show it again.
            showPersonalizeAlert();
            shouldShowAlert = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(FRAGTAG_STREAM_ID, mStreamID);
        outState.putBoolean(FRAGTAG_IS_NEW, isNewStream);
        outState.putBoolean(FRAGTAG_SHOW_ALERT, shouldShowAlert);
        // Saves the switch's current state rather than the initial field, so a toggle made before
        // recreation is kept.
        outState.putSerializable(KEY_NOTIFICATION_TOGGLE_STATE, mNotificationToggle.isChecked());
        // The casts require these lists to be ArrayList instances.
        outState.putIntegerArrayList(KEY_STYLE_IDS, (ArrayList<Integer>) mFightStyleIDs);
        outState.putIntegerArrayList(KEY_CONTENT_IDS, (ArrayList<Integer>) mContentTypeIDs);
        outState.putStringArrayList(KEY_FIGHTERS, (ArrayList<String>) mFighters);
    }

    /**
     * Checks name, then styles, then content types, and shows a toast for the first failure only;
     * for example an empty name with no styles shows just the name message and returns false.
     */
    private boolean isValidStream() {
        // The name cannot be empty
        if ("".equals(mStreamTitleView.getEditableText().toString())) {
            Toast.makeText(getActivity().getApplicationContext(),
                    "Must provide a STREAM NAME",
                    Toast.LENGTH_SHORT).show();
        }
        else if (mFightStyleIDs.size() < 1) {
            Toast.makeText(getActivity().getApplicationContext(),
                    "Must choose atleast one Fight Style",
                    Toast.LENGTH_SHORT).show();
        }
        else if (mContentTypeIDs.size() < 1) {
            Toast.makeText(getActivity().getApplicationContext(),
                    "Must choose atleast one Media Type",
                    Toast.LENGTH_SHORT).show();
        }
        else {
            return true;
        }

        return false;
    }

    private void showPersonalizeAlert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.personalize_prompt);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        // The width is set after show(), since the window applies its own layout when shown.
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Sets the alert window width to 400 pixels.
        params.width = 400;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Shows a dialog if a change to a stream was made
     */
    public void showClearChangesDialog()
    {
        // Copies the current edits into mStream so equals can compare them with the baseline; when
        // they match, the dialog closes without asking.
        mStream.setStreamName(mStreamTitleView.getEditableText().toString());
        mStream.setFighters(mFighters);
        mStream.setFightStyles(mFightStyleIDs);
        mStream.setContentTypes(mContentTypeIDs);

        if (!mStream.equals(mOrgStream))
        {
            new AlertDialog.Builder(getActivity()).setTitle("Stream Modified")
            .setMessage("Discard changes?")
            .setPositiveButton("DISCARD", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doCancel();
                }
            })
            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do Nothing
                }
            }).show();
        }
        else {
            doCancel();
        }
    }

    private void doCancel()
    {
        // The dialog closes first and the listener is told afterwards; a new stream that is
        // cancelled is removed and deleted, so it is never kept unsaved.
        getDialog().cancel();

        if (isNewStream)
        {
            mListener.onRemoveStream(mStreamID);
            mStream.delete();
        }
        else
        {
            // mStream holds the discarded edits, so the original name goes back to the tab
            mListener.onUpdateStream(mStreamID, mOrgStream.getStreamName());
        }
    }

    /**
     * Shows a delete stream dialog
     */
    public void showDeleteStreamDialog()
    {
        // The message names the title as it currently stands in the field, not the saved name.
        new AlertDialog.Builder(getActivity()).setTitle("Delete Stream")
        .setMessage("Delete stream " + mStreamTitleView.getEditableText() + "?")
        .setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getDialog().cancel();
                
                // Delete the stream from db
                mListener.onRemoveStream(mStreamID);
                mStream.delete();
            }
        })
        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do Nothing
            }
        }).show();
    }

    private void saveStream()
    {
        // On a failed check the toast is shown and the dialog stays open for correction.
        if (isValidStream())
        {
            mStream.setStreamName(mStreamTitleView.getEditableText().toString());
            mStream.setFighters(mFighters);
            mStream.setFightStyles(mFightStyleIDs);
            mStream.setContentTypes(mContentTypeIDs);
            // The notification flag was already put into mStream by onClick, so this write stores
            // it along with the fields copied above.
            mStream.saveToDb();

            // The listener gets the saved name before the dialog closes.
            mListener.onUpdateStream(mStreamID, mStream.getStreamName());
            getDialog().cancel();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.action_fight_styles_all:

                // toggleSwitch returns the new state; the list is cleared and then refilled with
                // every id or left empty. With 4 styles, ON gives all 4 ids and OFF gives none,
                // which fails validation until a style is picked.
                boolean isChecked = ((StyledSwitch) v).toggleSwitch();

                // Remove previous selections
                mFightStyleIDs.clear();

                if (isChecked)
                {
                    for (FightStyleDao dao : allFightStyles)
                    {
                        mFightStyleIDs.add(dao.getId());
                    }
                }

                // Redraws the rows, whose getView reads the updated id list.
                mFightStyleAdapter.notifyDataSetChanged();

                break;

            case R.id.action_media_types_all:

                isChecked = ((StyledSwitch) v).toggleSwitch();
                
                // Remove previous selections
                mContentTypeIDs.clear();

                if (isChecked)
                {
                    for (ContentDao dao : allContentTypes)
                    {
                        mContentTypeIDs.add(dao.getId());
                    }
                }

                mMediaTypeAdapter.notifyDataSetChanged();
                break;


            case R.id.action_toggle_notification:
                boolean state = ((StyledSwitch) v).toggleSwitch();
                // The flag goes straight into mStream; it is written only if the stream is later
                // saved.
                mStream.setShouldReceiveNotifications(state);

                break;

            case R.id.action_delete:

                showDeleteStreamDialog();
                break;

            case R.id.action_cancel:

                showClearChangesDialog();
                break;

            case R.id.action_save:

                saveStream();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId())
        {
            case R.id.list_fight_style:
                // getView set each row's view id to its DAO id, so view.getId() here is the style
                // or content id, not the list position.
                boolean state = ((StyledSwitch) view).toggleSwitch();

                if (state)
                {
                    // Add the switch
                    mFightStyleIDs.add(view.getId());
                    
                    // Check if all are selected
                    if (mFightStyleIDs.size() == allFightStyles.size()) {
                        // The ALL switch is forced on when a single pick completes the full set,
                        // for example the 5th of 5 styles.
                        mAllStylesView.forceSelection(true);
                    }
                }
                else {
                    // indexOf finds the position so remove(int) deletes by index; passing the id
                    // straight to remove would be read as an index too.
                    int pos = mFightStyleIDs.indexOf(view.getId());
                    mFightStyleIDs.remove(pos);
                    // Any removal means not all are selected, so ALL is forced off.
                    mAllStylesView.forceSelection(false);
                }
                break;

            case R.id.list_content:
                // Same add and remove logic for content type ids.
                state = ((StyledSwitch) view).toggleSwitch();

                if (state)
                {
                    // Add the switch
                    mContentTypeIDs.add(view.getId());
                    
                    // Check if all are selected
                    if (mContentTypeIDs.size() == allContentTypes.size()) {
                        mAllContentsView.forceSelection(true);
                    }
                }
                else {
                    int pos = mContentTypeIDs.indexOf(view.getId());
                    mContentTypeIDs.remove(pos);
                    mAllContentsView.forceSelection(false);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Shared by both switch lists; it draws each row's on state from the fragment's id lists
     * instead of keeping its own selection.
     */
    private class ToggleListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private int mItemLayoutResId;
        private List<BaseDao> mItems;

        @SuppressWarnings("unchecked")
        public <T> ToggleListAdapter(Activity pActivity, List<T> pItems, int pItemLayoutId) {
            mInflater = pActivity.getLayoutInflater();
            // The generic constructor accepts a list of any DAO type and views it as BaseDao;
            // getView tells the two known types apart with instanceof.
            mItems = (List<BaseDao>) pItems;
            mItemLayoutResId = pItemLayoutId;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public BaseDao getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions; the DAO id is carried on the view id instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            // Create View
            if (convertView == null) {
                view = mInflater.inflate(mItemLayoutResId, parent, false);
            }

            BaseDao item = getItem(position);
            // Defaults to the position for items of other types; the branches below replace it
            // with the DAO id.
            int id = position;

            // Depending on data do some adjustments
            if (item instanceof ContentDao) {
                ContentDao content = (ContentDao) item;
                id  = content.getId();

                // Check if already present
                ((StyledSwitch) view).forceSelection(
                        mContentTypeIDs.contains(id));
                ((StyledSwitch) view).setLabel(content.getDisplayName());

            }
            else if (item instanceof FightStyleDao) {
                FightStyleDao fightStyle = (FightStyleDao) item;
                id  = fightStyle.getId();

                // Check if already present
                ((StyledSwitch) view).forceSelection(
                        mFightStyleIDs.contains(id));
                ((StyledSwitch) view).setLabel(fightStyle.getFightStyle());
            }

            // The view id doubles as the DAO id read back in onItemClick.
            view.setId(id);

            return view;
        }
    }


    /**
     * Adapter for the list view that shows the fighter names
     *
     */
    private class FighterListAdapter extends RecyclerView.Adapter<FighterListAdapter.FighterNameHolder>
    {
        /**
         * Replaced by the fragment's mFighters list in the constructor, so both share one list.
         */
        private List<String> mFighterNames = new ArrayList<String>();

        // Will be used to animate list entry
        private int lastPos = -1;

        /**
         * Tracks whether the ALL label is showing, so addFighter hides it only once.
         */
        private boolean hasAll = false;

        public FighterListAdapter(List<String> pFighters)
        {
            mFighterNames = pFighters;

            if (mFighterNames.isEmpty()) {
                hasAll = true;
                mAllFightersView.setVisibility(View.VISIBLE);
            } else {
                mAllFightersView.setVisibility(View.GONE);
            }
        }

        @Override
        public FighterNameHolder onCreateViewHolder(ViewGroup viewGroup,
                int viewType) {

            // Inflate the RecyclerView
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_with_cancel, viewGroup, false);

            return new FighterNameHolder(itemView);
        }

        @Override
        public void onBindViewHolder(FighterNameHolder holder, int position) {

            holder.name.setText(mFighterNames.get(position));

            animateEntry(holder.container, position);
        }

        @Override
        public int getItemCount() {

            return mFighterNames.size();
        }

        private void animateEntry(View pViewToAnimate, int pos)
        {
            // Run animation if this item is being added
            if (pos > lastPos) {

                Animation animation =
                        AnimationUtils.loadAnimation(getActivity(),
                                android.R.anim.slide_in_left);

                pViewToAnimate.startAnimation(animation);
                lastPos = pos;
            }
        }

        public void addFighter(String name)
        {
            if (hasAll)
            {
                mAllFightersView.setVisibility(View.GONE);
                hasAll = false;
            }

            // New names go to the top; no duplicate check is made, so the same name can appear
            // twice.
            mFighterNames.add(0, name);

            notifyItemInserted(0);
        }

        /**
         * ViewHolder for Fighter List view
         *
         */
        public class FighterNameHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            FrameLayout container;
            TextView name;
            ImageButton button;

            public FighterNameHolder(View itemview) {
                super(itemview);

                this.container = (FrameLayout) itemview.findViewById(R.id.fighter_name_container);
                this.name  = (TextView) itemview.findViewById(R.id.fighter_name);
                this.button = (ImageButton) itemview.findViewById(R.id.action_cancel);

                this.button.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                // getLayoutPosition returns -1 when the row is not laid out; the check skips that
                // case.
                int pos = getLayoutPosition();

                if ( pos >= 0) {
                    mFighterNames.remove(pos);
                    notifyItemRemoved(pos);
                    // Rebinds the rows after the removed one so their positions stay current.
                    notifyItemRangeChanged(pos, mFighterNames.size());

                    // Removing the last name shows the ALL label again.
                    if (mFighterNames.isEmpty()) {
                        mAllFightersView.setVisibility(View.VISIBLE);
                        hasAll = true;
                    }
                }
            }
        }
    }

}
