/*
 * Hosts a game view and a settings view on one screen and connects both to a ProviderGame built
 * once in onCreate. Each resume pushes the settings view's current parameters into the game,
 * starts it and begins a level. Each pause pauses the game before the settings view. The game
 * reports back through the GameComponentCallBack methods here, which forward to the same
 * ProviderGame.
 */
package com.gallavik.lib.puzzle;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.gallavik.lib.puzzle.game.GameComponentCallBack;
import com.gallavik.lib.puzzle.game.GameView;
import com.gallavik.lib.puzzle.view.SettingsView;

/**
 * The app's part: a screen with the game and the settings list, as the README shows it.
 */
public class ExampleActivity extends Activity implements GameComponentCallBack {
    ProviderGame mProviderGame;
    GameView mGameView;
    SettingsView mSettingsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_example);
        mGameView = (GameView) findViewById(R.id.game_view);
        mSettingsView = (SettingsView) findViewById(R.id.settings_view);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The board side is the full screen width in pixels, and this activity is passed as the
        // callback, so the game's events return to the methods below.
        mProviderGame = new ProviderGame.Builder()
                .setGameView(mGameView)
                .setPath("puzzles")
                .setSizeView(metrics.widthPixels)
                .setMetrics(metrics)
                .setGameCallback(this)
                .build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Parameters are read on every resume, not only in onCreate, so a choice made in the
        // settings list reaches the game once the screen returns; updateParams runs before onStart
        // and startNewLevel.
        mProviderGame.updateParams(mSettingsView.getParams());
        mProviderGame.onStart();
        mProviderGame.startNewLevel();
    }

    @Override
    protected void onPause() {
        mProviderGame.onPause();
        mSettingsView.onPause();
        super.onPause();
    }

    @Override
    protected void onUserLeaveHint() {
        mSettingsView.onUserLeaveHint();
        super.onUserLeaveHint();
    }

    @Override
    public void clickNextButton() {
        mProviderGame.clickNextButton();
        // clickNextButton alone does not begin play; a new level is started right after it.
        mProviderGame.startNewLevel();
    }

    @Override
    public void changeButtonToNext() {
        mProviderGame.setStateButton(ProviderGame.STATE_GAME.NEXT);
    }

    @Override
    public void playSound(int resourceId) {
        // A sound plays only when the saved setting is exactly 1; any other value stays silent.
        if (ProviderSettings.from(this).getSound() == 1) {
            mProviderGame.playSound(resourceId);
        }
    }

    @Override
    public void passedLevel() {
        mProviderGame.passedLevel();
    }
}
