/*
 * Shows a fixed-size settings dialog with two screens that share one window: an overview of
 * actions and a detail list that is rebuilt on demand. Most overview buttons start an external
 * activity (store page, mail chooser, share chooser, web link) and then cancel the dialog. The
 * detail screen lists either social links or notification intervals, and the back button swaps the
 * overview back in. Interval changes are kept only on the in-memory offset objects. They are
 * written to the database, and notifications are rescheduled, in onCancel, so every exit path goes
 * through cancel().
 */
package com.draleza.tablet;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.draleza.tablet.Common.ActivityUtils;
import com.draleza.tablet.DatabaseObjects.NotificationOffsetDao;
import com.draleza.tablet.Views.StyledTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends DialogFragment implements View.OnClickListener {
    private static final String FACEBOOK_URL = "https://www.facebook.com/ArenaCast";
    private static final String TWITTER_URL = "https://twitter.com/arenacast";
    private static final String INSTAGRAM_URL = "https://www.instagram.com/arenacast/";
    private static final String SUBSCRIBE_URL = "http://arenacast.example/subscribe/";
    private static final String BASE_URL = "https://play.google.com/store/apps/details?id=";
    private static final String SHARE_MESSAGE = "Check out the ArenaCast app..";
    private static final String APP_CHOOSER_TITLE = "Choose an app";
    private static final String SUBJECT_PREFIX = "ArenaCast App Feedback";
    private static final String email = "support@arenacast.example";
    /**
     * Number of offsets currently marked active. It is counted in onCreate and kept in step by the
     * interval toggle listener so that the last active interval cannot be turned off.
     */
    int selectedCount;
    List<SocialMedia> mediaOptions = new ArrayList<>();
    /**
     * Loaded once in onCreate. Toggles edit these objects in place, and onCancel saves every one
     * of them.
     */
    List<NotificationOffsetDao> mNotificationOffsets;
    StyledTextView mTitle;
    /**
     * Both views are inflated in onCreateView and kept for the fragment's life. onClick moves the
     * dialog between them with setContentView.
     */
    private View mOverviewView, mDetailView;

    private int mDialogWidth;
    private int mDialogHeight;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Pixel sizes are read once here and then applied to the window in onStart and to the
        // detail screen's height in onClick.
        mDialogWidth = getResources().getDimensionPixelSize(R.dimen.settings_dialog_wid);
        mDialogHeight = getResources().getDimensionPixelSize(R.dimen.settings_dialog_ht);

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        mediaOptions.add(
                new SocialMedia(R.drawable.img_facebook, "Facebook", FACEBOOK_URL));
        mediaOptions.add(
                new SocialMedia(R.drawable.img_twitter, "Twitter", TWITTER_URL));
        mediaOptions.add(
                new SocialMedia(R.drawable.img_instagram, "Instagram", INSTAGRAM_URL));

        // Counts the active offsets at load time. For example, three offsets with two active start
        // selectedCount at 2.
        mNotificationOffsets = NotificationOffsetDao.getAllOffsets();
        selectedCount = 0;
        for (NotificationOffsetDao dao : mNotificationOffsets) {
            if (dao.isActive()) selectedCount++;
        }

        getDialog();
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mOverviewView = inflater.inflate(R.layout.fragment_settings, container, false);
        mDetailView = inflater.inflate(R.layout.fragment_settings_detail, container,
                false);

        mDetailView.findViewById(R.id.action_back).setOnClickListener(this);
        mDetailView.findViewById(R.id.action_close).setOnClickListener(this);

        mTitle = (StyledTextView) mOverviewView.findViewById(R.id.dialog_title);
        mOverviewView.findViewById(R.id.action_close).setOnClickListener(this);
        mOverviewView.findViewById(R.id.action_subscribe)
                .setOnClickListener(this);
        mOverviewView.findViewById(R.id.action_rate).setOnClickListener(this);
        mOverviewView.findViewById(R.id.action_feedback).setOnClickListener(this);
        mOverviewView.findViewById(R.id.action_share).setOnClickListener(this);
        mOverviewView.findViewById(R.id.action_visit_us).setOnClickListener(this);
        mOverviewView.findViewById(R.id.action_notification_interval)
                .setOnClickListener(this);

        return mOverviewView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by this point because super.onStart has run. Overriding its
        // width and height makes the dialog a fixed size instead of wrapping its content.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = mDialogWidth;
        p.height = mDialogHeight;
        window.setAttributes(p);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_close: {
                // cancel() is used rather than dismiss() so that onCancel runs and saves the
                // interval choices.
                getDialog().cancel();
                break;
            }
            case R.id.action_subscribe: {
                redirectIntent(SUBSCRIBE_URL);
                break;
            }
            case R.id.action_rate: {
                // Builds the store listing address by appending this app's package name to the
                // base query. redirectIntent cancels the dialog itself.
                String playstoreID = BASE_URL + getActivity().getPackageName();
                redirectIntent(playstoreID);
                break;
            }
            case R.id.action_feedback: {
                // The subject joins the fixed prefix, " - ", and the fingerprint from
                // ActivityUtils, so feedback mail identifies the sending device.
                String subject =
                        SUBJECT_PREFIX + " - " + ActivityUtils.getDeviceFingerprint(
                                getActivity());

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // EXTRA_EMAIL takes a String array, even for a single recipient.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.setType("text/plain");
                startActivity(Intent.createChooser(emailIntent, "Send Email.."));
                getDialog().cancel();
                break;
            }
            case R.id.action_share: {
                // Passes the application context, which is used for the cache directory, the
                // package name and the FileProvider lookup.
                sendPlaystoreLinkInEmail(getActivity().getApplicationContext(),
                        R.drawable.icon_512, SHARE_MESSAGE);
                getDialog().cancel();
                break;
            }
            case R.id.action_visit_us: {

                // Both detail cases force the detail view to the dialog's fixed height so it fills
                // the same window as the overview.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);

                params.height = mDialogHeight;
                LinearLayout group = (LinearLayout) mDetailView.findViewById(
                        R.id.detail_options_holder);
                // The options holder is shared by both detail lists, so it is cleared before each
                // rebuild to avoid mixing social links with interval buttons.
                group.removeAllViews();
                for (SocialMedia media : mediaOptions) {
                    Button btn = (Button) LayoutInflater.from(getActivity())
                            .inflate(R.layout.list_item_visit_option, group, false);
                    // The tag carries the link so the shared listener below can open it without
                    // looking up the SocialMedia entry.
                    btn.setTag(media.getURL());
                    btn.setText(media.getDisplayName());
                    // Puts the brand image at the left. The other three drawables are 0, which
                    // means none.
                    btn.setCompoundDrawablesWithIntrinsicBounds(media.getDrawable(), 0, 0, 0);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            redirectIntent(v.getTag().toString());
                            getDialog().cancel();
                        }
                    });
                    group.addView(btn);
                }
                // Replaces the overview with the detail screen inside the same dialog. The
                // overview view is kept so action_back can restore it.
                getDialog().setContentView(mDetailView, params);

                break;
            }
            case R.id.action_notification_interval: {

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                params.height = mDialogHeight;
                LinearLayout group = (LinearLayout) mDetailView.findViewById(
                        R.id.detail_options_holder);
                group.removeAllViews();
                for (int i = 0; i < mNotificationOffsets.size(); i++) {
                    final NotificationOffsetDao dao = mNotificationOffsets.get(i);
                    Button btn = (Button) LayoutInflater.from(getActivity())
                            .inflate(
                                    R.layout.list_item_notification_interval, group, false);
                    // The list index is stored as the view id so the toggle listener can find the
                    // matching offset with mNotificationOffsets.get(v.getId()).
                    btn.setId(i);
                    btn.setText(dao.getTitle());
                    btn.setSelected(dao.isActive());
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Button btnView = (Button) v;
                            // Keep at least one interval selected
                            if (selectedCount == 1 && btnView.isSelected()) return;
                            btnView.setSelected(!btnView.isSelected());
                            setSelected(btnView);
                            // Adjusts the count after the toggle. For example, turning off one of
                            // two active intervals leaves selectedCount at 1, which then blocks
                            // turning off the remaining one.
                            selectedCount +=
                                    (btnView.isSelected()) ? 1 : -1;
                            mNotificationOffsets.get(btnView.getId())
                                    .setActive(btnView.isSelected());
                        }
                    });
                    // Applies the starting check mark, because setSelected(true) above only
                    // changes the view state, not the drawable.
                    setSelected(btn);
                    group.addView(btn);
                }

                getDialog().setContentView(mDetailView, params);
                break;
            }
            case R.id.action_back: {
                // Restores the overview. No layout params are passed here, unlike the detail
                // screen.
                getDialog().setContentView(mOverviewView);
                break;
            }
        }
    }

    private void sendPlaystoreLinkInEmail(
            Context pContext,
            @DrawableRes int pAppIcon,
            String pMessage) {

        // The icon is decoded from resources and written to the cache first, because the share
        // intent below points at that cached file.
        Bitmap iconBitmap = BitmapFactory.decodeResource(pContext.getResources(), pAppIcon);
        saveBitmap(pContext, iconBitmap);

        File imagePath = new File(pContext.getCacheDir(), "images");
        // This must match the directory and file name that saveBitmap writes, or the shared URI
        // would point at a missing file.
        File newFile = new File(imagePath, "fn.png");

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        String packageName = pContext.getPackageName();
        String playstorePath = BASE_URL + packageName;
        // The text extra carries the message, a CRLF, and then the store link.
        String message = pMessage + "\r\n" + playstorePath;
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        // The authority is the package name plus ".fileprovider". A provider declared with that
        // authority must expose the cache images directory, or getUriForFile throws
        // IllegalArgumentException.
        Uri contentUri =
                FileProvider.getUriForFile(pContext, packageName + ".fileprovider",
                        newFile);

        if (contentUri != null) {

            // prepare intent with image and text
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType(pContext.getContentResolver().getType(contentUri));

            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

        }
        startActivity(Intent.createChooser(shareIntent, APP_CHOOSER_TITLE));
    }

    /**
     * Writes the bitmap as a PNG at full quality to cache/images/fn.png. Each call replaces the
     * previous file, and an IOException is only printed.
     */
    private static void saveBitmap(Context pContext, Bitmap pBitmap) {
        try {
            File cachePath = new File(pContext.getCacheDir(), "images");
            cachePath.mkdirs(); // don't forget to make the directory
            FileOutputStream stream =
                    new FileOutputStream(cachePath + "/fn.png"); // overwrites this image
            // every time
            pBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens any URI with ACTION_VIEW, so the system picks the handler (browser or store app), and
     * then cancels the dialog.
     */
    private void redirectIntent(String pDestination) {
        Uri rateUri = Uri.parse(pDestination);
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, rateUri);
        startActivity(rateIntent);
        getDialog().cancel();
    }

    /**
     * Selection is shown by a check mark on the right, added or cleared to match the button's
     * selected state.
     */
    private void setSelected(Button btnView) {
        if (btnView.isSelected()) {
            btnView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ContextCompat.getDrawable(getActivity(), R.drawable.img_check),
                    null);
        } else {
            btnView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Saves every offset, changed or not, and then reschedules notifications, so interval
        // edits take effect only when the dialog is cancelled.
        for (NotificationOffsetDao dao : mNotificationOffsets) {
            dao.saveToDb();
        }
        NotificationPublisher.reScheduleNotifications(getActivity());
        super.onCancel(dialog);
    }

    /**
     * Holds one social link row: its drawable resource, its label and its target address.
     */
    private class SocialMedia {
        Integer img;
        String name, url;

        SocialMedia(Integer pImageResource, String pName, String pUrl) {
            this.img = pImageResource;
            this.name = pName;
            this.url = pUrl;
        }

        int getDrawable() {
            return img;
        }

        String getDisplayName() {
            return name;
        }

        String getURL() {
            return url;
        }
    }
}
