/*
 * Saves the puzzle game's progress and options as separate keys in the context's default
 * SharedPreferences, with one typed setter and getter per key. Nothing is cached: each call
 * fetches the preferences again. Writes go through apply, which updates the in-memory values at
 * once and writes to disk in the background. Each getter supplies its own default when its key is
 * absent.
 */
package com.gallavik.lib.puzzle;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ProviderSettings {
	
	private Context mContext;
	
	/**
	 * This is the only way to get an instance, and the given context is used for every read and
	 * write.
	 */
	public static ProviderSettings from(Context context) {
		ProviderSettings providerSettings = new ProviderSettings();
		providerSettings.mContext = context;
		return providerSettings;
	}
	
	/**
	 * Each put opens its own editor, so several puts become separate apply calls rather than one
	 * batch.
	 */
	private void putString(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(key, value).apply();
	}
	private void putLong(String key, long value) {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putLong(key, value).apply();
	}
	private void putInt(String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt(key, value).apply();
	}
	
	private void putBoolean(String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(key, value).apply();
	}
	
	private String readString(String key, String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getString(key, defValue);
	}
	
	private int readInt(String key, int defValue) {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(key, defValue);
	}
	
	private boolean readBoolean(String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(key, defValue);
	}
	private long readLong(String key, long defValue) {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getLong(key, defValue);
	}
	
	/**
	 * Listeners are notified of changes to any key in the default preferences, not only the keys
	 * this class writes.
	 */
	public void register(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		PreferenceManager.getDefaultSharedPreferences(mContext).registerOnSharedPreferenceChangeListener(listener);
	}
	public void unregister(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		PreferenceManager.getDefaultSharedPreferences(mContext).unregisterOnSharedPreferenceChangeListener(listener);
	}
	
	/**
	 * The caller chooses the key, e.g. "piece0". A null value fails when it is unboxed for putInt.
	 */
	public void setPiece(String name, Integer value) {
		putInt(name, value);
	}
	
	public int getPiece(String name, int def) {
		return readInt(name, def);
	}

	public void setNumOfLevel(int levelNumber) {
		putInt("mNumOfLevel",levelNumber);
		
	}
	/**
	 * Level numbers start at 1, so a fresh install begins at the first level.
	 */
	public int getNumOfLevel() {
		return readInt("mNumOfLevel", 1);
	}

	public void setGalleryPosLevel(int positionLevel) {
		putInt("GalleryPosLevel", positionLevel);

	}
	public int getGalleryPosLevel() {
		// Returns -1 when nothing has been saved.
		return readInt("GalleryPosLevel", -1);
	}

	public void setSound(int sound) {
		putInt("mSound", sound);
		
	}
	public int getSound() {
		return readInt("mSound", 1);
	}
	public void setGalleryNumLevel(int galleryNumLevel) {
		putInt("GalleryNumLevel", galleryNumLevel);
		
	}
	public int getGalleryNumLevel() {
		return readInt("GalleryNumLevel", -1);
	}

	public void setMove(int move) {
		putInt("mMove", move);
		
	}
	public int getMove() {
		return readInt("mMove", 0);
	}

	public void setRotation(int rotation) {
		putInt("mRotation", rotation);
		
	}
	public int getRotation() {
		return readInt("mRotation", 0);
	}

	public int getCurrentActivity() {
		return readInt("mCurrentActivity", 1);
	}
	
	public int getDownload() {
		return readInt("mDownload", 1);
	}
	public void setDownload(int download) {
		putInt("mDownload", download);
	}
	public void setCurrentActivity(int currentActivity) {
		putInt("mCurrentActivity", currentActivity);
	}

	public int getMaxLevel() {
		return readInt("mMaxLevel", 1);
	}
	public void setMaxLevel(int maxLevel) {
		putInt("mMaxLevel", maxLevel);
	}

	public String getLevels() {
		// The "null;" default is a marker that ProviderGame.passedLevel checks before starting a
		// new list. getComlex uses the same default for the key "mComplex".
		return readString("mLevels", "null;");
	}
	public void setLevels(String levels) {
		putString("mLevels", levels);
	}

	public String getComlex() {
		return readString("mComplex", "null;");
	}

	public void setComplex(String complex) {
		putString("mComplex", complex);
	}
	
	public void setPuzzleSize(int puzzleSize) {
		putInt("mPuzzleSize", puzzleSize);
	}
	public int getPuzzleSize() {
		// The default 9 equals the square of the default complexity 3.
		return readInt("mPuzzleSize", 9);
	}
	public void setAllLevelCompleted(boolean completed) {
		putBoolean("mAllLevelCompleted", completed);
		
	}
	public boolean getAllLevelCompleted() {
		return readBoolean("mAllLevelCompleted", false);
	}
	public void setAutoComplexity(boolean autoComplexity) {
		putBoolean("mAutoComplexity", autoComplexity);
	}
	public boolean getAutoComplexity() {
		// Auto complexity is on unless it has been turned off.
		return readBoolean("mAutoComplexity", true);
	}
	public void setNeedNewPartition(boolean newPartition) {
		putBoolean("needNewPartition", newPartition);
	}
	public boolean getNeedNewPartition() {
		// Unlike the other keys, "needNewPartition" has no 'm' prefix. Renaming any key loses the
		// values already saved under the old name.
		return readBoolean("needNewPartition", false);
	}
	public void setComplexity(int complexity) {
		putInt("mComplexity", complexity);
		
	}
	public int getComplexity() {
		return readInt("mComplexity", 3);
	}

	

	
}
