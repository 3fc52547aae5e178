/*
 * Renders the game view into an offscreen 320x320 bitmap and compares it with the first picture of
 * the puzzles asset folder, scaled to the same size. Each comparison samples one pixel, at the
 * centre of a board cell as computed by GameTest.center, so every assertion checks one piece.
 */
package com.gallavik.lib.puzzle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.gallavik.lib.puzzle.game.GameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameDrawTest {

    /**
     * onDraw is called directly on a canvas over a fresh bitmap, so no surface or render thread is
     * involved.
     */
    static Bitmap draw(GameView view) {
        Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        view.onDraw(new Canvas(bitmap));
        return bitmap;
    }

    static Bitmap picture(ExampleActivity activity) throws IOException {
        Bitmap original = BitmapFactory.decodeStream(activity.getAssets().open("puzzles/picture01.png"));
        return Bitmap.createScaledBitmap(original, 320, 320, true);
    }

    static int at(Bitmap bitmap, ExampleActivity activity, int position) {
        // The column index gives x and the row index gives y; center derives both from the screen
        // width divided by the complexity.
        return bitmap.getPixel(GameTest.center(activity, position, true), GameTest.center(activity, position, false));
    }

    @Test
    public void drawShowsEachPieceWhereTheArrangementPutsIt() throws IOException {
        ExampleActivity activity = GameTest.start().get();
        GameTest.arrange(activity, 8, 7, 6, 5, 4, 3, 2, 1, 0);
        Bitmap drawn = draw(activity.mGameView);
        Bitmap picture = picture(activity);
        for (int i = 0; i < 9; i++) {
            // With the reversed arrangement, cell i shows piece 8 - i; for example, cell 0 must
            // match the picture's cell 8, the bottom-right cell of a 3x3 board.
            assertEquals(at(picture, activity, 8 - i), at(drawn, activity, i));
        }
    }

    @Test
    public void previewShowsTheWholePicture() throws IOException {
        ExampleActivity activity = GameTest.start().get();
        GameTest.arrange(activity, 8, 7, 6, 5, 4, 3, 2, 1, 0);
        Bitmap picture = picture(activity);
        activity.mGameView.setPreview(true);
        Bitmap drawn = draw(activity.mGameView);
        for (int i = 0; i < 9; i++) {
            assertEquals(at(picture, activity, i), at(drawn, activity, i));
        }
        activity.mGameView.setPreview(false);
        // With the preview off, cell 0 again shows piece 8, so its pixel must differ from the
        // picture's cell 0.
        assertNotEquals(at(picture, activity, 0), at(draw(activity.mGameView), activity, 0));
    }
}
