// Stand-in for Play Games Services v2 GamesSignInClient: answers with the player set by
// PlayGames.setSignedInPlayer, through the real Task API of play-services-tasks.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {

    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.sPlayerId != null));
    }

    /** The interactive sign-in: signs in only when a player is on the device. */
    public Task<AuthenticationResult> signIn() {
        return isAuthenticated();
    }

    /** The auth code a server exchanges; here the signed-in player's id. */
    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        String player = PlayGames.sPlayerId;
        return player != null ? Tasks.forResult(player)
                : Tasks.forException(new IllegalStateException("no player signed in to Play Games"));
    }
}
