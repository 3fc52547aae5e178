/*
 * Checks the settings list that ExampleActivity shows: its five rows and saved values, how clicks
 * change ProviderSettings, and how the game takes a changed complexity on the next pause and
 * resume. Rows come straight from the list's adapter. Dialogs are read and clicked through
 * Robolectric's ShadowAlertDialog.
 */
package com.gallavik.lib.puzzle;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.gallavik.lib.puzzle.GameTest.settings;
import static com.gallavik.lib.puzzle.GameTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsViewTest {

    static ListView list(ExampleActivity activity) {
        return (ListView) activity.mSettingsView.findViewById(R.id.settings_list);
    }

    static View row(ExampleActivity activity, int position) {
        // A null convertView makes the adapter build a new row on each call, so a test can hold
        // several rows at once and check them after clicks.
        return list(activity).getAdapter().getView(position, null, list(activity));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Clicks the row and, where it opens a dialog, the choice; returns the dialog's checked item before. */
    static int choose(ExampleActivity activity, View row, int position, int choice) {
        // Position doubles as the item id. The dialog the click opens is then taken as the latest
        // one shown.
        list(activity).performItemClick(row, position, position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The checked item is read before the choice is clicked, so it reflects what was saved
        // beforehand.
        int checked = dialog.getListView().getCheckedItemPosition();
        shadowOf(dialog).clickOnItem(choice);
        return checked;
    }

    @Test
    public void theListShowsFiveRowsWithTheSavedValues() {
        ExampleActivity activity = start().get();
        // With default settings the rows read auto complexity, sound on, drag moving, auto
        // orientation and download on.
        String[] rows = {"Complexity: Complexity: Auto", "Sound: Sound  on", "Move: Moving: Drag",
                "Rotation: Orientation: Auto", "Download: Download  on"};
        assertEquals(5, list(activity).getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            View row = row(activity, i);
            assertEquals(rows[i], text(row, R.id.title) + ": " + text(row, R.id.description));
        }
        assertTrue(((CheckBox) row(activity, 4).findViewById(R.id.check)).isChecked());
    }

    @Test
    public void aRecycledRowShowsItsNewPosition() {
        settings().setSound(0);
        ExampleActivity activity = start().get();
        ListAdapter adapter = list(activity).getAdapter();
        // With two view types, a row built for position 1 is reused for position 4, and one built
        // for position 0 for position 3. Each must show the texts and check of its new position;
        // sound is off, so row 1 starts unchecked while download must show checked.
        assertEquals(2, adapter.getViewTypeCount());
        View row = adapter.getView(4, row(activity, 1), list(activity));
        assertEquals("Download: Download  on", text(row, R.id.title) + ": " + text(row, R.id.description));
        assertTrue(((CheckBox) row.findViewById(R.id.check)).isChecked());
        row = adapter.getView(3, row(activity, 0), list(activity));
        assertEquals("Rotation: Orientation: Auto", text(row, R.id.title) + ": " + text(row, R.id.description));
    }

    @Test
    public void soundAndDownloadRowsFlipTheirSetting() {
        ExampleActivity activity = start().get();
        View sound = row(activity, 1);
        View download = row(activity, 4);
        // One click on each checkbox row turns it off; a second click on download turns it back
        // on.
        list(activity).performItemClick(sound, 1, 1);
        list(activity).performItemClick(download, 4, 4);
        assertFalse(((CheckBox) sound.findViewById(R.id.check)).isChecked());
        assertEquals("Sound  off", text(sound, R.id.description));
        assertEquals(0, settings().getSound());
        assertFalse(((CheckBox) download.findViewById(R.id.check)).isChecked());
        assertEquals("Download  off", text(download, R.id.description));
        assertEquals(0, settings().getDownload());
        list(activity).performItemClick(download, 4, 4);
        assertEquals(1, settings().getDownload());
    }

    @Test
    public void complexityIsChosenInADialog() {
        ExampleActivity activity = start().get();
        View row = row(activity, 0);
        // In the complexity dialog, item 0 is Auto, item 3 saves 5 and item 5 saves 8, and a
        // numbered choice turns auto off. The returned checked items 0, 3 and 5 show that the
        // dialog opens on the previous choice.
        assertEquals(0, choose(activity, row, 0, 3));
        assertEquals(5, settings().getComplexity());
        assertFalse(settings().getAutoComplexity());
        assertEquals("Complexity: Hard 5x5", text(row, R.id.description));
        assertEquals(3, choose(activity, row, 0, 5));
        assertEquals(8, settings().getComplexity());
        assertEquals("Complexity: Expert 8x8", text(row, R.id.description));
        assertEquals(5, choose(activity, row, 0, 0));
        assertTrue(settings().getAutoComplexity());
        assertEquals("Complexity: Auto", text(row, R.id.description));
    }

    @Test
    public void moveAndOrientationAreChosenInADialog() {
        ExampleActivity activity = start().get();
        View move = row(activity, 2);
        View orientation = row(activity, 3);
        // Move item 1 saves 1 and reads Touch. Orientation item 2 saves 2 and reads Landscape.
        assertEquals(0, choose(activity, move, 2, 1));
        assertEquals(1, settings().getMove());
        assertEquals("Moving: Touch", text(move, R.id.description));
        assertEquals(0, choose(activity, orientation, 3, 2));
        assertEquals(2, settings().getRotation());
        assertEquals("Orientation: Landscape", text(orientation, R.id.description));
    }

    @Test
    public void theGameTakesTheChosenComplexityOnResume() {
        settings().setNumOfLevel(2);
        ActivityController<ExampleActivity> controller = start();
        ExampleActivity activity = controller.get();
        assertEquals(4, activity.mProviderGame.getComplexity());
        int[] moved = {15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0};
        GameTest.arrange(activity, moved);
        // Choosing item 2 is expected to need no new partition, so the forced arrangement survives
        // the resume. Item 1 gives complexity 3, which does need one and brings a fresh 9-piece
        // shuffle.
        choose(activity, row(activity, 0), 0, 2);
        controller.pause().resume();
        assertFalse(settings().getNeedNewPartition());
        assertArrayEquals(moved, activity.mGameView.getPuzzlePieces());
        choose(activity, row(activity, 0), 0, 1);
        controller.pause().resume();
        assertTrue(settings().getNeedNewPartition());
        assertEquals(3, activity.mProviderGame.getComplexity());
        GameTest.assertShuffled(activity.mGameView.getPuzzlePieces(), 9);
    }

    @Test
    public void pauseRemembersTheSettingsScreenUnlessTheUserLeaves() {
        ActivityController<ExampleActivity> controller = start();
        // A plain pause saves 2 as the current screen; pausing after userLeaving saves 1.
        controller.pause();
        assertEquals(2, settings().getCurrentActivity());
        controller.resume().userLeaving().pause();
        assertEquals(1, settings().getCurrentActivity());
    }
}
