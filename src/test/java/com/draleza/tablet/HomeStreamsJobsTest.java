/*
 * Robolectric tests that drive the Home screen of MainActivity in a landscape tablet configuration
 * and check personal streams from end to end. They cover how posts split between the main and side
 * columns, the live-event overlay, search and its stored suggestions, and creating, editing,
 * cancelling and deleting streams in the editor dialog. Each test starts with launchHome and then
 * acts through helpers that click views and wait through AppTestSupport. Results are read from
 * three places: the view tree, the rows the DAO classes return, and the private mMainPosts and
 * mSidePosts lists of the fragment tagged "filter", which are read by reflection. createStream is
 * the shared setup step; it returns the ID of the last stream StreamDao lists after the save, and
 * later checks use that ID to query the fighter, style and content-type links.
 */
package com.draleza.tablet;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.draleza.tablet.Common.ParcelableStreamObj;
import com.draleza.tablet.DataExtra.Post;
import com.draleza.tablet.DatabaseObjects.SearchSuggestionsDao;
import com.draleza.tablet.DatabaseObjects.StreamContentTypeDao;
import com.draleza.tablet.DatabaseObjects.StreamDao;
import com.draleza.tablet.DatabaseObjects.StreamFightStyleDao;
import com.draleza.tablet.DatabaseObjects.StreamFighterDao;
import com.draleza.tablet.Support.BaseDualDataFragment;
import com.draleza.tablet.Views.StyledSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Home's personal streams (jobs B1-B5), driven from MainActivity against stubs/. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class HomeStreamsJobsTest {

    @Test
    public void browseSplitsVideosFromOthersSwitchesStreamsAndOpensAPost() throws Exception {
        MainActivity main = launchHome();
        // The ALL stream is ready once both columns together hold 21 posts. From then on the main
        // column must hold only posts of type "video" and the side column none of that type.
        waitForPosts(main, 21);
        assertEquals(Collections.singleton("video"), types(posts(main, "mMainPosts")));
        assertFalse(types(posts(main, "mSidePosts")).contains("video"));

        createStream(main, "ortiz", "Ortiz", "Boxing", "Videos");
        tab(main, "ALL").performClick();
        // The test returns to ALL and waits for its 21 posts before clicking ORTIZ, so the
        // following wait for a single post can only pass once the switch between streams has taken
        // place.
        waitForPosts(main, 21);
        tab(main, "ORTIZ").performClick();
        waitForPosts(main, 1);
        assertEquals("Ortiz vs. Lee: fight week highlights", posts(main, "mMainPosts").get(0).getTitle());

        ((RecyclerView) main.findViewById(R.id.dual_data_content)).getChildAt(0).performClick();
        AppTestSupport.waitFor(() -> main.getFragmentManager().findFragmentByTag("detail") instanceof ViewArticleFragment);
    }

    @Test
    public void liveEventShowsInOverlayAndOpensItsFight() {
        MainActivity main = launchHome();
        // visible() yields null while the overlay is hidden, and the overlay view that comes back
        // is the one clicked below.
        View overlay = AppTestSupport.waitFor(() -> visible(main.findViewById(R.id.overlay_ad)));
        assertTrue(((TextView) main.findViewById(R.id.datetime)).getText().length() > 0);

        overlay.performClick();
        // The content pane showing the fight's title marks the detail as loaded, and only then is
        // the fragment's type checked.
        AppTestSupport.waitFor(() -> AppTestSupport.texts(main.findViewById(R.id.container_content))
                .contains("Boxing: Ortiz vs. Lee"));
        assertTrue(main.getFragmentManager().findFragmentByTag("detail") instanceof ViewFightEventFragment);
    }

    @Test
    public void searchSendsTermsWithTheStreamsFightersAndOffersTheTermNextTime() throws Exception {
        MainActivity main = launchHome();
        // The stream's fighter Ortiz travels along with the typed terms, which is why the first
        // result is an Ortiz post even though the search names Fox and Moreau.
        createStream(main, "boxing", "Ortiz", "Boxing", "Articles");
        waitForPosts(main, 1);
        search(main, "Fox Moreau");
        waitForPosts(main, 2);
        // The header text ends in a space, and the check matches it exactly.
        assertEquals(Collections.singletonList("Search Results: Fox Moreau "),
                AppTestSupport.texts(main.findViewById(R.id.search_result_header)));
        assertEquals("Ortiz and Lee make weight in Toronto", posts(main, "mMainPosts").get(0).getTitle());
        assertEquals("Fox and Moreau sign for London", posts(main, "mMainPosts").get(1).getTitle());
        // The term is stored once under the "Home" key.
        assertEquals(Collections.singletonList("Fox Moreau"), SearchSuggestionsDao.getSearchListFromDb("Home"));

        // Going to Videos and back to Home rebuilds the search field, and the stored term must be
        // the first item in the field's adapter.
        AppTestSupport.clickNav(main, "Videos");
        AppTestSupport.clickNav(main, "Home");
        AutoCompleteTextView field = (AutoCompleteTextView) main.findViewById(R.id.stream_search);
        assertEquals("Fox Moreau", field.getAdapter().getItem(0));
    }

    @Test
    public void emptyTermIsIgnoredRepeatedTermStoredOnceAndNoHitsShowTheEmptyState() {
        MainActivity main = launchHome();
        // An empty term stores no suggestion and leaves the search header hidden. visible()
        // returns null for both INVISIBLE and GONE.
        search(main, "");
        assertTrue(SearchSuggestionsDao.getSearchListFromDb("Home").isEmpty());
        assertNull(visible(main.findViewById(R.id.search_result_header)));

        // Searching the same term twice still leaves a single suggestion. A term with no hits ends
        // with the empty-state view shown.
        search(main, "Zzyzx");
        search(main, "Zzyzx");
        assertEquals(Collections.singletonList("Zzyzx"), SearchSuggestionsDao.getSearchListFromDb("Home"));
        AppTestSupport.waitFor(() -> visible(main.findViewById(R.id.empty_state)));
    }

    @Test
    public void createSavesTheStreamAndShowsItsTabAndFeed() throws Exception {
        MainActivity main = launchHome();
        int id = createStream(main, "boxing clips", "Ortiz", "Boxing", "Videos");
        // Index 1 is the stream after ALL. Its name is stored in upper case, and the one
        // notification click in createStream leaves notifications on.
        ParcelableStreamObj saved = StreamDao.getStreamsFromDb().get(1);
        assertEquals("BOXING CLIPS", saved.getName());
        assertTrue(saved.shouldReceiveNotifications());
        assertEquals(Collections.singletonList("Ortiz"), StreamFighterDao.getFighterNamesFromDb(id));
        assertEquals(Collections.singletonList("Boxing"), StreamFightStyleDao.getStyleNamesFromDb(id));
        assertEquals(Collections.singletonList("video"), StreamContentTypeDao.getContentTypesFromDb(id));
        assertTrue(tab(main, "BOXING CLIPS").isShown());
        waitForPosts(main, 1);
        assertEquals("Ortiz vs. Lee: fight week highlights", posts(main, "mMainPosts").get(0).getTitle());
    }

    @Test
    public void saveRefusesAnIncompleteStreamAndDiscardDropsTheNewOne() {
        MainActivity main = launchHome();
        // The personalize tab opens the editor for a new stream that has not been saved.
        tab(main, "personalize").performClick();
        View dialog = editor(main);

        // Save checks the fields in order. It first rejects the empty name; then, with the style
        // list's ALL switch off, it rejects having no fight style; then, with styles back on and
        // media types off, it rejects having no media type.
        dialog.findViewById(R.id.action_save).performClick();
        assertEquals("Must provide a STREAM NAME", ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(R.id.title_stream_name)).setText("x");
        dialog.findViewById(R.id.action_fight_styles_all).performClick();
        dialog.findViewById(R.id.action_save).performClick();
        assertEquals("Must choose atleast one Fight Style", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.action_fight_styles_all).performClick();
        dialog.findViewById(R.id.action_media_types_all).performClick();
        dialog.findViewById(R.id.action_save).performClick();
        assertEquals("Must choose atleast one Media Type", ShadowToast.getTextOfLatestToast());
        // While the editor is open, the database already holds the new stream with an empty name
        // next to ALL.
        assertEquals(Arrays.asList("ALL", ""), names());

        // Confirming the discard removes that empty-named row, after which the tab list's adapter
        // holds 2 items.
        cancel(dialog);
        answer("Discard changes?");
        assertEquals(Collections.singletonList("ALL"), names());
        assertEquals(2, tabCount(main));
    }

    @Test
    public void cancelAfterAChangeAsksAndDiscardKeepsTheSavedName() {
        MainActivity main = launchHome();
        createStream(main, "mine", "Ortiz", "Boxing", "Videos");
        View dialog = openEditor(main, "MINE");
        ((TextView) dialog.findViewById(R.id.title_stream_name)).setText("other");
        cancel(dialog);
        answer("Discard changes?");

        // After the discard, the saved name MINE remains both in the database and on its tab.
        assertEquals(Arrays.asList("ALL", "MINE"), names());
        assertTrue(tab(main, "MINE").isShown());
    }

    @Test
    public void unsavedEditsOutliveARotation() {
        // The controller is built from the intent of an activity that launchHome started, so
        // recreate() can stand in for a rotation.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                launchHome().getIntent()).setup();
        createStream(controller.get(), "mine", "Ortiz", "Boxing", "Videos");
        View dialog = openEditor(controller.get(), "MINE");
        ListView styles = (ListView) dialog.findViewById(R.id.list_fight_style);
        View mma = (View) find(styles, "MMA").getParent();
        // Turning MMA on is an edit that has not been saved. After recreate() the editor is looked
        // up again, because the old dialog view belonged to the activity that was destroyed.
        styles.performItemClick(mma, styles.indexOfChild(mma), 0);
        controller.recreate();
        dialog = editor(controller.get());
        AppTestSupport.idle();
        // The rebuilt dialog must show both the unsaved MMA choice and the saved Boxing choice as
        // checked. find() returns the label, whose parent is the StyledSwitch.
        assertTrue(((StyledSwitch) find(dialog.findViewById(R.id.list_fight_style), "MMA").getParent()).isChecked());
        assertTrue(((StyledSwitch) find(dialog.findViewById(R.id.list_fight_style), "Boxing").getParent()).isChecked());
    }

    @Test
    public void deleteAsksThenRemovesTheStreamItsTabAndLinks() {
        MainActivity main = launchHome();
        int id = createStream(main, "gone", "Ortiz", "Boxing", "Videos");
        View dialog = openEditor(main, "GONE");
        // Delete asks first, and the question names the stream in upper case.
        dialog.findViewById(R.id.action_delete).performClick();
        answer("Delete stream GONE?");

        assertEquals(Collections.singletonList("ALL"), names());
        // Besides the stream row, all three link tables must be empty for the deleted ID.
        assertTrue(StreamFighterDao.getFighterNamesFromDb(id).isEmpty() && StreamFightStyleDao.getStyleNamesFromDb(id)
                .isEmpty() && StreamContentTypeDao.getContentTypesFromDb(id).isEmpty());
        assertEquals(2, tabCount(main));
        // Once the stream is gone, the ALL tab's parent is selected and ALL's 21 posts load again.
        assertTrue(((View) tab(main, "ALL").getParent()).isSelected());
        waitForPosts(main, 21);
    }

    private static MainActivity launchHome() {
        // Every test starts here, once the Home content list has its first row.
        MainActivity main = AppTestSupport.launch();
        AppTestSupport.waitForRows(main, R.id.dual_data_content, 1);
        return main;
    }

    /** Personalize, then name, notifications on, one fighter, one style and one media type, then Save. */
    private static int createStream(MainActivity main, String name, String fighter, String style, String media) {
        // Each call opens a new editor through the personalize tab, so each call adds one stream.
        tab(main, "personalize").performClick();
        View dialog = editor(main);
        ((TextView) dialog.findViewById(R.id.title_stream_name)).setText(name);
        // One click on a new stream's toggle turns notifications on, as
        // createSavesTheStreamAndShowsItsTabAndFeed checks.
        dialog.findViewById(R.id.action_toggle_notification).performClick();
        TextView fighterField = (TextView) dialog.findViewById(R.id.search_fighter);
        fighterField.requestFocus();
        fighterField.setText(fighter);
        // The fighter is entered as typed text and committed with the Done editor action.
        fighterField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // After these two calls exactly the given style and the given media type are on.
        pickOnly(dialog, R.id.action_fight_styles_all, R.id.list_fight_style, style);
        pickOnly(dialog, R.id.action_media_types_all, R.id.list_content, media);
        dialog.findViewById(R.id.action_save).performClick();
        // Idling lets the save finish before the database is read. The stream StreamDao lists last
        // is taken to be the new one.
        AppTestSupport.idle();
        List<ParcelableStreamObj> streams = StreamDao.getStreamsFromDb();
        return streams.get(streams.size() - 1).getID();
    }

    /** Turns the list's ALL switch off, then the row with the label on. */
    private static void pickOnly(View dialog, int allSwitch, int listId, String label) {
        // With the ALL switch off, no row is chosen, so the following click turns on that single
        // row.
        dialog.findViewById(allSwitch).performClick();
        AppTestSupport.idle();
        ListView list = (ListView) dialog.findViewById(listId);
        // find() returns the label TextView, and its parent is the row view that performItemClick
        // expects. indexOfChild gives the row's index among the children that are laid out.
        View row = (View) find(list, label).getParent();
        list.performItemClick(row, list.indexOfChild(row), 0);
    }

    private static View openEditor(MainActivity main, String name) {
        // The tab is selected and the looper idled first. The edit button is then looked up inside
        // that tab's parent, so it belongs to this stream's tab.
        tab(main, name).performClick();
        AppTestSupport.idle();
        ((View) tab(main, name).getParent()).findViewById(R.id.action_edit).performClick();
        return editor(main);
    }

    private static View editor(MainActivity main) {
        return AppTestSupport.waitFor(() -> {
            // The editor is the DialogFragment tagged "dialog". The decor view of its window is
            // the root under which all of the editor's fields are found.
            DialogFragment frag = (DialogFragment) main.getFragmentManager().findFragmentByTag("dialog");
            return frag.getDialog().getWindow().getDecorView();
        });
    }

    /** The bottom Cancel: each fighter row has an action_cancel too. */
    private static void cancel(View dialog) {
        ((View) dialog.findViewById(R.id.action_save).getParent()).findViewById(R.id.action_cancel).performClick();
    }

    private static void answer(String question) {
        // The latest alert's message must equal the expected question; it is then confirmed with
        // the positive button, and idling lets the result apply.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
    }

    private static void search(MainActivity main, String term) {
        // The search button reveals the stream_search field, and the term is submitted with the
        // Search editor action. An empty term goes through the same path.
        main.findViewById(R.id.search_btn).performClick();
        AppTestSupport.idle();
        TextView field = (TextView) main.findViewById(R.id.stream_search);
        field.setText(term);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestSupport.idle();
    }

    private static TextView tab(MainActivity main, String name) {
        // Tabs are matched by their exact visible text inside filter_list.
        return AppTestSupport.waitFor(() -> find(main.findViewById(R.id.filter_list), name));
    }

    /**
     * Searches depth first from root for a TextView whose text equals text exactly, and returns
     * the first one in child order, or null. For example, find(styles, "MMA") walks the style
     * list's rows and returns the MMA label.
     */
    private static TextView find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        // The loop condition also requires a ViewGroup, so a leaf view that did not match falls
        // straight through to null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int tabCount(MainActivity main) {
        // Counts the adapter's items, including tabs that are not laid out.
        return ((RecyclerView) main.findViewById(R.id.filter_list)).getAdapter().getItemCount();
    }

    private static Set<String> types(List<Post> posts) {
        // A set makes the only-video check independent of the order and number of posts.
        Set<String> out = new HashSet<>();
        for (Post post : posts) {
            out.add(post.getType());
        }
        return out;
    }

    private static List<String> names() {
        List<String> out = new ArrayList<>();
        // Names are returned in the order StreamDao lists the streams.
        for (ParcelableStreamObj stream : StreamDao.getStreamsFromDb()) {
            out.add(stream.getName());
        }
        return out;
    }

    private static View visible(View view) {
        // Returning null for a hidden view lets this serve both as a wait condition and in
        // assertNull.
        return view.getVisibility() == View.VISIBLE ? view : null;
    }

    private static void waitForPosts(MainActivity main, int count) {
        // The list must be visible and the two column sizes must add up to count. Any split
        // passes, for example 20 and 1 for 21.
        AppTestSupport.waitFor(() -> visible(main.findViewById(R.id.dual_data_content)) != null
                && posts(main, "mMainPosts").size() + posts(main, "mSidePosts").size() == count);
    }

    @SuppressWarnings("unchecked")
    private static List<Post> posts(MainActivity main, String name) throws Exception {
        // The name must be a field declared on BaseDualDataFragment itself, and it is read from
        // the fragment tagged "filter".
        Field field = BaseDualDataFragment.class.getDeclaredField(name);
        field.setAccessible(true);
        List<Post> posts = (List<Post>) field.get(main.getFragmentManager().findFragmentByTag("filter"));
        // A list that is not set yet is reported as empty, so the size sum in waitForPosts can
        // still be computed.
        return posts == null ? new ArrayList<Post>() : posts;
    }
}
