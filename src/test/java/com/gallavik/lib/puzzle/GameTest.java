/*
 * Drives ExampleActivity and its ProviderGame under Robolectric: builds the activity, forces an
 * arrangement into the game view, sends touch events at cell centres and checks the pieces, the
 * saved settings and the sounds played. The helpers here are shared with GameDrawTest and
 * SettingsViewTest. Settings go through ProviderSettings on the test application, so a value
 * written before start() is what the game reads when it is built. The SoundPool shadow keeps the
 * last pool that loaded a sound, and played() queries that pool.
 */
package com.gallavik.lib.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.gallavik.lib.puzzle.game.GameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameTest.RecordedSoundPool.class)
public class GameTest {

    /** Keeps the SoundPool that loaded the game's sounds, so that a test can ask what it played. */
    @Implements(SoundPool.class)
    public static class RecordedSoundPool extends ShadowSoundPool {
        /**
         * Static and overwritten on every load, so played() asks whichever pool loaded most
         * recently.
         */
        static ShadowSoundPool sLatest;

        @Implementation
        protected int load(Context context, int resId, int priority) {
            // Stored before delegating, so the pool is recorded even though loading itself goes
            // through the regular shadow.
            sLatest = this;
            return super.load(context, resId, priority);
        }
    }

    static ProviderSettings settings() {
        return ProviderSettings.from(RuntimeEnvironment.getApplication());
    }

    static ActivityController<ExampleActivity> start() {
        // setup() runs create, start and resume, so onResume has already started a level by the
        // time a test gets the activity.
        return Robolectric.buildActivity(ExampleActivity.class).setup();
    }

    /**
     * Builds another game on the same view with a fixed side of 320. onStart is called here, as
     * ExampleActivity.onResume calls it before startNewLevel.
     */
    static ProviderGame newGame(ExampleActivity activity, String path) {
        ProviderGame game = new ProviderGame.Builder().setGameView(activity.mGameView).setPath(path)
                .setSizeView(320).setMetrics(activity.getResources().getDisplayMetrics())
                .setGameCallback(activity).build();
        game.onStart();
        return game;
    }

    static void arrange(ExampleActivity activity, int... pieces) {
        // The pieces are set first and startNewLevel follows. The tests after this call expect the
        // set arrangement to remain in place, not to be reshuffled.
        activity.mGameView.setPuzzlePieces(pieces);
        activity.mProviderGame.startNewLevel();
    }

    static int center(ExampleActivity activity, int position, boolean column) {
        // The cell side is the screen width divided by the complexity. For example, with a width
        // of 320 and complexity 3, side is 106, and cell 4 (column 1, row 1) centres at 106 + 53 =
        // 159 on both axes.
        int n = activity.mProviderGame.getComplexity();
        int side = activity.getResources().getDisplayMetrics().widthPixels / n;
        return (column ? position % n : position / n) * side + side / 2;
    }

