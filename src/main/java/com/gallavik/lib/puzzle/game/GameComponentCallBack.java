/*
 * Declares the callbacks a game component uses to reach its host.
 */
package com.gallavik.lib.puzzle.game;

public interface GameComponentCallBack {
    void clickNextButton();
    void changeButtonToNext();
    void playSound(int resourceId);
    void passedLevel();
}
