/*
 * Stand-in for Google Play Games (no registry serves it; its leaderboards are a service that is
 * not rebuilt): submitted scores are kept in memory, each leaderboard's best, and the leaderboard
 * intent names the leaderboard and carries that best score.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class Games {
    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "Games.SCOPE_GAMES";

    public static final class Leaderboards {
        private static final Map<String, Long> best = new HashMap<>();

        public static synchronized Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            Intent intent = new Intent("com.google.android.gms.games.VIEW_LEADERBOARD");
            intent.putExtra("leaderboard_id", leaderboardId);
            if (best.containsKey(leaderboardId))
                intent.putExtra("best_score", best.get(leaderboardId).longValue());
            return intent;
        }

        public static synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Long previous = best.get(leaderboardId);
            if (previous == null || score > previous)
                best.put(leaderboardId, score);
        }
    }
}