    static void touch(ExampleActivity activity, int action, int position) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the final 0 is the meta state.
        activity.mGameView.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                center(activity, position, true), center(activity, position, false), 0));
    }

    static void tap(ExampleActivity activity, int position) {
        touch(activity, MotionEvent.ACTION_DOWN, position);
        touch(activity, MotionEvent.ACTION_UP, position);
    }

    static void drag(ExampleActivity activity, int from, int to) {
        touch(activity, MotionEvent.ACTION_DOWN, from);
        touch(activity, MotionEvent.ACTION_MOVE, to);
        touch(activity, MotionEvent.ACTION_UP, to);
    }

    static boolean played(int resId) {
        return RecordedSoundPool.sLatest.wasResourcePlayed(resId);
    }

    /**
     * With the length equal to count and every index 0..count-1 flagged, each piece appears
     * exactly once; a piece outside that range throws instead of failing the assertion.
     */
    static void assertShuffled(int[] pieces, int count) {
        assertEquals(count, pieces.length);
        boolean[] seen = new boolean[count];
        for (int piece : pieces) {
            seen[piece] = true;
        }
        for (boolean s : seen) {
            assertTrue(s);
        }
    }

    @Test
    public void buildReadsSavedSettingsAndListsPictures() {
        settings().setNumOfLevel(4);
        settings().setLevels("2;");
        settings().setComplex("5;");
        ProviderGame game = start().get().mProviderGame;
        assertEquals(4, game.getNumOfLevel());
        assertEquals("2;", game.getLevels());
        assertEquals("5;", game.getComplex());
        // The test expects 10 integrated levels for the puzzles asset path.
        assertEquals(10, game.getIntegratedLevels());
    }

    @Test
    public void startLevelSplitsThePictureInASavedShuffle() {
        ExampleActivity activity = start().get();
        int[] pieces = activity.mGameView.getPuzzlePieces();
        assertShuffled(pieces, 9);
        // A fresh start saves the puzzle size and each piece under the keys piece0 to piece8.
        assertEquals(9, settings().getPuzzleSize());
        for (int i = 0; i < 9; i++) {
            assertEquals(pieces[i], settings().getPiece("piece" + i, -1));
        }
        // On this path, after clickNextButton, startNewLevel must return false.
        ProviderGame empty = newGame(activity, "no_pictures");
        empty.clickNextButton();
        assertFalse(empty.startNewLevel());
        // At level 8 with a 100-pixel side, startNewLevel still returns true but leaves the view
        // without pieces; the draw and the tap after it only need to finish without an exception.
        settings().setNumOfLevel(8);
        ProviderGame small = new ProviderGame.Builder().setGameView(activity.mGameView).setPath("puzzles")
                .setSizeView(100).setMetrics(activity.getResources().getDisplayMetrics())
                .setGameCallback(activity).build();
        small.onStart();
        assertTrue(small.startNewLevel());
        assertNull(activity.mGameView.getPuzzlePieces());
        activity.mGameView.onDraw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        tap(activity, 0);
    }

    @Test
    public void complexityFollowsTheLevelOrTheSetting() {
        ExampleActivity activity = start().get();
        // Each pair is a saved level and its expected complexity: levels 1, 2, 5, 8 and 10 give 3,
        // 4, 5, 6 and 6.
        int[][] levels = {{1, 3}, {2, 4}, {5, 5}, {8, 6}, {10, 6}};
        for (int[] level : levels) {
            settings().setNumOfLevel(level[0]);
            assertEquals(level[1], newGame(activity, "puzzles").getComplexity());
        }
        // Once every level is completed, the still-saved level 10 gives complexity 8 instead of 6.
        settings().setAllLevelCompleted(true);
        assertEquals(8, newGame(activity, "puzzles").getComplexity());
        // With auto complexity off, the saved complexity 5 wins, and a new level then splits into
        // 25 pieces.
        settings().setAutoComplexity(false);
        settings().setComplexity(5);
        ProviderGame game = newGame(activity, "puzzles");
        assertEquals(5, game.getComplexity());
        assertTrue(game.startNewLevel());
        assertShuffled(activity.mGameView.getPuzzlePieces(), 25);
    }

    @Test
    public void touchModeSelectsAGroupAndMovesItWithTheSecondTap() {
        settings().setMove(1);
        ExampleActivity activity = start().get();
        // Cells 0-2 hold pieces 3, 4, 5 and cells 3-5 hold 0, 1, 2, so the top two rows are two
        // groups in picture order.
        arrange(activity, 3, 4, 5, 0, 1, 2, 7, 6, 8);
        // The first tap selects cell 4's group and plays sound_4. The second tap, on cell 1, moves
        // piece 1 there with sound_5, which swaps the two rows.
        tap(activity, 4);
        assertTrue(played(R.raw.sound_4));
        assertFalse(played(R.raw.sound_5));
        tap(activity, 1);
        assertTrue(played(R.raw.sound_5));
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5, 7, 6, 8}, activity.mGameView.getPuzzlePieces());
        // The board is still unsolved, because cells 6 and 7 hold pieces 7 and 6.
        assertFalse(played(R.raw.win));
    }

    @Test
    public void dragMovesAGroupOnlyWhereItFits() {
        ExampleActivity activity = start().get();
        arrange(activity, 3, 4, 5, 0, 1, 2, 7, 6, 8);
        // Putting piece 0 on cell 1 would push piece 2 past the end of the top row, so nothing
        // moves; dropping it on cell 0 swaps the rows.
        drag(activity, 3, 1);
        assertArrayEquals(new int[]{3, 4, 5, 0, 1, 2, 7, 6, 8}, activity.mGameView.getPuzzlePieces());
        drag(activity, 3, 0);
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5, 7, 6, 8}, activity.mGameView.getPuzzlePieces());
        assertFalse(played(R.raw.win));
        assertEquals("null;", settings().getLevels());
    }

    @Test
    public void piecesJoinOnlyWithTheirNeighboursInThePicture() {
        ExampleActivity activity = start().get();
        // 0 stands over 3; 1 follows 0 across the end of a row, where it is no neighbour
        arrange(activity, 8, 2, 0, 1, 6, 3, 5, 4, 7);
        // Piece 1 moves alone and swaps with piece 2, because the piece 0 beside it is no
        // neighbour in the picture.
        drag(activity, 3, 1);
        assertArrayEquals(new int[]{8, 1, 0, 2, 6, 3, 5, 4, 7}, activity.mGameView.getPuzzlePieces());
        // Piece 0 carries piece 3 below it to cells 0 and 3. The pieces they cover, 8 and 2, fill
        // the cells left behind, 2 and 5.
        drag(activity, 2, 0);
        assertArrayEquals(new int[]{0, 1, 8, 3, 6, 2, 5, 4, 7}, activity.mGameView.getPuzzlePieces());
    }

    @Test
    public void aGroupFitsOnlyInsideTheBoardAndMayMoveOntoItself() {
        ExampleActivity activity = start().get();
        // Cell 1 holds piece 0 over cell 4's piece 3, a vertical pair. Dragging it from cell 1 to
        // 7, or from cell 4 to 0, would push one piece off the board, so both drags leave the
        // arrangement unchanged.
        int[] pair = {8, 0, 7, 2, 3, 6, 4, 1, 5};
        arrange(activity, pair);
        drag(activity, 1, 7);
        drag(activity, 4, 0);
        assertArrayEquals(pair, activity.mGameView.getPuzzlePieces());
        // Moving the pair down one row puts piece 0 on the cell that piece 3 leaves. Piece 1, the
        // only piece covered, goes up to cell 1.
        drag(activity, 1, 4);
        assertArrayEquals(new int[]{8, 1, 7, 2, 0, 6, 4, 3, 5}, activity.mGameView.getPuzzlePieces());
    }

    @Test
    public void theLastMoveFinishesTheLevelAndATapGoesOn() {
        ExampleActivity activity = start().get();
        arrange(activity, 8, 1, 2, 3, 4, 5, 6, 7, 0);
        // Only cells 0 and 8 are out of place, so this drag solves the board: the win sound plays
        // and level 1 is saved as passed.
        drag(activity, 0, 8);
        assertTrue(played(R.raw.win));
        assertEquals("1;", settings().getLevels());
        // The button state is PREVIEW right after the win. One drawn frame is enough to turn it to
        // NEXT, and a tap then advances to level 2 with 16 shuffled pieces.
        assertEquals(ProviderGame.STATE_GAME.PREVIEW, activity.mProviderGame.getStateButton());
        activity.mGameView.onDraw(new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
        assertEquals(ProviderGame.STATE_GAME.NEXT, activity.mProviderGame.getStateButton());
        tap(activity, 4);
        assertEquals(2, activity.mProviderGame.getNumOfLevel());
        assertShuffled(activity.mGameView.getPuzzlePieces(), 16);
    }

    @Test
    public void passedLevelsKeepTheBestComplexity() {
        ExampleActivity activity = start().get();
        // Passing level 1 at complexity 3 records "1;" and "3;". Passing it again at 5 and then at
        // 4 keeps one entry with 5, and level 2 at 4 is appended.
        activity.mProviderGame.passedLevel();
        assertEquals("1;", newGame(activity, "puzzles").getLevels());
        assertEquals("3;", settings().getComlex());
        settings().setAutoComplexity(false);
        settings().setComplexity(5);
        newGame(activity, "puzzles").passedLevel();
        settings().setComplexity(4);
        newGame(activity, "puzzles").passedLevel();
        assertEquals("1;", settings().getLevels());
        assertEquals("5;", settings().getComlex());
        settings().setNumOfLevel(2);
        newGame(activity, "puzzles").passedLevel();
        assertEquals("1;2;", settings().getLevels());
        assertEquals("5;4;", settings().getComlex());
    }

    @Test
    public void nextLevelAdvancesAndWrapsAfterTheLast() {
        settings().setNumOfLevel(9);
        ExampleActivity activity = start().get();
        ProviderGame game = activity.mProviderGame;
        // From level 9, the first click reaches level 10 and saves it as the maximum. The second
        // click wraps to level 1, where complexity is 8 and the saved puzzle size is 64, that is
        // 8x8.
        game.clickNextButton();
        assertEquals(10, game.getNumOfLevel());
        assertEquals(10, settings().getMaxLevel());
        game.clickNextButton();
        assertEquals(1, game.getNumOfLevel());
        assertEquals(1, settings().getNumOfLevel());
        assertEquals(8, game.getComplexity());
        assertEquals(8, newGame(activity, "puzzles").getComplexity());
        assertEquals(64, settings().getPuzzleSize());
        assertTrue(game.startNewLevel());
        for (int i = 0; i < 64; i++) {
            assertEquals(settings().getPiece("piece" + i, -1), activity.mGameView.getPuzzlePieces()[i]);
        }
    }

    @Test
    public void pauseSavesTheArrangementAndResumeBringsItBack() {
        ActivityController<ExampleActivity> controller = start();
        int[] moved = {2, 0, 1, 5, 3, 4, 8, 6, 7};
        arrange(controller.get(), moved);
        // The pause keeps level 1 saved, and the resume must restore the forced arrangement, not a
        // new shuffle.
        controller.pause();
        assertEquals(1, settings().getNumOfLevel());
        controller.resume();
        assertArrayEquals(moved, controller.get().mGameView.getPuzzlePieces());
    }

    @Test
    public void playSoundPlaysTheSoundLoadedUnderThatId() {
        ProviderGame game = start().get().mProviderGame;
        // Id 2 is expected to play sound_4 only, and id 3 the win sound.
        game.playSound(2);
        assertTrue(played(R.raw.sound_4));
        assertFalse(played(R.raw.sound_5));
        assertFalse(played(R.raw.win));
        game.playSound(3);
        assertTrue(played(R.raw.win));
    }

    @Test
    public void theRenderThreadRunsWhileTheSurfaceExists() {
        GameView view = start().get().mGameView;
        // The surface callbacks are called by hand. A second create after a destroy must start a
        // thread again, and the last destroy leaves none running.
        view.surfaceCreated(view.getHolder());
        assertTrue(renderThreadRunning());
        view.surfaceDestroyed(view.getHolder());
        assertFalse(renderThreadRunning());
        view.surfaceCreated(view.getHolder());
        assertTrue(renderThreadRunning());
        view.surfaceDestroyed(view.getHolder());
    }

    /**
     * Searches every live thread in the JVM by class simple name, so any running class named
     * RenderThread counts, not only one this view started.
     */
    static boolean renderThreadRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getSimpleName().equals("RenderThread") && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }
}
