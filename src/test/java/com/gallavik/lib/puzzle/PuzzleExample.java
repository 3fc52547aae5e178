/*
 * Plays a short session on the example screen with touch moving on. It prints the level, the
 * complexity and the arrangement, then the arrangement after two taps, and then each settings
 * row's title and description. Nothing is asserted; the output is meant to be read.
 */
package com.gallavik.lib.puzzle;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallavik.lib.puzzle.game.GameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The README's example: starts the app's screen, shows the level and the arrangement,
 * taps two pieces in touch mode and shows the settings rows.
 */
@RunWith(RobolectricTestRunner.class)
public class PuzzleExample {

    @Test
    public void play() {
        ProviderSettings.from(RuntimeEnvironment.getApplication()).setMove(1);
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        ProviderGame game = activity.mProviderGame;
        GameView view = activity.mGameView;
        System.out.println("level " + game.getNumOfLevel() + ", complexity " + game.getComplexity());
        System.out.println("arrangement " + Arrays.toString(view.getPuzzlePieces()));

        // Cell side in pixels: side / 2 is the centre of cell 0 on both axes, and side * 3 / 2 is
        // the x of cell 1 in the top row.
        int side = activity.getResources().getDisplayMetrics().widthPixels / game.getComplexity();
        tap(view, side / 2, side / 2);
        // In touch mode the first tap selects a group and the second moves it, as GameTest's touch
        // test expects.
        tap(view, side * 3 / 2, side / 2);
        System.out.println("after tapping two pieces " + Arrays.toString(view.getPuzzlePieces()));

        ListView list = (ListView) activity.mSettingsView.findViewById(R.id.settings_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh, with no view to recycle.
            View row = adapter.getView(i, null, list);
            System.out.println("settings: " + ((TextView) row.findViewById(R.id.title)).getText()
                    + " - " + ((TextView) row.findViewById(R.id.description)).getText());
        }
    }

    /**
     * Both events share one timestamp and meta state 0 and go straight to the view, with no real
     * input pipeline.
     */
    static void tap(View view, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
