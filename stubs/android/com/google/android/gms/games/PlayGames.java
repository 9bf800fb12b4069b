// Stand-in for Play Games Services v2 (com.google.android.gms:play-games-v2): PlayGames entry point.
// Called members only. No player is signed in unless a test sets one with setSignedInPlayer.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {

    static volatile String sPlayerId;

    private PlayGames() {
    }

    /** Test hook: the player signed in to Play Games on this device (null = nobody). */
    public static void setSignedInPlayer(String playerId) {
        sPlayerId = playerId;
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }
}
