/*
 * Runs a grid-swap picture puzzle on a SurfaceView. The picture is cut into an N×N grid of slots,
 * each slot shows one of the cut images, and the player moves groups of correctly joined images
 * until every slot shows its own image. A touch picks a slot and searchNeighbors gathers its
 * joined group. calculationLRTB and the computeN* methods test whether that group fits at the drop
 * slot, and exchangeChunks shifts it by swapping shown indexes. onDraw renders the board, the
 * lifted group, the preview or the finish animation from the same fields that touch handling
 * changes. setPuzzlePieces must precede each startNewLevel.
 */
package com.gallavik.lib.puzzle.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gallavik.lib.puzzle.R;

import java.util.ArrayList;

/**
 * Input has two modes chosen by mDragOnClick: when true the player taps a slot and then taps the
 * drop slot; when false the player presses, drags the group and releases over the drop slot.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Grid slots in row-major order. Each Piece keeps its slot position and source neighbours, and
     * its shownIndex names the slot whose cut image it currently displays; null until a level
     * starts or when ImageSplit rejects the size.
     */
    Piece[] mArrayOfPuzzles;
    /**
     * Full picture of the current level, drawn whole once the level is finished and kept when
     * startNewLevel receives a null picture.
     */
    Bitmap mPuzzleBitmap = null;
    /**
     * Large star drawn at each moving counter of the finish animation; the small version below is
     * scattered along the edges.
     */
    Bitmap mAnimation = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.star), 18, 18, true);
    Bitmap mAnimationSmall = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.star), 8, 8, true);
    /**
     * Stays true until animation() has filled the counter list, so onDraw draws no stars before
     * that.
     */
    boolean mStopAnimation = true;
    /**
     * Frame counter of the finish animation; twice its value is the number of small stars drawn
     * per edge each frame.
     */
    public int mCounterAnimation = 0;
    /**
     * Free cells counted by computeNL/NR/NT/NB from the drop slot to the grid border. They are
     * summed, so they must be zero before each count and are reset after each drop.
     */
    public int mNAL = 0;
    public int mNAR = 0;
    public int mNAT = 0;
    public int mNAB = 0;
    /**
     * How many cells the lifted group extends left, right, up and down from the grabbed slot, set
     * by calculationLRTB on each pick.
     */
    public int mAL = 0;
    public int mAR = 0;
    public int mAT = 0;
    public int mAB = 0;
    /**
     * Last drag step of the grabbed tile, applied to every other tile in the group so the group
     * moves as one.
     */
    public int mDeltaX = 0;
    public int mDeltaY = 0;
    /**
     * mX and mY hold the offset of the touch point inside the grabbed piece, so the piece does not
     * jump to the finger when dragging starts.
     */
    private int mHeight, mWidth, mX, mY;
    private int _x, _y, x, y;
    private Context mCntx;
    private int mWidthChunks, mHeightChunks;
    private RenderThread mThread;
    /**
     * Starting arrangement handed in by setPuzzlePieces; startNewLevel copies entry i into slot
     * i's shownIndex and then drops the array.
     */
    private int[] mPuzzlePieces;
    /**
     * When true, onDraw shows the solved picture instead of the board.
     */
    private boolean mPreview = false;
    /**
     * Set once every slot shows its own image; switches drawing to the finish screen and touches
     * to the next-level callback.
     */
    private boolean mFinish = false;
    /**
     * Tap mode only: true between the first tap that picks a group and the second tap that drops
     * it.
     */
    private boolean mPointer = false;

    /**
     * Counters of the finish animation, filled with four entries by animation() and emptied by
     * startNewLevel or by updatePhysics when the first counter reaches the right side.
     */
    private ArrayList<Counter> graphics = new ArrayList<Counter>();

    /**
     * Number of slots, mN squared.
     */
    private int mChunks = 0;
    /**
     * Side length of the grid; adding or subtracting it moves one row down or up in slot indexes.
     */
    private int mN = 0;
    /**
     * Slot that was picked, or -1 when no group is lifted; onDraw draws the lifted group only
     * while this is set.
     */
    private int mActionChunks = -1;
    private int mNotActionChunks = -1;

    private GameComponentCallBack mGameComponentCallBack;
    private boolean mDragOnClick = true;
    /**
     * Group lifted by the current pick, with the grabbed slot first; calculationLRTB and
     * ACTION_MOVE rely on that first position.
     */
    private ArrayList<Tile> mLatestRelatedPieces = null;

    /**
     * Registers this view for surface callbacks and creates a render thread object; surfaceCreated
     * decides when a thread is started.
     */
    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        mThread = new RenderThread(getHolder(), this);
        mCntx = context;
        setFocusable(true);
    }

    /**
     * True when the group's extent in each direction from the grabbed cell fits within the free
     * cells beyond the drop slot. Example: a group reaching one cell right of the grabbed slot
     * (mAR 1) dropped on a last-column slot (mNAR 0) fails, so nothing is exchanged.
     */
    public boolean ChunksInsert() {
        if ((mAL <= mNAL) && (mAR <= mNAR) && (mAT <= mNAT) && (mAB <= mNAB)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Cuts the bitmap into mChunks equal pieces and records each piece's neighbours in the source
     * grid, with -1 where the border is. mChunks must already equal _count squared. Integer
     * division drops leftover pixels: a 310-pixel side split into 3 gives 103-pixel pieces.
     */
    public Piece[] ImageSplit(Bitmap _bitmap, int _count) {
        mWidthChunks = _bitmap.getWidth() / _count;
        mHeightChunks = _bitmap.getHeight() / _count;
        Piece[] puzzle = new Piece[mChunks];
        // Pieces of 20 pixels or less on a side are refused and null is returned, which leaves the
        // level without pieces; for example a 300-pixel picture at complexity 15 gives exactly 20.
        if (mWidthChunks <= 20 || mHeightChunks <= 20) {
            return null;
        }
        int x, y;
        x = 0;
        y = 0;
        int count = 1;
        for (int i = 0; i < mChunks; i++) {
            puzzle[i] = new Piece(mWidthChunks, i, Bitmap.createBitmap(_bitmap, x, y, mWidthChunks, mHeightChunks), x, y);

            int srcLeft = -1, srcTop = -1, srcRight = -1, srcBottom = -1;

            // Neighbour rules in a 3×3 grid: slot 4 gets left 3, top 1, right 5, bottom 7; slot 2
            // gets left 1, top -1, right -1, bottom 5. Column 0 has no left neighbour because i %
            // _count is 0 there.
            if (!((i - 1) < 0 || i % _count == 0)) {
                srcLeft = i - 1;
            }

            // No bottom neighbour in the last row, where i + _count passes the last slot.
            if (!((i + _count) > mChunks - 1)) {
                srcBottom = i + _count;
            }

            if (!((i - _count) < 0)) {
                srcTop = i - _count;
            }

            // No right neighbour in the last column, where i + 1 is a multiple of _count.
            if (!((i + 1) % _count == 0)) {
                srcRight = i + 1;
            }

            puzzle[i].setSourceNeighbors(srcLeft, srcTop, srcRight, srcBottom);

            // Walks the grid row-major: x advances one piece width per slot, and after _count
            // slots x returns to 0 and y moves down one piece height. count starts at 1 and the
            // increment after the reset makes it 1 again for the next row.
            if (count == _count) {
                y += mHeightChunks;
                x = 0;
                count = 0;
            } else {
                x += mWidthChunks;
            }
            count++;
        }
        return puzzle;
    }

    /**
     * Starts the finish animation with four counters: directions 1 and 2 start at the top-left
     * corner (2, 2), directions 3 and 4 at (mWidth - 20, mWidth - 20). The list must be empty on
     * entry, because get(i) addresses positions 0 to 3.
     */
    public void animation() {
        for (int i = 0; i < 4; i++) {
            graphics.add(new Counter());
            graphics.get(i).setDirection(i + 1);
            if (i == 0) {
                graphics.get(i).setX(2);
                graphics.get(i).setY(2);
            }
            if (i == 1) {
                graphics.get(i).setX(2);
                graphics.get(i).setY(2);
            }
            if (i == 2) {
                graphics.get(i).setX(mWidth - 20);
                graphics.get(i).setY(mWidth - 20);
            }
            if (i == 3) {
                graphics.get(i).setX(mWidth - 20);
                graphics.get(i).setY(mWidth - 20);
            }
        }
        mStopAnimation = false;
    }

    /**
     * Measures the lifted group around the grabbed slot: the min and max piece positions over the
     * group are turned into cell counts. Example with 100-pixel pieces: grabbed at x 200 and the
     * group spanning x 100 to 300 gives mAL 1 and mAR 1. Vertical offsets are also divided by
     * mWidthChunks.
     */
    public void calculationLRTB(int _actionChunk) {
        int min_X, max_X, min_Y, max_Y;
        max_X = mArrayOfPuzzles[_actionChunk].getX();
        min_X = mArrayOfPuzzles[_actionChunk].getX();
        max_Y = mArrayOfPuzzles[_actionChunk].getY();
        min_Y = mArrayOfPuzzles[_actionChunk].getY();
        // Starts at 1 because entry 0 is the grabbed slot, whose position already seeds the min
        // and max.
        for (int i = 1; i < mLatestRelatedPieces.size(); i++) {
            int index = mLatestRelatedPieces.get(i).getIndex();
            if ((mArrayOfPuzzles[index].getX()) > max_X) {
                max_X = mArrayOfPuzzles[index].getX();
            }
            if ((mArrayOfPuzzles[index].getX()) < min_X) {
                min_X = mArrayOfPuzzles[index].getX();
            }
            if ((mArrayOfPuzzles[index].getY()) > max_Y) {
                max_Y = mArrayOfPuzzles[index].getY();
            }
            if ((mArrayOfPuzzles[index].getY()) < min_Y) {
                min_Y = mArrayOfPuzzles[index].getY();
            }
        }
        int al = (mArrayOfPuzzles[_actionChunk].getX()) - min_X;
        int ar = max_X - (mArrayOfPuzzles[_actionChunk].getX());
        int at = (mArrayOfPuzzles[_actionChunk].getY()) - min_Y;
        int ab = max_Y - (mArrayOfPuzzles[_actionChunk].getY());
        mAL = al / mWidthChunks;
        mAR = ar / mWidthChunks;
        mAT = at / mWidthChunks;
        mAB = ab / mWidthChunks;
    }

    /**
     * Returns the first slot whose piece reports that it contains the point, or -1. On a hit it
     * also stores the touch offset inside that piece in mX and mY, which ACTION_MOVE uses.
     */
    public int checkArea(int x, int y) {
        if (mArrayOfPuzzles != null) {
            for (int i = 0; i < mArrayOfPuzzles.length; i++) {
                if (mArrayOfPuzzles[i].contains(x, y)) {
                    mX = x - (mArrayOfPuzzles[i].getX());
                    mY = y - (mArrayOfPuzzles[i].getY());
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Counts slots that show their own image and sets mFinish when all mChunks of them do. It only
     * ever sets the flag; startNewLevel clears it.
     */
    public void checkIfLevelComplete() {
        if (mArrayOfPuzzles != null) {
            int count = 0;
            for (int i = 0; i < mArrayOfPuzzles.length; i++) {
                if (mArrayOfPuzzles != null) {
                    if ((mArrayOfPuzzles[i].getShownIndex()) == (mArrayOfPuzzles[i].getIndex())) {
                        count++;
                    }
                }
            }
            if (count == mChunks) {
                mFinish = true;
            }
        }
    }

    /**
     * Counts how many slots lie below the given slot by following source bottom neighbours to the
     * border, adding one to mNAB per step. Example in a 3×3 grid: from slot 1 it visits 4 and 7,
     * so mNAB grows by 2. computeNL, computeNR and computeNT below work the same way in their
     * directions.
     */
    public void computeNB(int index) {

        if ((mArrayOfPuzzles[index].getSrcBottom()) != -1) {
            mNAB = mNAB + 1;
            computeNB((mArrayOfPuzzles[index].getSrcBottom()));
        }
    }

    public void computeNL(int index) {
        if ((mArrayOfPuzzles[index].getSrcLeft()) != -1) {
            mNAL = mNAL + 1;
            computeNL((mArrayOfPuzzles[index].getSrcLeft()));
        }
    }

    public void computeNR(int index) {
        if ((mArrayOfPuzzles[index].getSrcRight()) != -1) {
            mNAR = mNAR + 1;
            computeNR((mArrayOfPuzzles[index].getSrcRight()));
        }
    }

    public void computeNT(int index) {
        if ((mArrayOfPuzzles[index].getSrcTop()) != -1) {
            mNAT = mNAT + 1;
            computeNT((mArrayOfPuzzles[index].getSrcTop()));
        }
    }

    /**
     * Moves the lifted group by the slot offset from the grabbed slot to the drop slot, swapping
     * shownIndex values between each group slot and its destination. A tile whose destination is
     * still held by another group tile waits for a later pass, so no group image is overwritten
     * before it has moved.
     */
    public void exchangeChunks(int _actionChunk, int _notActionChunk) {
        // Offset in slot indexes; because rows are mN apart, one number covers both axes.
        // ChunksInsert is checked first so the shift does not wrap across a row edge.
        int count = _notActionChunk - _actionChunk;
        if (count != 0) {
            while (true) {
                // Destination of every tile still to move, in the same order as
                // mLatestRelatedPieces.
                int[] indexes = new int[mLatestRelatedPieces.size()];
                for (int i = 0; i < mLatestRelatedPieces.size(); i++) {
                    indexes[i] = mLatestRelatedPieces.get(i).getIndex() + count;
                }

                for (int i = 0; i < mLatestRelatedPieces.size(); i++) {
                    mLatestRelatedPieces.get(i).setSelected(false);
                }

                // Marks tile i as waiting when its destination slot is currently a group member
                // that has not moved yet.
                for (int i = 0; i < indexes.length; i++) {
                    for (int j = 0; j < mLatestRelatedPieces.size(); j++) {
                        if (indexes[i] == mLatestRelatedPieces.get(j).getIndex()) {
                            mLatestRelatedPieces.get(i).setSelected(true);
                        }
                    }
                }

                int tempShownIndex = 0;

                // Tiles free to move swap images with their destination. Example, one row of slots
                // 0, 1, 2 with group {0, 1} and offset 1: the first pass swaps slots 1 and 2, and
                // the next pass swaps 0 and 1. Slot 2 ends with image 1, slot 1 with image 0, and
                // slot 0 with the image that was in slot 2.
                for (int i = 0; i < mLatestRelatedPieces.size(); i++) {
                    if (!mLatestRelatedPieces.get(i).isSelected()) {
                        tempShownIndex = mArrayOfPuzzles[indexes[i]].getShownIndex();
                        mArrayOfPuzzles[indexes[i]].setShownIndex(mArrayOfPuzzles[mLatestRelatedPieces.get(i).getIndex()].getShownIndex());
                        mArrayOfPuzzles[mLatestRelatedPieces.get(i).getIndex()].setShownIndex(tempShownIndex);
                    }
                }

                // Moved tiles leave the list. The index only advances when nothing was removed, so
                // no entry is skipped.
                for (int i = 0; i < mLatestRelatedPieces.size(); ) {
                    if (!mLatestRelatedPieces.get(i).isSelected()) {
                        mLatestRelatedPieces.remove(i);
                    } else {
                        i++;
                    }
                }

                if (mLatestRelatedPieces.size() == 0) {
                    mLatestRelatedPieces.clear();
                }

                // Loop ends once every tile has moved. With a nonzero offset the tile furthest in
                // the direction of travel has a destination outside the group, so each pass
                // removes at least one tile. The list is left empty.
                if (mLatestRelatedPieces.size() == 0) {
                    break;
                }
            }
        }

    }

    /**
     * Linear scan of the lifted group; a null group counts as absent. searchNeighbors uses it to
     * avoid revisiting slots, and onDraw uses it to skip slots that are drawn with the lifted
     * group.
     */
    public boolean getPresence(int index) {
        if (mLatestRelatedPieces != null) {
            for (Tile item : mLatestRelatedPieces) {
                if (item.getIndex() == index) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean getPreview() {
        return mPreview;
    }

    /**
     * Current arrangement as one shownIndex per slot, in the form setPuzzlePieces accepts; null
     * when no level is set up.
     */
    public int[] getPuzzlePieces() {
        int[] pieces = null;
        if (mArrayOfPuzzles != null) {
            pieces = new int[mArrayOfPuzzles.length];
            for (int i = 0; i < pieces.length; i++) {
                pieces[i] = mArrayOfPuzzles[i].getShownIndex();
            }
        }
        return pieces;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Paints the canvas translucent black, so each frame starts from the same backdrop.
        canvas.drawColor(0x65000000);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(3);
        // Black vertical line at x = mWidth, the right edge of the picture.
        canvas.drawLine(mWidth, 3, mWidth, mWidth, paint);
        canvas.drawLine(mWidth, 1, mWidth, mWidth, paint);
        // Refreshes mFinish each frame before the branch below chooses between the board and the
        // finish screen.
        checkIfLevelComplete();
        // Locks on the holder object returned by the render thread for the whole drawing pass, so
        // only one thread at a time runs code locked on that object.
        synchronized (mThread.getHolder()) {
            if (!mFinish) {
                if (!mPreview) {
                    if (mArrayOfPuzzles != null) {
                        // Board pass: each slot outside the lifted group draws the image named by
                        // its shownIndex at the slot's own position. The lifted group is drawn
                        // afterwards at its dragged positions.
                        for (int i = 0; i < mChunks; i++) {
                            if (!getPresence(mArrayOfPuzzles[i].getIndex())) {
                                if (mArrayOfPuzzles[i] != null) {
                                    int newleft = mArrayOfPuzzles[i].getX();
                                    int newtop = mArrayOfPuzzles[i].getY();
                                    // Range check keeps the shownIndex usable as an array index.
                                    if ((mArrayOfPuzzles[i].getShownIndex() < mChunks) && (mArrayOfPuzzles[i].getShownIndex() >= 0)) {
                                        Bitmap bq = mArrayOfPuzzles[mArrayOfPuzzles[i].getShownIndex()].getImage();
                                        canvas.drawBitmap(bq, newleft, newtop, null);
                                        // Only slots showing a wrong image get borders; correctly
                                        // placed images blend into the picture. Each edge gets a
                                        // black outer line and a gray inner line. When the
                                        // neighbouring slot shows exactly the image that belongs
                                        // on that side, only short corner segments are drawn where
                                        // the crossing edges are still open.
                                        if ((mArrayOfPuzzles[i].getShownIndex()) != (mArrayOfPuzzles[i].getIndex())) {
                                            Paint paint1 = new Paint();
                                            paint1.setColor(Color.BLACK);
                                            paint1.setStrokeWidth(2);
                                            Paint paint2 = new Paint();
                                            paint2.setColor(Color.GRAY);
                                            paint2.setStrokeWidth(2);
                                            int srR = newleft + 1;
                                            int drR = newleft + mWidthChunks;
                                            int drB = newtop + mHeightChunks;
                                            if (((i - mN) >= 0)) {
                                                if ((mArrayOfPuzzles != null && mArrayOfPuzzles[i - mN] != null)) {
                                                    // Compares the image shown in the slot above with
                                                    // the image that belongs above the image shown here.
                                                    // Example in a 3×3 grid: slot 4 shows image 5, whose
                                                    // source top is 2; if slot 1 shows image 2 the two
                                                    // are joined, and the full top border is replaced by
                                                    // corner segments.
                                                    if (!((mArrayOfPuzzles[mArrayOfPuzzles[i - mN].getShownIndex()].getIndex()) == (mArrayOfPuzzles[mArrayOfPuzzles[i].getShownIndex()].getSrcTop()))) {
                                                        canvas.drawLine(srR, newtop + 1, drR - 1, newtop + 1, paint2);
                                                        canvas.drawLine(newleft, newtop, drR, newtop, paint1);
                                                    } else {
                                                        if ((mArrayOfPuzzles[i].getSrcTop()) != -1) {
                                                            if ((((i + 1) < mChunks) && (mArrayOfPuzzles[i + 1] != null))) {
                                                                if (!((mArrayOfPuzzles[mArrayOfPuzzles[i + 1].getShownIndex()].getIndex()) == (mArrayOfPuzzles[mArrayOfPuzzles[i].getShownIndex()].getSrcRight()))) {
                                                                    canvas.drawLine(drR - 1, newtop, drR - 1, newtop + 1, paint2);
                                                                    canvas.drawLine(drR, newtop, drR, newtop + 1, paint1);
                                                                }
                                                            }
                                                            if ((mArrayOfPuzzles[i].getSrcRight()) == -1) {
                                                                canvas.drawLine(drR - 1, newtop, drR - 1, newtop + 1, paint2);
                                                                canvas.drawLine(drR, newtop, drR, newtop + 1, paint1);
                                                            }
                                                            if (((i - 1) >= 0)) {
                                                                if ((mArrayOfPuzzles != null && mArrayOfPuzzles[i - 1] != null)) {
                                                                    if (!((mArrayOfPuzzles[mArrayOfPuzzles[i - 1].getShownIndex()].getIndex()) == (mArrayOfPuzzles[mArrayOfPuzzles[i].getShownIndex()].getSrcLeft()))) {
                                                                        canvas.drawLine(newleft, newtop, newleft, newtop + 1, paint1);
                                                                        canvas.drawLine(newleft + 1, newtop, newleft + 1, newtop + 1, paint2);
                                                                    }
                                                                }
                                                            }

                                                            if ((mArrayOfPuzzles[i].getSrcLeft()) == -1) {
                                                                canvas.drawLine(newleft, newtop, newleft, newtop + 1, paint1);
                                                                canvas.drawLine(newleft + 1, newtop, newleft + 1, newtop + 1, paint2);
                                                            }

                                                        } else {
                                                            if ((mArrayOfPuzzles[i].getSrcTop()) == -1) {
                                                                canvas.drawLine(srR, newtop + 1, drR - 1, newtop + 1, paint2);
                                                                canvas.drawLine(newleft, newtop, drR, newtop, paint1);
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                // Top row: there is no slot above, so the top border
                                                // is drawn when the slot has no source top
                                                // neighbour.
                                                if ((mArrayOfPuzzles[i].getSrcTop()) == -1) {
                                                    canvas.drawLine(srR, newtop + 1, drR - 1, newtop + 1, paint2);
                                                    canvas.drawLine(newleft, newtop, drR, newtop, paint1);
                                                }
                                            }
                                            // Right edge, checked against the slot at i + 1 and
                                            // the source right neighbour of the shown image; when
                                            // joined, only the corner bits at the top-right and
                                            // bottom-right are drawn.
                                            if ((((i + 1) < mChunks))) {
                                                if ((mArrayOfPuzzles != null && mArrayOfPuzzles[i + 1] != null)) {
                                                    if (!((mArrayOfPuzzles[mArrayOfPuzzles[i + 1].getShownIndex()].getIndex()) == (mArrayOfPuzzles[mArrayOfPuzzles[i].getShownIndex()].getSrcRight()))) {
                                                        canvas.drawLine(drR - 1, newtop + 1, drR - 1, drB - 1, paint2);
                                                        canvas.drawLine(drR, newtop, drR, drB, paint1);
                                                    } else {
                                                        if ((mArrayOfPuzzles[i].getSrcRight()) != -1) {
                                                            if (((i - mN) >= 0)) {
                                                                if ((mArrayOfPuzzles != null && mArrayOfPuzzles[i - mN] != null)) {
                                                                    if (!((mArrayOfPuzzles[mArrayOfPuzzles[i - mN].getShownIndex()].getIndex()) == (mArrayOfPuzzles[mArrayOfPuzzles[i].getShownIndex()].getSrcTop()))) {
                                                                        canvas.drawLine(drR - 1, newtop + 1, drR, newtop + 1, paint2);
                                                                        canvas.drawLine(drR - 1, newtop, drR, newtop, paint1);
                                                                    }
                                                                }
                                                            }
                                                            if ((mArrayOfPuzzles[i].getSrcTop()) == -1) {
                                                                canvas.drawLine(drR - 1, newtop + 1, drR, newtop + 1, paint2);
                                                                canvas.drawLine(drR - 1, newtop, drR, newtop, paint1);
                                                            }

                                                            if (((i + mN) < mChunks && (mArrayOfPuzzles[i + mN] != null))) {
                                                                if (!((mArrayOfPuzzles[mArrayOfPuzzles[i + mN].getShownIndex()].getIndex()) == (mArrayOfPuzzles[mArrayOfPuzzles[i].getShownIndex()].getSrcBottom()))) {
                                                                    canvas.drawLine(drR - 1, drB - 1, drR, drB - 1, paint2);
                                                                    canvas.drawLine(drR - 1, drB, drR, drB, paint1);
                                                                }
                                                            }

                                                            if ((mArrayOfPuzzles[i].getSrcBottom()) == -1) {
                                                                canvas.drawLine(drR - 1, drB - 1, drR, drB - 1, paint2);
                                                                canvas.drawLine(drR - 1, drB, drR, drB, paint1);
                                                            }
                                                        } else {
                                                            if ((mArrayOfPuzzles[i].getSrcRight()) == -1) {
                                                                canvas.drawLine(drR - 1, newtop + 1, drR - 1, drB - 1, paint2);
                                                                canvas.drawLine(drR, newtop, drR, drB, paint1);
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                if ((mArrayOfPuzzles[i].getSrcRight()) == -1) {
                                                    canvas.drawLine(drR - 1, newtop + 1, drR - 1, drB - 1, paint2);
                                                    canvas.drawLine(drR, newtop, drR, drB, paint1);
                                                }
                                            }
                                            // Bottom edge, checked against the slot one row down
                                            // (i + mN); slots in the last row draw it when they
                                            // have no source bottom neighbour.
                                            if (((i + mN) < mChunks)) {
                                                if ((mArrayOfPuzzles != null && mArrayOfPuzzles[i + mN] != null)) {
                                                    if (!((mArrayOfPuzzles[mArrayOfPuzzles[i + mN].getShownIndex()].getIndex()) == (mArrayOfPuzzles[mArrayOfPuzzles[i].getShownIndex()].getSrcBottom()))) {
                                                        canvas.drawLine(newleft + 1, drB - 1, drR - 1, drB - 1, paint2);
                                                        canvas.drawLine(newleft, drB, drR, drB, paint1);
                                                    } else {
                                                        if ((((i + 1) < mChunks)) && (mArrayOfPuzzles[i + 1] != null)) {
                                                            if (!((mArrayOfPuzzles[mArrayOfPuzzles[i + 1].getShownIndex()].getIndex()) == (mArrayOfPuzzles[mArrayOfPuzzles[i].getShownIndex()].getSrcRight()))) {
                                                                canvas.drawLine(drR - 1, drB - 1, drR - 1, drB, paint2);
                                                                canvas.drawLine(drR, drB - 1, drR, drB, paint1);
                                                            }
                                                        }
                                                        if ((mArrayOfPuzzles[i].getSrcRight()) == -1) {
                                                            canvas.drawLine(drR - 1, drB - 1, drR - 1, drB, paint2);
                                                            canvas.drawLine(drR, drB - 1, drR, drB, paint1);
                                                        }

                                                        if (((i - 1) >= 0)) {
                                                            if ((mArrayOfPuzzles != null && mArrayOfPuzzles[i - 1] != null)) {
                                                                if (!((mArrayOfPuzzles[mArrayOfPuzzles[i - 1].getShownIndex()].getIndex()) == (mArrayOfPuzzles[mArrayOfPuzzles[i].getShownIndex()].getSrcLeft()))) {
                                                                    canvas.drawLine(newleft + 1, drB - 1, newleft + 1, drB, paint2);
                                                                    canvas.drawLine(newleft, drB - 1, newleft, drB, paint1);
                                                                }
                                                            }
                                                        }
                                                        if ((mArrayOfPuzzles[i].getSrcLeft()) == -1) {
                                                            canvas.drawLine(newleft + 1, drB - 1, newleft + 1, drB, paint2);
                                                            canvas.drawLine(newleft, drB - 1, newleft, drB, paint1);
                                                        } else {
                                                            if ((mArrayOfPuzzles[i].getSrcBottom()) == -1) {
                                                                canvas.drawLine(newleft + 1, drB - 1, drR - 1, drB - 1, paint2);
                                                                canvas.drawLine(newleft, drB, drR, drB, paint1);
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                if ((mArrayOfPuzzles[i].getSrcBottom()) == -1) {
                                                    canvas.drawLine(newleft + 1, drB - 1, drR - 1, drB - 1, paint2);
                                                    canvas.drawLine(newleft, drB, drR, drB, paint1);
                                                }
                                            }
                                            // Left edge comes last because the full black left
                                            // line at the end of this block is skipped by continue
                                            // when the left side is joined or the left slot is
                                            // unusable.
                                            if (((i - 1) >= 0)) {
                                                if (mArrayOfPuzzles == null || mArrayOfPuzzles[i - 1] == null || (mArrayOfPuzzles[i - 1].getIndex()) < 0) {
                                                    continue;
                                                }
                                                if (!((mArrayOfPuzzles[mArrayOfPuzzles[i - 1].getShownIndex()].getIndex()) == (mArrayOfPuzzles[mArrayOfPuzzles[i].getShownIndex()].getSrcLeft()))) {
                                                    canvas.drawLine(newleft + 1, newtop + 1, newleft + 1, drB - 1, paint2);
                                                } else {
                                                    if ((mArrayOfPuzzles[i].getSrcLeft()) != -1) {
                                                        if (((i - mN) >= 0)) {
                                                            if ((mArrayOfPuzzles[i - mN] != null)) {
                                                                if (!((mArrayOfPuzzles[mArrayOfPuzzles[i - mN].getShownIndex()].getIndex()) == (mArrayOfPuzzles[mArrayOfPuzzles[i].getShownIndex()].getSrcTop()))) {
                                                                    canvas.drawLine(newleft, newtop + 1, newleft + 1, newtop + 1, paint2);
                                                                    canvas.drawLine(newleft, newtop, newleft + 1, newtop, paint1);
                                                                }
                                                            }
                                                        } else {
                                                            if ((mArrayOfPuzzles[i].getSrcTop()) == -1) {
                                                                canvas.drawLine(newleft, newtop + 1, newleft + 1, newtop + 1, paint2);
                                                                canvas.drawLine(newleft, newtop, newleft + 1, newtop, paint1);
                                                            }
                                                        }

                                                        if (((i + mN) < mChunks)) {
                                                            if ((mArrayOfPuzzles[i + mN] != null)) {
                                                                if (!((mArrayOfPuzzles[mArrayOfPuzzles[i + mN].getShownIndex()].getIndex()) == (mArrayOfPuzzles[mArrayOfPuzzles[i].getShownIndex()].getSrcBottom()))) {
                                                                    canvas.drawLine(newleft, drB - 1, newleft + 1, drB - 1, paint2);
                                                                    canvas.drawLine(newleft, drB, newleft + 1, drB, paint1);
                                                                }
                                                            }
                                                        } else {
                                                            if ((mArrayOfPuzzles[i].getSrcBottom()) == -1) {
                                                                canvas.drawLine(newleft, drB - 1, newleft + 1, drB - 1, paint2);
                                                                canvas.drawLine(newleft, drB, newleft + 1, drB, paint1);
                                                            }
                                                        }
                                                        // Joined on the left: only the corner segments are drawn
                                                        continue;
                                                    } else {
                                                        if ((mArrayOfPuzzles[i].getSrcLeft()) == -1) {
                                                            canvas.drawLine(newleft + 1, newtop + 1, newleft + 1, drB - 1, paint2);
                                                        }
                                                    }
                                                }
                                            } else {
                                                // Slot 0 has no slot to its left, so its gray inner
                                                // left line is drawn without a check.
                                                canvas.drawLine(newleft + 1, newtop + 1, newleft + 1, drB - 1, paint2);
                                            }
                                            // Black outer left line for every misplaced slot that
                                            // reaches here, meaning its left edge is not joined.
                                            canvas.drawLine(newleft, newtop, newleft, drB, paint1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Lifted-group pass, drawn after the board so the group lies on top. Images
                    // are drawn at each Tile's own x and y, which ACTION_MOVE updates while
                    // dragging. An outline is drawn on each edge that is not joined to the right
                    // neighbour or that lies on the source border.
                    if (mActionChunks != -1) {
                        Paint paint1 = new Paint();
                        paint1.setStrokeWidth(3);
                        Paint paint2 = new Paint();
                        paint2.setStrokeWidth(2);
                        // Outline colour reflects the mode: orange while a group waits for its
                        // second tap, black while it is dragged.
                        if (!mDragOnClick) {
                            paint1.setColor(Color.BLACK);
                        } else {
                            paint1.setColor(0xFFFF9900);
                        }
                        if (mLatestRelatedPieces != null) {
                            for (int i = 0; i < mLatestRelatedPieces.size(); i++) {
                                int index = mLatestRelatedPieces.get(i).getIndex();
                                if (mArrayOfPuzzles[index] != null) {
                                    // The group keeps showing the images of the slots it was
                                    // lifted from until exchangeChunks moves them on drop.
                                    Bitmap bq = mArrayOfPuzzles[mArrayOfPuzzles[index].getShownIndex()].getImage();
                                    int x = mLatestRelatedPieces.get(i).getX();
                                    int y = mLatestRelatedPieces.get(i).getY();
                                    canvas.drawBitmap(bq, x, y, null);
                                    int right = x + mWidthChunks;
                                    int bottom = y + mHeightChunks;

                                    // Top outline when the slot above does not show the image that
                                    // belongs above this one.
                                    if ((((index - mN) >= 0)) && (mArrayOfPuzzles != null)) {
                                        if (mArrayOfPuzzles[index - mN] != null) {
                                            if ((mArrayOfPuzzles[index - mN].getIndex()) < mChunks) {
                                                if (!((mArrayOfPuzzles[mArrayOfPuzzles[index - mN].getShownIndex()].getIndex()) == (mArrayOfPuzzles[mArrayOfPuzzles[index].getShownIndex()].getSrcTop()))) {
                                                    canvas.drawLine(x, y, right, y, paint1);
                                                }
                                            }
                                        }
                                    }
                                    // Also a top outline when the drawn image or the slot itself
                                    // has no source top neighbour. The right, bottom and left
                                    // edges below follow the same pattern.
                                    if ((mArrayOfPuzzles[mArrayOfPuzzles[index].getShownIndex()].getSrcTop()) == -1) {
                                        canvas.drawLine(x, y, right, y, paint1);
                                    } else {
                                        if ((mArrayOfPuzzles[mArrayOfPuzzles[index].getIndex()].getSrcTop()) == -1) {
                                            canvas.drawLine(x, y, right, y, paint1);
                                        }
                                    }

                                    if ((((index + 1) < mChunks)) && (mArrayOfPuzzles != null)) {
                                        if ((mArrayOfPuzzles[index + 1] != null)) {
                                            if ((mArrayOfPuzzles[index + 1].getIndex()) < mChunks) {
                                                if (!((mArrayOfPuzzles[mArrayOfPuzzles[index + 1].getShownIndex()].getIndex()) == (mArrayOfPuzzles[mArrayOfPuzzles[index].getShownIndex()].getSrcRight()))) {
                                                    canvas.drawLine(right, y, right, bottom, paint1);
                                                }
                                            }
                                        }
                                    }
                                    if ((mArrayOfPuzzles[index].getSrcRight()) == -1) {
                                        canvas.drawLine(right, y, right, bottom, paint1);
                                    } else {
                                        if ((mArrayOfPuzzles[mArrayOfPuzzles[index].getIndex()].getSrcRight()) == -1) {
                                            canvas.drawLine(right, y, right, bottom, paint1);
                                        }
                                    }

                                    if (((index + mN) < mChunks) && (mArrayOfPuzzles != null)) {
                                        if ((mArrayOfPuzzles[index + mN] != null)) {
                                            if ((mArrayOfPuzzles[index + mN].getIndex()) < mChunks) {
                                                if (!((mArrayOfPuzzles[mArrayOfPuzzles[index + mN].getShownIndex()].getIndex()) == (mArrayOfPuzzles[mArrayOfPuzzles[index].getShownIndex()].getSrcBottom()))) {
                                                    canvas.drawLine(x, bottom, right, bottom, paint1);
                                                }
                                            }
                                        }
                                    }
                                    if ((mArrayOfPuzzles[index].getSrcBottom()) == -1) {
                                        canvas.drawLine(x, bottom, right, bottom, paint1);
                                    } else {
                                        if ((mArrayOfPuzzles[mArrayOfPuzzles[index].getIndex()].getSrcBottom()) == -1) {
                                            canvas.drawLine(x, bottom, right, bottom, paint1);
                                        }
                                    }

                                    if ((((index - 1) >= 0)) && (mArrayOfPuzzles != null)) {
                                        if ((mArrayOfPuzzles[index - 1] != null)) {
                                            if ((mArrayOfPuzzles[index - 1].getIndex()) >= 0) {
                                                if (!((mArrayOfPuzzles[mArrayOfPuzzles[index - 1].getShownIndex()].getIndex()) == (mArrayOfPuzzles[mArrayOfPuzzles[index].getShownIndex()].getSrcLeft()))) {
                                                    canvas.drawLine(x, y, x, bottom, paint1);
                                                }
                                            }
                                        }
                                    }
                                    if ((mArrayOfPuzzles[index].getSrcLeft()) == -1) {
                                        canvas.drawLine(x, y, x, bottom, paint1);
                                    } else {
                                        if ((mArrayOfPuzzles[mArrayOfPuzzles[index].getIndex()].getSrcLeft()) == -1) {
                                            canvas.drawLine(x, y, x, bottom, paint1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Preview: every slot draws its own cut image rather than the shown one, so
                    // the solved picture appears, with every cell framed by gray inner and black
                    // outer lines.
                    for (int i = 0; i < mChunks; i++) {
                        Paint paint1 = new Paint();
                        paint1.setColor(Color.BLACK);
                        paint1.setStrokeWidth(2);
                        Paint paint2 = new Paint();
                        paint2.setColor(Color.GRAY);
                        paint2.setStrokeWidth(2);
                        if (mArrayOfPuzzles != null) {
                            int left = mArrayOfPuzzles[i].getX();
                            int top = mArrayOfPuzzles[i].getY();
                            Bitmap image = mArrayOfPuzzles[i].getImage();
                            canvas.drawBitmap(image, left, top, null);
                            int right = left + mWidthChunks;
                            int bottom = top + mHeightChunks;
                            canvas.drawLine(left, top + 1, right, top + 1, paint2);
                            canvas.drawLine(right - 1, top, right - 1, bottom, paint2);
                            canvas.drawLine(left, bottom - 1, right, bottom - 1, paint2);
                            canvas.drawLine(left + 1, top, left + 1, bottom, paint2);
                            canvas.drawLine(left, top, right, top, paint1);
                            canvas.drawLine(right, top, right, bottom, paint1);
                            canvas.drawLine(left, bottom, right, bottom, paint1);
                            canvas.drawLine(left, top, left, bottom, paint1);
                        }
                    }
                }
            } else {
                // Finish screen: the next-button callback runs on every frame drawn in this state,
                // then the whole picture is drawn at the origin.
                mGameComponentCallBack.changeButtonToNext();
                canvas.drawBitmap(mPuzzleBitmap, 0, 0, null);
                // Orange frame of mWidth on both axes, so it is square.
                paint.setColor(0xFFFF9900);
                paint.setStrokeWidth(2);
                canvas.drawLine(0, 1, mWidth, 1, paint);
                canvas.drawLine(1, 0, 1, mWidth - 1, paint);
                canvas.drawLine(0, mWidth - 1, mWidth, mWidth - 1, paint);
                canvas.drawLine(mWidth - 1, 1, mWidth - 1, mWidth - 1, paint);
                // Big stars mark the four moving counters; small stars trail behind them along the
                // four edges.
                if (!mStopAnimation) {
                    if (graphics != null) {
                        for (int i = 0; i < graphics.size(); i++) {
                            int x = graphics.get(i).getX();
                            int y = graphics.get(i).getY();
                            canvas.drawBitmap(mAnimation, x, y, null);
                        }
                        // Top edge behind the first counter: x is random up to the counter's x,
                        // and y is within 20 or 30 pixels of the top, depending on which half of
                        // that stretch x falls in. Each edge gets twice mCounterAnimation stars,
                        // for example 70 at 35.
                        for (int i = 0; i < (mCounterAnimation * 2); i++) {
                            if (!graphics.isEmpty()) {
                                int x = (int) (Math.random() * graphics.get(0).getX());
                                int y = 0;
                                if (x > (graphics.get(0).getX() / 2)) {
                                    y = (int) (Math.random() * 20);
                                } else {
                                    y = (int) (Math.random() * 30);
                                }
                                canvas.drawBitmap(mAnimationSmall, x, y, null);
                            }
                        }
                        // Left edge behind the second counter, which moves down: y is random up to
                        // the counter's y, and x is within 20 or 30 pixels of the left side.
                        for (int i = 0; i < (mCounterAnimation * 2); i++) {
                            if (graphics.size() >= 1) {
                                int y = (int) (Math.random() * graphics.get(1).getY());
                                int x = 0;
                                if (y < (graphics.get(1).getY() / 2)) {
                                    x = (int) (Math.random() * 30);
                                } else {
                                    x = (int) (Math.random() * 20);
                                }
                                canvas.drawBitmap(mAnimationSmall, x, y, null);
                            }
                        }
                        // Bottom edge behind the third counter, which moves left: x lies between
                        // the counter's x and mWidth, and y is within 20 or 30 pixels above
                        // mWidth.
                        for (int i = 0; i < (mCounterAnimation * 2); i++) {
                            if (graphics.size() >= 2) {
                                int x = (int) (Math.random() * (mWidth - graphics.get(2).getX())) + (graphics.get(2).getX());
                                int y = 0;
                                if (x < (graphics.get(2).getX() / 2)) {
                                    y = mWidth - (int) (Math.random() * 20);
                                } else {
                                    y = mWidth - (int) (Math.random() * 30);
                                }
                                canvas.drawBitmap(mAnimationSmall, x, y, null);
                            }
                        }
                        // Right edge behind the fourth counter, which moves up: y lies between the
                        // counter's y and mWidth, and x is within 20 or 30 pixels left of mWidth.
                        for (int i = 0; i < (mCounterAnimation * 2); i++) {
                            if (graphics.size() >= 3) {
                                int y = (int) (Math.random() * (mWidth - graphics.get(3).getY())) + (graphics.get(3).getY());
                                int x = 0;
                                if (y < (graphics.get(3).getY() / 2)) {
                                    x = mWidth - (int) (Math.random() * 20);
                                } else {
                                    x = mWidth - (int) (Math.random() * 30);
                                }
                                canvas.drawBitmap(mAnimationSmall, x, y, null);
                            }
                        }
                    }
                }
                // Climbs one per frame up to 35, then alternates 35, 34, 35, so the small-star
                // count per edge settles between 68 and 70.
                if (!(mCounterAnimation >= 35)) {
                    mCounterAnimation++;
                } else {
                    mCounterAnimation--;
                }
                // Advances the counters; updatePhysics also requests the next frame with
                // invalidate.
                if (graphics != null) {
                    updatePhysics();
                }
            }
        }
    }

    /**
     * Touches are always consumed (true). Before the finish they pick, move and drop groups;
     * afterwards a press calls clickNextButton.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mFinish) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Drag mode: a press picks the slot under the finger, gathers its group with
                    // the grabbed slot first, and measures its extent. A press outside any slot
                    // does nothing.
                    if (!mDragOnClick) {
                        x = (int) event.getX();
                        y = (int) event.getY();
                        int _actionChunk = checkArea(x, y);
                        if (_actionChunk != -1) {
                            mActionChunks = _actionChunk;
                            mLatestRelatedPieces = new ArrayList<Tile>();
                            searchNeighbors(mActionChunks);
                            calculationLRTB(mActionChunks);
                            mGameComponentCallBack.playSound(2);
                        } else {
                            return true;
                        }
                        break;
                    }
                    // Tap mode, first tap: same pick as in drag mode, then mPointer is set so the
                    // next tap is treated as the drop.
                    if (!mPointer) {
                        x = (int) event.getX();
                        y = (int) event.getY();
                        int _actionChunk = checkArea(x, y);
                        if (_actionChunk != -1) {
                            mActionChunks = _actionChunk;
                            mLatestRelatedPieces = new ArrayList<Tile>();
                            searchNeighbors(mActionChunks);
                            calculationLRTB(mActionChunks);
                            mGameComponentCallBack.playSound(2);
                            mPointer = true;
                        } else {
                            return true;
                        }
                    } else {
                        // Tap mode, second tap: a tap outside any slot keeps the selection and
                        // waits for another tap.
                        x = (int) event.getX();
                        y = (int) event.getY();
                        int _notActionChunk = checkArea(x, y);
                        if ((_notActionChunk != -1) && (mActionChunks >= 0) && (mActionChunks < mArrayOfPuzzles.length)) {
                            mNotActionChunks = _notActionChunk;
                            // The four counts accumulate into mNAL..mNAB, which were reset after
                            // the previous drop, and ChunksInsert compares them with the group's
                            // extent.
                            computeNL(mNotActionChunks);
                            computeNR(mNotActionChunks);
                            computeNT(mNotActionChunks);
                            computeNB(mNotActionChunks);
                            if (ChunksInsert() && mNotActionChunks >= 0 && mNotActionChunks < mArrayOfPuzzles.length) {
                                exchangeChunks(mActionChunks, mNotActionChunks);
                            }
                            // The drop sound and the reset below happen even when the group does
                            // not fit and nothing was exchanged.
                            mGameComponentCallBack.playSound(1);
                            // Resets every per-move field, so the next pick starts from
                            // mActionChunks -1 and zeroed free-cell counts.
                            mActionChunks = -1;
                            mNotActionChunks = -1;
                            mX = 0;
                            mY = 0;
                            mNAL = 0;
                            mNAR = 0;
                            mNAT = 0;
                            mNAB = 0;
                            mPointer = false;
                            mLatestRelatedPieces.clear();
                            // Checks for completion right after the exchange. On success it starts
                            // the stars and signals the callback once, and later touches go to the
                            // finish branch.
                            checkIfLevelComplete();
                            if (mFinish) {
                                animation();
                                mGameComponentCallBack.playSound(3);
                                mGameComponentCallBack.passedLevel();
                            }
                        } else {
                            return true;
                        }
                    }
                    break;
                // Drag mode: the grabbed tile is placed at the finger minus the grab offset, and
                // every other tile moves by the same step. In tap mode, or with no group, the
                // break is not reached and control falls through into ACTION_UP.
                case MotionEvent.ACTION_MOVE:
                    if (!mDragOnClick) {
                        _x = (int) event.getX();
                        _y = (int) event.getY();
                        int newX = _x - mX;
                        int newY = _y - mY;
                        if (mLatestRelatedPieces != null) {
                            if (mLatestRelatedPieces.size() > 0) {
                                // Step from the grabbed tile's old position to its new one.
                                // Example: tile at (100, 100) and finger minus offset at (110, 95)
                                // give a delta of (-10, 5), and subtracting it moves each other
                                // tile 10 right and 5 up.
                                mDeltaX = mLatestRelatedPieces.get(0).getX() - newX;
                                mDeltaY = mLatestRelatedPieces.get(0).getY() - newY;
                                mLatestRelatedPieces.get(0).setX(newX);
                                mLatestRelatedPieces.get(0).setY(newY);
                                for (int i = 1; i < mLatestRelatedPieces.size(); i++) {
                                    mLatestRelatedPieces.get(i).setX(mLatestRelatedPieces.get(i).getX() - mDeltaX);
                                    mLatestRelatedPieces.get(i).setY(mLatestRelatedPieces.get(i).getY() - mDeltaY);
                                }
                                break;
                            }
                        }
                    }
                // Release ends a drag. In tap mode it is ignored, including when reached by
                // fall-through from ACTION_MOVE.
                case MotionEvent.ACTION_UP:
                    if (mDragOnClick) {
                        return true;
                    } else {
                        x = (int) event.getX();
                        y = (int) event.getY();
                        int _notActionChunk = checkArea(x, y);
                        // Same drop sequence as the second tap in tap mode, here run when the
                        // finger lifts over a slot.
                        if (_notActionChunk != -1 && mActionChunks >= 0 && (mActionChunks < mArrayOfPuzzles.length)) {
                            mNotActionChunks = _notActionChunk;
                            computeNL(mNotActionChunks);
                            computeNR(mNotActionChunks);
                            computeNT(mNotActionChunks);
                            computeNB(mNotActionChunks);

                            if (ChunksInsert() && (mNotActionChunks >= 0) && (mNotActionChunks < mArrayOfPuzzles.length)) {
                                exchangeChunks(mActionChunks, mNotActionChunks);
                            }
                            mGameComponentCallBack.playSound(1);
                            mActionChunks = -1;
                            mNotActionChunks = -1;
                            mX = 0;
                            mY = 0;
                            mNAL = 0;
                            mNAR = 0;
                            mNAT = 0;
                            mNAB = 0;
                            if (mLatestRelatedPieces != null) {
                                mLatestRelatedPieces.clear();
                            }
                            checkIfLevelComplete();
                            if (mFinish) {
                                animation();
                                mGameComponentCallBack.playSound(3);
                                mGameComponentCallBack.passedLevel();
                            }
                        } else {
                            // Released outside the board, or with nothing picked: the group is
                            // dropped back without any exchange.
                            mActionChunks = -1;
                            mNotActionChunks = -1;
                            if (mLatestRelatedPieces != null)
                                mLatestRelatedPieces.clear();
                        }
                    }
                    break;
                // Other actions return before the redraw request below.
                default:
                    return true;
            }
            invalidate();
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mGameComponentCallBack.clickNextButton();
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Flood fill from the given slot over slots whose shown images are joined to it. Example: if
     * slot 4 shows image 0 and slot 5 shows image 1, the source right neighbour of image 0, then
     * slot 5 joins the group. getPresence stops revisits, so the recursion ends.
     */
    public void searchNeighbors(int actionChunk) {
        if (!getPresence(actionChunk)) {
            // Each tile starts at its slot's position; dragging later moves the tile, not the
            // Piece.
            mLatestRelatedPieces.add(new Tile(actionChunk, mArrayOfPuzzles[actionChunk].getX(), mArrayOfPuzzles[actionChunk].getY()));
            int _index = actionChunk - 1;
            if (_index >= 0) {
                // The slot's own source left neighbour is checked before i - 1, so a first-column
                // slot does not join the last slot of the row above. The right side guards the row
                // end the same way.
                if (((mArrayOfPuzzles[actionChunk].getSrcLeft()) != -1) && (mArrayOfPuzzles[_index] != null)) {
                    if ((mArrayOfPuzzles[mArrayOfPuzzles[_index].getShownIndex()].getIndex()) == (mArrayOfPuzzles[mArrayOfPuzzles[actionChunk].getShownIndex()].getSrcLeft())) {
                        searchNeighbors(mArrayOfPuzzles[_index].getIndex());
                    }
                }
            }
            _index = actionChunk + 1;
            if ((_index < mChunks)) {
                if (((mArrayOfPuzzles[actionChunk].getSrcRight()) != -1) && (mArrayOfPuzzles[_index] != null)) {
                    if ((mArrayOfPuzzles[mArrayOfPuzzles[_index].getShownIndex()].getIndex()) == (mArrayOfPuzzles[mArrayOfPuzzles[actionChunk].getShownIndex()].getSrcRight())) {
                        searchNeighbors(mArrayOfPuzzles[_index].getIndex());
                    }
                }
            }
            // Vertical neighbours are one row, mN slots, away.
            _index = actionChunk - mN;
            if (_index >= 0) {
                if (((mArrayOfPuzzles[actionChunk].getSrcTop()) != -1) && (mArrayOfPuzzles[_index] != null)) {
                    if ((mArrayOfPuzzles[mArrayOfPuzzles[_index].getShownIndex()].getIndex()) == (mArrayOfPuzzles[mArrayOfPuzzles[actionChunk].getShownIndex()].getSrcTop())) {
                        searchNeighbors(mArrayOfPuzzles[_index].getIndex());
                    }
                }
            }
            _index = actionChunk + mN;
            if ((_index < mChunks)) {
                if (((mArrayOfPuzzles[actionChunk].getSrcBottom()) != -1) && (mArrayOfPuzzles[_index] != null)) {
                    if ((mArrayOfPuzzles[mArrayOfPuzzles[_index].getShownIndex()].getIndex()) == (mArrayOfPuzzles[mArrayOfPuzzles[actionChunk].getShownIndex()].getSrcBottom())) {
                        searchNeighbors(mArrayOfPuzzles[_index].getIndex());
                    }
                }
            }
        }
    }

    /**
     * True selects the two-tap mode, false the press-drag-release mode.
     */
    public void setDragOnClick(boolean dragOnClick) {
        mDragOnClick = dragOnClick;
    }

    /**
     * Shows or hides the solved picture and requests a redraw.
     */
    public void setPreview(boolean state) {
        mPreview = state;
        invalidate();
    }

    /**
     * Copies the given arrangement, which must hold at least one entry per slot. It has to be set
     * before each startNewLevel, because that call reads and then discards it.
     */
    public void setPuzzlePieces(int[] _puzzlePieces) {
        mPuzzlePieces = new int[_puzzlePieces.length];
        System.arraycopy(_puzzlePieces, 0, mPuzzlePieces, 0, _puzzlePieces.length);
        invalidate();
    }

    /**
     * Sets up a level: the grid size comes from _complexity, the picture is cut, and each slot
     * takes its shownIndex from the arrangement set earlier. A null picture reuses the previous
     * one. When the pieces would be 20 pixels or smaller, mArrayOfPuzzles ends up null and the
     * board stays empty.
     */
    public void startNewLevel(GameComponentCallBack gameComponentCallBack, Bitmap _puzzlePicture, int _complexity, int _screenWidth) {
        mGameComponentCallBack = gameComponentCallBack;
        mN = _complexity;
        graphics.clear();
        mChunks = mN * mN;
        mArrayOfPuzzles = new Piece[mChunks];
        if (_puzzlePicture != null) {
            mPuzzleBitmap = _puzzlePicture;
            mWidth = mPuzzleBitmap.getWidth();
            mHeight = mPuzzleBitmap.getHeight();
        }
        // The array just allocated is replaced by ImageSplit's result, whose allocation uses
        // mChunks set above.
        if (mArrayOfPuzzles != null) {
            mArrayOfPuzzles = ImageSplit(mPuzzleBitmap, mN);
        }
        for (int i = 0; mArrayOfPuzzles != null && i < mArrayOfPuzzles.length; i++) {
            mArrayOfPuzzles[i].setShownIndex(mPuzzlePieces[i]);
        }
        // The arrangement is used once; mFinish is cleared so the new level starts unsolved.
        mPuzzlePieces = null;
        mFinish = false;
        invalidate();
    }

    /**
     * Builds a random permutation of 0 to side*side - 1 by rejection. Random values are drawn and
     * each is appended only if not already present, and passes repeat until every value has been
     * taken. Example side 2: the result is some order of 0, 1, 2 and 3. For side 0 it returns an
     * empty array.
     */
    public int[] stateRamdom(int side) {
        Log.v("Tut", "StateRamdom");
        int array[] = new int[side * side];
        int curArrayIndx = 0;
        int curNewVal;
        do {
            for (int i = 0; i < (side * side); i++) {
                curNewVal = (int) (Math.random() * (side * side));
                boolean isValExists = false;
                int valNum = 0;
                // Scans only the filled prefix of the array for a duplicate.
                while (!isValExists && (valNum < curArrayIndx)) {
                    if (curNewVal == array[valNum]) {
                        isValExists = true;
                    }
                    valNum++;
                }
                if (!isValExists) {
                    array[curArrayIndx] = curNewVal;
                    curArrayIndx++;
                }
            }
        } while (!(curArrayIndx == (side * side)));
        return array;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * A Java thread can be started only once, so a new RenderThread replaces any thread that is
     * not alive before it is marked running and started. This covers the first creation and every
     * later one.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (mThread != null && !mThread.isAlive()) {
                mThread = new RenderThread(getHolder(), this);
                mThread.setRunning(true);
                mThread.start();
            }
        } catch (IllegalThreadStateException e) {

        }
    }

    /**
     * Asks the render thread to stop and blocks until it has terminated, retrying join after every
     * interrupt. After this the thread can no longer draw to the destroyed surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        boolean retry = true;
        mThread.setRunning(false);
        while (retry) {
            try {
                mThread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Moves each counter 15 pixels per frame in its direction (1 right, 2 down, 3 left, 4 up)
     * until it nears the far side. With mWidth 300, the first counter goes from x 2 to 287 in 19
     * frames, and on the next frame the whole list is cleared, ending the stars.
     */
    public void updatePhysics() {
        for (int i = 0; i < graphics.size(); i++) {
            int x = graphics.get(i).getX();
            int y = graphics.get(i).getY();
            int direction = graphics.get(i).getDirection();
            if (direction == 1) {
                if (x < (mWidth - 20)) {
                    graphics.get(i).setX(x + 15);
                } else {
                    // Clearing ends the loop as well, since the size condition is checked against
                    // the emptied list.
                    graphics.clear();
                }
            }
            if (direction == 2) {
                if (y < (mWidth - 20)) {
                    graphics.get(i).setY(y + 15);
                }
            }
            if (direction == 3) {
                if (x > 0) {
                    graphics.get(i).setX(x - 15);
                }
            }
            if (direction == 4) {
                if (y > 0) {
                    graphics.get(i).setY(y - 15);
                }
            }
        }
        // Requests another frame so the animation keeps running.
        if (graphics != null) {
            invalidate();
        }
    }

}
