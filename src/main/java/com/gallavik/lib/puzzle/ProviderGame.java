/*
 * Drives a picture puzzle game on top of a GameView. It picks each level's image from an asset
 * folder, chooses a complexity, asks the view for a shuffled piece arrangement and saves progress
 * through ProviderSettings. The constructor loads the saved state and lists the asset images, and
 * the number of images is the number of levels. onStart restores or regenerates the arrangement,
 * and startNewLevel loads and scales the image. clickNextButton advances to the next level,
 * passedLevel records the best complexity reached for each level, and onPause saves the
 * arrangement the view currently holds. The saved piece count is expected to equal complexity
 * squared.
 */
package com.gallavik.lib.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;

import com.gallavik.lib.puzzle.game.GameComponentCallBack;
import com.gallavik.lib.puzzle.game.GameView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class ProviderGame {

	private static final String TAG = ProviderGame.class.getSimpleName();

	/**
	 * mNumOfLevel starts at 1: level n shows the n-th name in mPuzzleName.
	 */
	private int mCurrentActivity, mNumOfLevel, mMaxLevel, mComplexity, mPuzzleSize;

	private DisplayMetrics mMetrics;
	public static enum STATE_GAME {
		NORMAL(0), PREVIEW(1), NEXT(2);
		private final int state;
		STATE_GAME(int state) {
			this.state = state;
		}
	}

	private STATE_GAME mStateButton;
	private final SoundManager mSoundManager;
	private final GameView mGameView;
	private String mPath;

	/**
	 * Asset file names under mPath. The size of this list is the level count that
	 * getIntegratedLevels returns.
	 */
	private ArrayList<String> mPuzzleName;
	/**
	 * Parallel lists with a ';' after each entry. The i-th entry of mLevels is a passed level and
	 * the i-th entry of mComplex is the highest complexity it was passed at, e.g. "3;5;" with
	 * "4;6;". Both start as the settings default "null;".
	 */
	private String mComplex, mLevels;
	private int [] mPuzzlePieces;
	private boolean mAutoComplexity, mAllLevelCompleted;
	/**
	 * Split copies of mLevels and mComplex. checkPassedLevel fills them, and
	 * searchIndexPassedLevel then reads and edits them.
	 */
	private String[] valuesLevels, valuesComplex;

	/**
	 * Side length in pixels that the level image is scaled to, unless it is exactly 480.
	 */
	private int hwGameView;
	private GameComponentCallBack mCallBack;
	private ProviderSettings providerSettings;
	public static class Builder {
		private String path;

		private GameView gameView;
		private DisplayMetrics metrics;
		private GameComponentCallBack gameCallback; 
		private int sizeView;

		public Builder() {

		}

		/**
		 * Registers three sounds under ids 1, 2 and 3, which are the ids that playSound passes on.
		 */
		private SoundManager getSoundManager(Context context) {
			SoundManager soundManager = new SoundManager();
			soundManager.initialize(context);
			soundManager.loadSound(1, R.raw.sound_5);
			soundManager.loadSound(2, R.raw.sound_4);
			soundManager.loadSound(3, R.raw.win);
			return soundManager;
		}

		/**
		 * gameView must be set before build, because its context is read here for the sounds and
		 * for the settings. Metrics, path or callback that were never set stay null, and an unset
		 * sizeView stays 0.
		 */
		public ProviderGame build() {
			return new ProviderGame(gameView, getSoundManager(gameView.getContext()),metrics, sizeView, path, gameCallback);
		}

		public Builder setPath(String path) {
			this.path = path;
			return this;
		}

		public Builder setSizeView(int sizeView) {
			this.sizeView = sizeView;
			return this;
		}

		public Builder setGameView(GameView gameView) {
			this.gameView = gameView;
			return this;
		}

		public Builder setGameCallback(GameComponentCallBack gameCallBack)
		{
			this.gameCallback = gameCallBack;
			return this;
		}
		public Builder setMetrics(DisplayMetrics metrics) {
			this.metrics = metrics;
			return this;
		}

	}

	/**
	 * Restores saved progress in a fixed order. The settings object comes first because every
	 * later step reads from it, and setPuzzleName needs mPath to be set already. mComplexity is
	 * not loaded here and stays 0 until onStart or clickNextButton computes it. Setting
	 * needNewPartition makes the first complexity calculation regenerate the arrangement, because
	 * any computed complexity differs from that 0.
	 */
	private ProviderGame(GameView gameView, SoundManager soundManager, DisplayMetrics metrics, int sizeView, String path, GameComponentCallBack callback) {
		mGameView = gameView;
		mSoundManager = soundManager;
		mMetrics = metrics;
		hwGameView = sizeView;
		mPath = path;
		mCallBack = callback;

		providerSettings =ProviderSettings.from(getContext());

		mNumOfLevel = providerSettings.getNumOfLevel();
		mAllLevelCompleted = providerSettings.getAllLevelCompleted();

		setMaxLevel(providerSettings.getMaxLevel());
		setCurrentActivity(providerSettings.getCurrentActivity());
		setLevels(providerSettings.getLevels());
		setComplex(providerSettings.getComlex());
		setAllLevelCompleted( providerSettings.getAllLevelCompleted());
		setAutoComplexity( providerSettings.getAutoComplexity());
		setPuzzleName();
		setStateButton(STATE_GAME.PREVIEW);

		providerSettings.setNeedNewPartition( true);
	}

	/**
	 * Expects at least five entries. params[4] == 1 turns auto complexity on, and params[0] is
	 * compared with the current complexity, so a changed value flags a new partition for the next
	 * getCurrentComplexity call.
	 */
	public void updateParams(int [] params) {
		setAutoComplexity(params[4] == 1);
		if(params[0] != getComplexity()) {
			providerSettings.setNeedNewPartition(true);
		} else {
			providerSettings.setNeedNewPartition(false);
		}
	}

	public void playSound(int id) {
		mSoundManager.playSound(id);
	}

	/**
	 * Records the current level as passed at the current complexity. With levels "3;5;" and
	 * complex "4;6;", passing level 5 at complexity 8 makes checkPassedLevel return 6, and
	 * searchIndexPassedLevel rewrites complex to "4;8;". Passing level 7 at complexity 8 instead
	 * appends, giving "3;5;7;" and "4;6;8;". Both strings are then saved.
	 */
	public void passedLevel() {
		if ((getLevels().equals("null;")) && (getComplex().equals("null;"))) {
			setLevels(getNumOfLevel() + ";");
			setComplex(getComplexity() + ";");
		} else {
			int t = checkPassedLevel(getNumOfLevel());
			Log.v(TAG, "\nt=" + t);
			if (t == -1) {
				setLevels(getLevels() + getNumOfLevel() + ";");
				setComplex(getComplex() + getComplexity() + ";");
			} else {
				// Relies on the split arrays that checkPassedLevel has just filled.
				searchIndexPassedLevel(getNumOfLevel());
			}
		}
		providerSettings.setLevels(getLevels());
		providerSettings.setComplex(getComplex());
	}

	/**
	 * Returns the stored complexity for level id, or -1 if the level is not listed. Entries that
	 * do not parse as numbers are skipped, and if the level appears more than once the last match
	 * wins. As a side effect it refreshes valuesLevels and valuesComplex.
	 */
	private int checkPassedLevel(int id) {
		int t=-1;
		setValuesLevels( getLevels().split(";"));
		setValuesComplex( getComplex().split(";"));
		if (!getValuesLevels()[0].equals("null")) {
			for (int i = 0; i < getValuesLevels().length; i++) {
				   int possible = -1;
					try {
					possible = Integer.parseInt(getValuesLevels()[i]);
					System.out.println(possible);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				if ((possible != -1) && (id == possible)) {
					t = Integer.parseInt(getValuesComplex()[i]);
				}
			}
		}
		return t;
	}

	/**
	 * Only raises a value and never lowers one. The first matching entry is replaced when the
	 * current complexity is higher, and mComplex is then rebuilt from the array with a ';' after
	 * each entry.
	 */
	private void searchIndexPassedLevel(int numLevel) {
		for (int i = 0; i < getValuesLevels().length; i++) {
			if ((numLevel == Integer.parseInt(getValuesLevels()[i]))
					&& (Integer.parseInt(getValuesComplex()[i]) < getComplexity())) {
				getValuesComplex()[i] = String.valueOf(getComplexity());
				setComplex(getValuesComplex()[0] + ";");
				for (int j = 1; j < getValuesComplex().length; j++) {
					setComplex( getComplex()+getValuesComplex()[j] + ";");

				}
				break;
			}
		}
	}
	/**
	 * Lists the asset folder on first use if mPuzzleName is still null.
	 */
	public ArrayList getPuzzleName() {
		if(mPuzzleName==null){
			setPuzzleName();
		}
		return mPuzzleName;
	}
	public String getComplex() {
		return mComplex;
	}

	public int getCurrentActivity() {
		return mCurrentActivity;
	}

	private Context getContext() {
		return getGameView().getContext();
	}
	public int getComplexity() {
		return mComplexity;
	}

	public int getMaxLevel() {
		return mMaxLevel;
	}
	public GameView getGameView() {
		return mGameView;
	}
	private String[] getValuesComplex() {
		return valuesComplex;
	}
	private boolean getAllLevelCompleted() {
		return mAllLevelCompleted;
	}
	private int[] getPuzzlePieces() {
		return mPuzzlePieces;
	}
	public STATE_GAME getStateButton() {
		return mStateButton;
	}
	private int getPuzzleSize() {
		return mPuzzleSize;
	}

	public String getLevels() {
		return mLevels;
	}
	private String[] getValuesLevels() {
		return valuesLevels;
	}
	public int getNumOfLevel() {
		return mNumOfLevel;
	}
	private boolean getAutoComplexity() {
		return mAutoComplexity;
	}
	private DisplayMetrics getMetrics() {
		return mMetrics;
	}

	private void setNumOfLevel(int lev) {
		mNumOfLevel = lev;
	}

	private void setMaxLevel(int max) {
		mMaxLevel = max;
	}

	private void setLevels(String lev) {
		mLevels = lev;
	}

	private void setValuesLevels(String[] value) {
		valuesLevels = value;
	}

	private void setComplex(String comp) {
		mComplex = comp;
	}

	private void setAllLevelCompleted(boolean completed) {
		mAllLevelCompleted = completed;
	}

	private void setAutoComplexity(boolean autoComplexity) {
		mAutoComplexity = autoComplexity;
	}

	private void setPuzzlePieces(int[] mPuzzlePieces) {
		this.mPuzzlePieces = mPuzzlePieces;
	}
	public void setStateButton(STATE_GAME state) {
		mStateButton = state;
	}

	private void setCurrentActivity(int currentActivity) {
		mCurrentActivity = currentActivity;
	}

	private void setComplexity(int complexity) {
		mComplexity = complexity;
	}

	private void setPuzzleSize(int puzzleSize) {
		mPuzzleSize = puzzleSize;
	}

	private void setValuesComplex(String[] complex) {
		valuesComplex =	complex;
	}

	/**
	 * Advances to the next level and wraps around. With 10 images, level 4 becomes 5 and level 10
	 * becomes 1. Leaving the last level also marks all levels completed and sets the max level to
	 * 10. With no images the level becomes 0.
	 */
	public void clickNextButton() {
		if (getPuzzleName() != null && getPuzzleName().size() > 0){
			if (getNumOfLevel() == getIntegratedLevels()) {
				setMaxLevel(getIntegratedLevels());
				setAllLevelCompleted(true);
				providerSettings.setAllLevelCompleted( true);
			}
			setNumOfLevel( getNumOfLevel() % getIntegratedLevels() + 1);
			if (getMaxLevel() < getNumOfLevel()) {
				setMaxLevel(getNumOfLevel());
			}
			providerSettings.setMaxLevel(getMaxLevel());
		}else {
			setNumOfLevel(0);
		}
		// This runs before the view check, and getCurrentComplexity may itself replace and save
		// the arrangement.
		setComplexity(getCurrentComplexity(getNumOfLevel()));

		if(getGameView() == null)
			return;
		// A fresh shuffle is drawn here even if getCurrentComplexity already drew one. The level
		// is saved only once pieces exist.
		setPuzzlePieces(getGameView().stateRamdom(getComplexity()));
		if (getPuzzlePieces() == null)
			return;
		setPuzzleSize( getPuzzlePieces().length);
		getGameView().setPuzzlePieces(getPuzzlePieces());

		savePuzzlePartition(getPuzzlePieces());

		providerSettings.setNumOfLevel( getNumOfLevel());
	}

	/**
	 * Sets currentActivity to 1 and saves the level and the arrangement the view holds now, so
	 * that onStart can restore them.
	 */
	public void onPause() {
		providerSettings.setCurrentActivity( 1);
		if(getGameView() != null){
			providerSettings.setNumOfLevel( getNumOfLevel());
			setPuzzlePieces(getGameView().getPuzzlePieces());
			if (getPuzzlePieces() != null) {
				setPuzzleSize( getPuzzlePieces().length);
				savePuzzlePartition(getPuzzlePieces());
			}
		}
	}

	/**
	 * Writes the keys "piece0" to "pieceN-1". The loop bound is mPuzzleSize, so callers set it to
	 * the array length first, as each caller here does.
	 */
	private void savePuzzlePartition(int[] piecesArray) {

		for (int i = 0; i < getPuzzleSize(); i++) {
				providerSettings.setPiece("piece" + i, piecesArray[i]);
		}
		providerSettings.setPuzzleSize(piecesArray.length);
	}

	/**
	 * Complexity is computed first, so any arrangement that getCurrentComplexity regenerates is
	 * already saved before the saved pieces are read back. A piece whose key is missing defaults
	 * to its own index i. Drag mode is on when the move setting is 1.
	 */
	public void onStart() {
			getGameView().setPreview( false);
			setComplexity( getCurrentComplexity( getNumOfLevel()));
			getGameView().setDragOnClick( providerSettings.getMove() == 1);
			int levelNum = getNumOfLevel();
			setPuzzleSize( providerSettings.getPuzzleSize());

			if ((getPuzzleSize() != -1) && (getNumOfLevel() == levelNum)) {
				setPuzzlePieces( new int[getPuzzleSize()]);
				for (int i = 0; i < getPuzzleSize(); i++) {
					getPuzzlePieces()[i] = providerSettings.getPiece("piece" + i, i);
				}
			} else {
				setNumOfLevel(levelNum);
				setComplexity(getCurrentComplexity( getNumOfLevel()));
				setPuzzlePieces(getGameView().stateRamdom( getComplexity()));
				if (getPuzzlePieces() != null){
					setPuzzleSize( getPuzzlePieces().length);
					savePuzzlePartition( getPuzzlePieces());
				}
			}
		getGameView().setPuzzlePieces(getPuzzlePieces());
	}

	/**
	 * Level n uses the n-th asset name, so level 3 opens mPath + "/" + the third entry. Returns
	 * false when no bitmap was produced (no images, a level beyond the list, or a read error) or
	 * when the view or metrics are missing. Otherwise the view starts the level with the callback,
	 * the image, the complexity and the screen width in pixels.
	 */
	public boolean startNewLevel() {
		InputStream input = null;
		Bitmap original = null;
		try {
			if (getPuzzleName() != null && getPuzzleName().size()>0 && getPuzzleName().size()>=getNumOfLevel()) {
				input = getContext().getAssets().open(mPath+"/" + getPuzzleName().get(getNumOfLevel() - 1));
				if (input != null) {
					original = BitmapFactory.decodeStream(input, null, null);
					original = resizePicturePuzzle(original);
					input.close();
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "IOException = " + e.getMessage());
		}
		if(original == null || getGameView() == null || getMetrics() == null)
			return false;
		getGameView().startNewLevel(mCallBack, original, getComplexity(), getMetrics().widthPixels);
		return true;
	}

	/**
	 * Scales the image to a hwGameView square with filtering and ignores its aspect ratio. A size
	 * of exactly 480 keeps the decoded image as it is.
	 */
	private Bitmap resizePicturePuzzle(Bitmap original) {
		if (hwGameView != 480) {
			return Bitmap.createScaledBitmap(original, hwGameView, hwGameView,
					true);
		} else {
			return original;
		}
	}

	/**
	 * With auto complexity, the value grows with the level's position among N images: up to 10% of
	 * N gives 3, up to 40% gives 4, up to 70% gives 5, and above that 6. With N = 20, levels 2, 5,
	 * 10 and 19 give 3, 4, 5 and 6. Level N itself keeps the default 6, and once all levels are
	 * completed the value is 8. Without auto complexity, the saved complexity setting is used,
	 * which defaults to 3.
	 */
	private int getCurrentComplexity(int levelNum) {
		int complexity = 6;
		if (getAutoComplexity()) {
			providerSettings.setAllLevelCompleted(getAllLevelCompleted());
			
			if(getAllLevelCompleted()) {
				complexity = 8;
			} else {
				if ((getPuzzleName() != null) && (levelNum < getIntegratedLevels())) {
						if (levelNum > (getIntegratedLevels() * 0.1) && levelNum <= (getIntegratedLevels() * 0.4)) {
							complexity = 4;
						} else if (levelNum > (getIntegratedLevels() * 0.4) && levelNum <= (getIntegratedLevels() * 0.7)) {
							complexity = 5;
						} else if (levelNum > (getIntegratedLevels() * 0.7)) {
							complexity = 6;
						} else {
							complexity = 3;
						}
				}
			}
			
		} else {
			complexity = providerSettings.getComplexity();
		}
		// Regenerates the arrangement when a new partition is flagged and the complexity changed,
		// or when the saved piece count does not match. Complexity 4 needs 16 pieces, so a saved
		// count of 9 forces a new shuffle.
		boolean needNewPartition = providerSettings.getNeedNewPartition();
		int size = providerSettings.getPuzzleSize();
		if ((needNewPartition && complexity != getComplexity())
				|| size != (complexity * complexity)){

			setPuzzlePieces( getGameView().stateRamdom(complexity));
			setPuzzleSize( getPuzzlePieces().length);
			getGameView().setPuzzlePieces( getPuzzlePieces());
			savePuzzlePartition( getPuzzlePieces());
		}

		return complexity;
	}

	/**
	 * The number of levels is the number of asset names under mPath.
	 */
	public int getIntegratedLevels() {
		return getPuzzleName().size();
	}

	/**
	 * On a listing error the list stays empty, which makes clickNextButton set the level to 0 and
	 * startNewLevel return false.
	 */
	private void setPuzzleName() {
		try {
			mPuzzleName = new ArrayList<String>(Arrays.asList(getContext().getAssets().list(mPath)));
		} catch (IOException e) {
			Log.e(TAG, "IOException = " + e.getMessage());
			mPuzzleName = new ArrayList<String>();
		}
		
	}
}
