/* Stand-in for the game-center SDK (a service not rebuilt here): just what this app calls. */
package com.nearme.game.sdk.callback;

public interface GameExitCallback {
    void exitGame();
}
