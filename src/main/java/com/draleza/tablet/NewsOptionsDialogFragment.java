/*
 * Pops up a title-less dialog that lists the valid news categories as buttons split over two
 * columns, placed just right of the side navigation at a caller-given height. newInstance stores
 * that height; onCreate turns it into window coordinates and loads the categories, onCreateView
 * builds the columns, and onStart positions the window and takes the host activity as listener.
 * Tapping a category closes the dialog, passes the category title to the listener as a filter and
 * sends a NEWS screen report for it.
 */
package com.draleza.tablet;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.draleza.tablet.Common.ActivityUtils;
import com.draleza.tablet.Common.AnalyticsReporter;
import com.draleza.tablet.DatabaseObjects.CategoryDao;

import java.util.List;

public class NewsOptionsDialogFragment extends DialogFragment {

    private static final String KEY_TOP = "y";

    // Callbacks
    private TopNavigationFragment.OnNavigationBarInteractionListener mListener;
    private int mDialogX;
    private int mDialogY;

    private List<CategoryDao> mCategories;
    /**
     * Buttons per column, rounded up so that with an odd count the first column holds the extra
     * entry.
     */
    private int numEntriesPerCol;

    public static NewsOptionsDialogFragment newInstance(int posY) {
        NewsOptionsDialogFragment frag = new NewsOptionsDialogFragment();

        Bundle args = new Bundle();
        args.putInt(KEY_TOP, posY);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mDialogX = ActivityUtils.getSideNavigationWidth(getActivity());
        // Subtract the height of the status bar from the top position
        mDialogY = getArguments().getInt(KEY_TOP) - ActivityUtils.getStatusBarHeight(getActivity());

        mCategories = CategoryDao.getValidCategories();
        int size = mCategories.size();
        // Half the size rounded up: 7 categories give 3 + 1 = 4, laid out as 4 then 3, while 6
        // give 3 and 3.
        numEntriesPerCol = size / 2 + size % 2;

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_news_options, container, false);

        LinearLayout columns = (LinearLayout) fragmentView.findViewById(R.id.container_news_column);

        // Populate News Options
        for (int i = 0; i < mCategories.size();) {
            LinearLayout column = new LinearLayout(getActivity());
            column.setOrientation(LinearLayout.VERTICAL);
            column.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

            for (int j = 0; j < numEntriesPerCol && i < mCategories.size(); i++, j++) {
                final CategoryDao dao = mCategories.get(i);
                Button btn = (Button) inflater.inflate(R.layout.list_item_news_option, column, false);
                // The category id becomes the view id and the title is kept as the tag, which the
                // click handler reads back as the filter.
                btn.setId(dao.getCategoryID());
                btn.setText(dao.getTitle());
                btn.setTag(dao.getTitle());
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is cancelled before the listener runs. mListener is set in
                        // onStart, which comes before any button can be tapped.
                        getDialog().cancel();
                        mListener.onFilterSelected(v.getTag().toString());
                        new AnalyticsReporter.ScreenReport("NEWS")
                                .setSubSection(v.getTag().toString())
                                .build()
                                .send();
                    }
                });
                column.addView(btn);
            }

            columns.addView(column);
        }

        return fragmentView;
    }

    @Override
    public void onStart() {
        Window w = getDialog().getWindow();
        WindowManager.LayoutParams params = w.getAttributes();
        params.x = mDialogX;
        params.y = mDialogY;
        w.setGravity(Gravity.TOP | Gravity.LEFT);
        getDialog().setCanceledOnTouchOutside(true);

        try {
            // The host activity has to implement OnNavigationBarInteractionListener; otherwise
            // starting the dialog throws a ClassCastException that names this class.
            mListener = (TopNavigationFragment.OnNavigationBarInteractionListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getClass().getSimpleName()
                    + " must implement OnNewsOptionSelectionListener");
        }
        super.onStart();
    }
}
