/*
 * Wraps Google Play Games services sign-in, leaderboards, achievements, friends and one saved game
 * for the engine, and reports results to native code through static native callbacks. The
 * constructor builds a sign-in client and calls login(). login() tries the cached account, then a
 * silent sign-in, then the interactive sign-in activity, whose result returns through
 * onActivityResult(). onConnected() stores the account and creates the service clients that the
 * score, achievement and friend methods use after checking loggedIn, and onDisconnected() clears
 * most of them. Key/value pairs live in local shared preferences, and cloudSync() merges them into
 * a single saved game.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.FriendsResolutionRequiredException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Holds one sign-in session at a time; the flags below are written by login(), onConnected(),
 * onDisconnected() and the sign-in error dialog, and read by every public entry point.
 */
public class GoogleGame {

    private final String TAG = "[DEBUG][GGS]";
    //Activity request codes: they must stay distinct, since onActivityResult() dispatches on them
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_UNUSED = 5001;
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_LEADERBOARD_UI = 9004;
    private static final int RC_SAVED_GAMES = 9009;
    private static final int REQ_ONE_TAP = 12345;
    /**
     * A RESULT_OK returned under this code makes onActivityResult() run requestGCFriends() again,
     * now that sharing consent has been given.
     */
    private static final int SHOW_SHARING_FRIENDS_CONSENT = 3001;
    /**
     * Caps the chain of conflict resolutions in syncSnapshot(); once a chain reaches it, that sync
     * stops without writing anything.
     */
    private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 10;

    //App objects
    Activity mActivity;
    private AchievementsClient mAchievementsClient;
    private LeaderboardsClient mLeaderboardsClient;
    private PlayersClient mPlayersClient;
    private EventsClient mEventsClient;
    /**
     * A new full-size layout is added to the activity on each connect that asks for popups, and
     * the games client uses it as the host for its popups.
     */
    private LinearLayout mPopupView;
    private GoogleSignInAccount signedInAccount;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Stays empty until getCurrentPlayer() succeeds; startDownloadBuddyScores() compares score
     * holders against it, so boards loaded before then never mark an entry as isMe.
     */
    private String mPlayerId = "";

    //Id`s info
    EngineActivity.IdPair[] mLeaderboardIds;
    /**
     * These tables map the game's names (gameId) to service ids (apiId); if either is null, its
     * lookup simply returns an empty string.
     */
    EngineActivity.IdPair[] mAchievementIds;

    //Managing variables
    protected boolean initialized = false;
    protected boolean loggedIn = false;
    protected boolean loginInProgress = false;
    /**
     * Counts login() calls that got past the initialized/loggedIn check and is never reset here;
     * onResume() stops retrying once it reaches 4, and the error dialog stops retrying once it
     * reaches 3.
     */
    protected int loginTries = 0;
    /**
     * Counts requestGCFriends() runs; the consent screen is only launched while this is below 4.
     */
    protected int requestFriendsAttempts = 0;


    //Google Game Services variables
    protected class LeaderBoardScores {
        /**
         * The name is the game's leaderboard name, not the service id, and getFriendScores() looks
         * boards up by it.
         */
        public String name = "";
        public Vector<FriendScore> scores = null;
    }

    /**
     * Entry of a cached friend board; score is the raw score narrowed to int, and isMe is true
     * when the holder's id equals mPlayerId.
     */
    protected class FriendScore {
        public FriendScore() {
            this.id = "";
            this.name = "";
            this.score = 0;
            this.isMe = false;
        }

        public FriendScore(String id, String name, int score, boolean isMe) {
            this.id = id;
            this.name = name;
            this.score = score;
            this.isMe = isMe;
        }

        public String id;
        public String name;
        public int score;
        public boolean isMe;
    }

    /**
     * Holds at most one board per name, because startDownloadBuddyScores() removes older entries
     * with that name before adding the new one.
     */
    protected Vector<LeaderBoardScores> mFriendScores = new Vector<LeaderBoardScores>();

    //Constructor
    public GoogleGame(Activity activity, EngineActivity.IdPair[] leaderboardIds, EngineActivity.IdPair[] achievementIds) {
        // Any exception here leaves initialized false, and login() and onResume() then do nothing
        // for the life of this object.
        try {
            Log.d(TAG, "Start");
            mActivity = activity;

            mLeaderboardIds = leaderboardIds;
            mAchievementIds = achievementIds;
            // Field initializers run before the constructor body, so this replaces the plain games
            // options with ones that also request email; login() checks the cached account's
            // permissions against these scopes.
            signInOptions =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                            .requestEmail()
                            .build();

            mGoogleSignInClient = GoogleSignIn.getClient(mActivity,
                    signInOptions);
            // Must be set before login() is called, because login() returns at once while it is
            // false.
            initialized = true;
            login();
        } catch (Exception exception) {
            Log.w(TAG, "error:" + exception);
        }
    }

    public void onResume() {
        // Retries sign-in when the activity comes back, unless a login is still pending. After
        // four counted attempts (loginTries 1 through 4) the call is skipped for good.
        if (!initialized || loginInProgress || loginTries >= 4)
            return;
        login();
    }

    public void onPause() {
    }

    /**
     * Drops the references to the clients and the account; the loggedIn and loginInProgress flags
     * keep their values.
     */
    public void onDestroy() {
        if (mAchievementsClient != null) {
            mAchievementsClient = null;
        }
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient = null;
        }
        if (mLeaderboardsClient != null) {
            mLeaderboardsClient = null;
        }
        if (mEventsClient != null) {
            mEventsClient = null;
        }
        if (mPlayersClient != null) {
            mPlayersClient = null;
        }
        if (signedInAccount != null) {
            signedInAccount = null;
        }
    }

    public void onStart(Activity activity) {
    }

    public void onExit() {
    }

    public void onStop() {
    }

    /**
     * Only clears the flag; the clients and account references are kept.
     */
    public void onSignInFailed() {
        loggedIn = false;
    }

    //Login
    private boolean showOneTapUI = true;
    private GoogleSignInOptions signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;

    /**
     * Does nothing unless the object is initialized and not logged in. Each pass that gets through
     * counts one try, and ends either in onConnected() or in the sign-in activity.
     */
    public void login() {
        Log.d(TAG, "Called login");
        try {
            if (initialized && !loggedIn) {

                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
                // Set before the asynchronous call so that onResume() does not start a second
                // login while this one is pending; onConnected() or the error dialog's button
                // clears it.
                loginInProgress = true;
                loginTries++;
                // A cached account without the required scopes counts as signed out.
                // onDisconnected() clears the old clients first, so nothing uses a stale account
                // while the silent sign-in runs.
                if (account == null || !GoogleSignIn.hasPermissions(account, signInOptions.getScopeArray())) {
                    onDisconnected();
                    Log.d(TAG, "Not logged in. Try to silentSignIn");
                    mGoogleSignInClient.silentSignIn().addOnCompleteListener(mActivity,
                            new OnCompleteListener<GoogleSignInAccount>() {
                                @Override
                                public void onComplete(Task<GoogleSignInAccount> task) {
                                    if (task.isSuccessful()) {
                                        Log.d(TAG, "silentSignIn successfull");
                                        // The signed in account is stored in the task's result.
                                        onConnected(task.getResult(), true);
                                    } else {
                                        Log.d(TAG, "silentSignIn failed. Show Sign-in UI");
                                        // The result comes back through onActivityResult() with
                                        // RC_SIGN_IN. loginInProgress stays true until then.
                                        EngineActivity.getInstance().startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
                                    }
                                }
                            });
                } else {
                    Log.d(TAG, "Already logged in");
                    // With a usable cached account the clients are created right away, but the
                    // current player still loads asynchronously.
                    onConnected(account, true);
                }
            }
        } catch (Exception exception) {
            Log.w(TAG, "error:" + exception);
        }
    }

    /**
     * The hosting activity has to forward its results here. Only the sign-in and friends-consent
     * codes are acted on; results from the leaderboard and achievement screens are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            Log.d(TAG, "onActivityResult called");
            try {
                // Returns a task whose result, or ApiException, handleSignInResult() reads.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            } catch (Exception ex) {
                Log.w(TAG, ex.toString());
                onDisconnected();
            }
        } else if (requestCode == SHOW_SHARING_FRIENDS_CONSENT) {
            if (resultCode == Activity.RESULT_OK) {
                // Handle successful access.
                requestGCFriends();
            }
        }
    }

    /**
     * On success it connects. On failure it shows the message for the status code in a dialog;
     * pressing Ok clears loginInProgress and calls login() again while loginTries is below 3. For
     * example, a cancellation (12501) on the first try retries, while the same failure on the
     * third try only closes the dialog.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            Log.d(TAG, "Success login");
            // Signed in successfully.
            onConnected(account, true);

        } catch (ApiException e) {

            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            Log.d(TAG, "Login failed");
            String errorString = "";
            switch (e.getStatusCode()) {
                case CommonStatusCodes.INVALID_ACCOUNT:
                    errorString = "The client attempted to connect to the service with an " +
                            "invalid account name specified.";
                    break;

                case CommonStatusCodes.NETWORK_ERROR:
                    errorString = "A network error occurred.";
                    break;

                case CommonStatusCodes.INTERNAL_ERROR:
                    errorString = "An internal error occurred.";
                    break;

                // Codes that have no named constant here are matched as raw numbers; their meaning
                // comes from the messages assigned to them.
                case 12500:
                    errorString = "The sign in attempt didn't succeed with the current account.";
                    break;

                case 12501:
                    errorString = "The sign in was cancelled by the user.";
                    break;

                case 12502:
                    errorString = "A sign in process is currently in progress and the current one " +
                            "cannot continue.";
                    break;
                default:
                    errorString = "Unknown error (" + e.getStatusCode() + ")";
                    break;


            }

            // The retry only happens on the button press, so loginInProgress stays true while the
            // dialog is open and onResume() does not start another login in the meantime.
            new AlertDialog.Builder(mActivity).setMessage(errorString)
                    .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            loginInProgress = false;
                            if (loginTries < 3) {
                                login();
                            }

                        }

                    }).show();

            onDisconnected();
        }
    }

    //Native functions
    public static native void loginDoneCallback(String id, String name);

    /**
     * Sent once per updateGCByLeaderboard() pass, by the top-scores load only, after all of its
     * entries have been reported.
     */
    public static native void updateGCScoresDoneCallback(String leaderboardName, boolean isFriend);

    /**
     * Used for friend scores; it carries no display name, unlike updateGCSScoresCallback().
     */
    public static native void updateGCFScoresCallback(String leaderboardId, String playerId, long score, long rank);

    public static native void updateGCSScoresCallback(String leaderboardId, String playerId, String pName, long score, long rank);

    public static native void requestGCFriendsDoneCallback();

    /**
     * Called once for each friend loaded by requestGCFriends(), before
     * requestGCFriendsDoneCallback().
     */
    public static native void addFriendCallback(String id, String name);

    public static native void CityLoaded();

    public static native void TamaLoaded();

    /**
     * Stores the account, marks the session logged in and creates the service clients
     * synchronously, so callers can use them as soon as this returns. mPlayerId and
     * loginDoneCallback() follow later, when getCurrentPlayer() succeeds. Every caller in this
     * class passes showPopup as true, so each connect adds another popup layout.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount, boolean showPopup) {
        signedInAccount = googleSignInAccount;
        loggedIn = true;

        if (showPopup) {
            mPopupView = new LinearLayout(mActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mActivity.addContentView(mPopupView, params);
            Games.getGamesClient(mActivity, signedInAccount).setViewForPopups(mPopupView);
        }

        mAchievementsClient = Games.getAchievementsClient(mActivity, signedInAccount);
        mLeaderboardsClient = Games.getLeaderboardsClient(mActivity, signedInAccount);
        mEventsClient = Games.getEventsClient(mActivity, signedInAccount);
        mPlayersClient = Games.getPlayersClient(mActivity, signedInAccount);
        mPlayersClient.getCurrentPlayer()
                .addOnSuccessListener(new OnSuccessListener<Player>() {
                    @Override
                    public void onSuccess(Player player) {
                        mPlayerId = player.getPlayerId();
                        loginDoneCallback(player.getPlayerId(), player.getDisplayName());
                    }
                });
        // Cleared before the player request completes; if that request fails, loggedIn stays true
        // and mPlayerId stays empty.
        loginInProgress = false;
    }

    /**
     * Clears the login flag and the achievement, leaderboard and player clients and the account;
     * mEventsClient and mPopupView are left as they are.
     */
    private void onDisconnected() {
        Log.d(TAG, "onDisconnected()");
        loggedIn = false;

        mAchievementsClient = null;
        mLeaderboardsClient = null;
        mPlayersClient = null;
        signedInAccount = null;
    }

    /**
     * Linear search that returns the first matching apiId. It returns an empty string when the
     * table is null or has no match, and callers take that as meaning the board is not configured.
     */
    private String getLeaderboardId(String leaderboardName) {
        if (mLeaderboardIds == null)
            return "";
        for (int i = 0; i < mLeaderboardIds.length; i++) {
            if (mLeaderboardIds[i].gameId.equals(leaderboardName)) {
                return mLeaderboardIds[i].apiId;
            }
        }
        return "";
    }

    /**
     * Same lookup as getLeaderboardId(), over the achievement table.
     */
    private String getAchievementId(String achievementName) {
        if (mAchievementIds == null)
            return "";
        for (int i = 0; i < mAchievementIds.length; i++) {
            if (mAchievementIds[i].gameId.equals(achievementName)) {
                return mAchievementIds[i].apiId;
            }
        }
        return "";
    }

    //Scoring
    public void reportScore(long score, String leaderboardName) {
        // Skipped without any notice while logged out; submitScore() is fire-and-forget, and its
        // result is not observed.
        if (!loggedIn || mLeaderboardsClient == null)
            return;
        String id = getLeaderboardId(leaderboardName);
        if (!id.isEmpty()) {
            Log.w(TAG, " report " + score + " score to " + id + " table");
            mLeaderboardsClient.submitScore(id, score);
        } else {
            Log.w(TAG, " no leaderboard id in map named:" + leaderboardName);
        }
    }

    public void showLeaderboard(final String leaderboardName) {
        // While logged out it posts login() to the engine's job handler and returns without
        // showing anything, so the caller has to ask again after sign-in.
        if (!loggedIn) {
            EngineActivity.getInstance().getJobHandler().post(new Runnable() {
                public void run() {
                    login();
                }
            });
            return;
        }

        String id = getLeaderboardId(leaderboardName);
        if (!id.isEmpty()) {
            // The screen is started with RC_LEADERBOARD_UI, and onActivityResult() ignores its
            // result.
            mLeaderboardsClient.getLeaderboardIntent(id)
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            EngineActivity.getInstance().startActivityForResult(intent, RC_LEADERBOARD_UI);
                        }
                    });
        } else {
            Log.w(TAG, " no leaderboard id in map named:" + leaderboardName);
        }

    }

    // Reports achievement progress
    public void reportAchievement(final String achievementName, final double percent) {
        // percent is treated as a step count from 0 to 100. At 100 or above, the achievement is
        // set to 100 steps and unlocked; below that, the integer part is sent as steps if it is
        // positive. For example, 42.9 sets 42 steps, 0.7 truncates to 0 and sends nothing, and 150
        // unlocks.
        Log.d(TAG, "report achievement:" + achievementName + " percent:" + percent);
        try {
            if (!loggedIn || mAchievementsClient == null)
                return;
            String id = getAchievementId(achievementName);
            if (!id.isEmpty()) {
                if (percent >= 100.0) {
                    if (!id.isEmpty()) {
                        mAchievementsClient.setSteps(id, 100);
                        mAchievementsClient.unlock(id);
                    }
                } else {
                    if ((int) percent > 0) {
                        mAchievementsClient.setSteps(id, (int) percent);
                    }
                }
            }
        } catch (Exception ex) {
            Log.w(TAG, ex.toString());
        }
    }

    // Shows the UI displaying the user's unlocked achievements
    public void showAchievements() {
        // Same login fallback as showLeaderboard(): while logged out it only posts login() and
        // returns.
        if (!loggedIn) {
            EngineActivity.getInstance().getJobHandler().post(new Runnable() {
                public void run() {
                    login();
                }
            });
            return;
        }

        mAchievementsClient.getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        EngineActivity.getInstance().startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                    }
                });
    }

    /**
     * Shows a three-item chooser: index 0 opens the list of all leaderboards, 1 opens the
     * achievements screen, and 2 (Back) closes the dialog.
     */
    public void showOverlay() {
        if (!loggedIn || mPlayersClient == null) {
            EngineActivity.getInstance().getJobHandler().post(new Runnable() {
                public void run() {
                    login();
                }
            });
            return;
        }
        //show overlay
        EngineActivity.getInstance().getJobHandler().post(new Runnable() {
            public void run() {
                ArrayList<String> elements = new ArrayList<String>();
                elements.add("Leaderboards");
                elements.add("Achievements");
                elements.add("Back");
                AlertDialog.Builder builder = new AlertDialog.Builder(EngineActivity.getInstance());
                builder.setTitle("Google Play Game")
                        .setItems(elements.toArray(new CharSequence[elements.size()]), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position
                                // of the selected item
                                switch (which) {
                                    case 0:
                                        mLeaderboardsClient.getAllLeaderboardsIntent()
                                                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                                    @Override
                                                    public void onSuccess(Intent intent) {
                                                        EngineActivity.getInstance().startActivityForResult(intent, RC_LEADERBOARD_UI);
                                                    }
                                                });
                                        break;
                                    case 1:
                                        mAchievementsClient.getAchievementsIntent()
                                                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                                    @Override
                                                    public void onSuccess(Intent intent) {
                                                        EngineActivity.getInstance().startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                                                    }
                                                });
                                        break;
                                    case 2:
                                        dialog.dismiss();
                                        break;
                                    default:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        });
                builder.create().show();
            }
        });
    }

    /**
     * Loads up to 25 friends per page, passes each one to addFriendCallback(), then calls
     * requestGCFriendsDoneCallback(). If sharing consent is required, it launches the consent
     * screen while requestFriendsAttempts is below 4, and a RESULT_OK from that screen runs this
     * method again through onActivityResult().
     */
    public void requestGCFriends() {
        Log.w(TAG, " requestGCFriends() is try to run");
        try {
            if (!loggedIn || mPlayersClient == null)
                return;
            Log.w(TAG, " requestGCFriends() is running");
            requestFriendsAttempts++;
            mPlayersClient.loadFriends(25, false).addOnSuccessListener(new OnSuccessListener<AnnotatedData<PlayerBuffer>>() {
                @Override
                public void onSuccess(AnnotatedData<PlayerBuffer> playerBufferAnnotatedData) {

                    PlayerBuffer players = playerBufferAnnotatedData.get();
                    for (int i = 0; i < players.getCount(); i++) {
                        Player player = players.get(i);
                        Log.w(TAG, "NEW friend, id: " + player.getPlayerId() + ", name: " + player.getDisplayName());
                        addFriendCallback(player.getPlayerId(), player.getDisplayName());
                    }
                    requestGCFriendsDoneCallback();

                    // Released only after the loop; Player objects taken from the buffer must not
                    // be used after this point.
                    players.release();
                }
            }).addOnFailureListener(exception -> {
                // Failures other than a missing consent are dropped without a callback.
                if (exception instanceof FriendsResolutionRequiredException) {
                    if (requestFriendsAttempts < 4) {
                        PendingIntent pendingIntent = ((FriendsResolutionRequiredException) exception).getResolution();
                        try {
                            EngineActivity.getInstance().startIntentSenderForResult(pendingIntent.getIntentSender(),
                                    SHOW_SHARING_FRIENDS_CONSENT,
                                    null, 0, 0, 0, null);
                        } catch (Exception ex) {
                            Log.w(TAG, ex.toString());
                        }
                    }
                }
            });
        } catch (Exception ex) {
            Log.w(TAG, ex.toString());
        }
    }

    /**
     * Starts two independent loads of one board with the same time span: a player-centred load
     * limited to one result, and the top 25. If friends is true, both use collection 3 and
     * updateGCFScoresCallback(); otherwise they use collection 0 and updateGCSScoresCallback()
     * with the display name. While logged out, it only posts login().
     */
    public void updateGCByLeaderboard(final String leaderboardName, final boolean friends) {
        if (!loggedIn) {
            EngineActivity.getInstance().getJobHandler().post(new Runnable() {
                public void run() {
                    login();
                }
            });
            return;
        }
        try {
            Log.w(TAG, "Get request on " + leaderboardName);
            String id = getLeaderboardId(leaderboardName);
            int timeSpan = 2;
            if (!id.isEmpty()) {
                // Because the result limit is 1, this buffer holds at most one entry. It finishes
                // independently of the top-scores load, so its callback may come before or after
                // the done callback.
                mLeaderboardsClient.loadPlayerCenteredScores(id, timeSpan, (friends) ? 3 : 0,1)
                        .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {
                                LeaderboardsClient.LeaderboardScores scores = leaderboardScoresAnnotatedData.get();
                                LeaderboardScoreBuffer buffer = scores.getScores();
                                for (int i = 0; i < buffer.getCount(); i++) {
                                    LeaderboardScore leaderboardScore = buffer.get(i);
                                    Log.w(TAG, "My score on " + leaderboardName + ": Rank: " + leaderboardScore.getDisplayRank() + ", score: " + leaderboardScore.getDisplayScore());
                                    if (friends)
                                        updateGCFScoresCallback(leaderboardName, leaderboardScore.getScoreHolder().getPlayerId(), leaderboardScore.getRawScore(), leaderboardScore.getRank());
                                    else
                                        updateGCSScoresCallback(leaderboardName, leaderboardScore.getScoreHolder().getPlayerId(), leaderboardScore.getScoreHolder().getDisplayName(), leaderboardScore.getRawScore(), leaderboardScore.getRank());

                                }
                                // Releases the score buffer only after every entry has been passed
                                // to native code.
                                scores.release();
                            }
                        })
                        .addOnFailureListener(e -> Log.w(TAG, "Error on " + leaderboardName + " when try to load Player score"));

                mLeaderboardsClient.loadTopScores(id, timeSpan, (!friends) ? 0 : 3, 25)
                        .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {
                                LeaderboardsClient.LeaderboardScores scores = leaderboardScoresAnnotatedData.get();
                                LeaderboardScoreBuffer buffer = scores.getScores();
                                for (int i = 0; i < buffer.getCount(); i++) {
                                    LeaderboardScore leaderboardScore = buffer.get(i);
                                    Log.w(TAG, (friends ? "Friend" : "Stranger") + " score on " + leaderboardName + ": Rank: " + leaderboardScore.getDisplayRank() + ", score: " + leaderboardScore.getDisplayScore());
                                    if (friends)
                                        updateGCFScoresCallback(leaderboardName, leaderboardScore.getScoreHolder().getPlayerId(), leaderboardScore.getRawScore(), leaderboardScore.getRank());
                                    else
                                        updateGCSScoresCallback(leaderboardName, leaderboardScore.getScoreHolder().getPlayerId(), leaderboardScore.getScoreHolder().getDisplayName(), leaderboardScore.getRawScore(), leaderboardScore.getRank());

                                }
                                scores.release();
                                // Called after the buffer is released, because it only passes the
                                // board name and the friends flag.
                                updateGCScoresDoneCallback(leaderboardName, friends);
                            }
                        })
                        .addOnFailureListener(e -> Log.w(TAG, "Error on " + leaderboardName + " when try to load Friends score"));
            } else {
                Log.w(TAG, " no leaderboard id in map named:" + leaderboardName);
            }
        } catch (Exception ex) {
            Log.w(TAG, ex.toString());
        }
    }

    /**
     * Loads the friends' scores of one board (the friends collection, as updateGCByLeaderboard()
     * asks for it) and replaces that board's entry in mFriendScores when they arrive.
     */
    public void startDownloadBuddyScores(String leaderboardName) {
        // While logged out nothing is loaded, and getFriendScores() keeps returning whatever was
        // cached before.
        if (!loggedIn || mLeaderboardsClient == null)
            return;
        mLeaderboardsClient.loadTopScores(getLeaderboardId(leaderboardName), 2, 3, 25)
                .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {
                        LeaderboardsClient.LeaderboardScores scores = leaderboardScoresAnnotatedData.get();
                        LeaderboardScoreBuffer buffer = scores.getScores();
                        LeaderBoardScores board = new LeaderBoardScores();
                        board.name = leaderboardName;
                        board.scores = new Vector<FriendScore>();
                        for (int i = 0; i < buffer.getCount(); i++) {
                            Player player = buffer.get(i).getScoreHolder();
                            // getRawScore() is narrowed to int, which keeps the low 32 bits, so
                            // 2147483648 becomes -2147483648; isMe relies on mPlayerId having been
                            // loaded.
                            board.scores.add(new FriendScore(player.getPlayerId(), player.getDisplayName(), (int) buffer.get(i).getRawScore(), player.getPlayerId().equals(mPlayerId)));
                        }
                        scores.release();
                        // Walks backwards so that removing an entry does not shift the indexes
                        // still to be checked; until this runs, readers still get the previous
                        // board.
                        for (int i = mFriendScores.size() - 1; i >= 0; i--)
                            if (mFriendScores.get(i).name.equals(leaderboardName))
                                mFriendScores.remove(i);
                        mFriendScores.add(board);
                    }
                });
    }

    /**
     * Returns null until a download for that name has completed. The returned Vector is the cached
     * one, and the next download replaces it rather than changing it.
     */
    public Vector<FriendScore> getFriendScores(String leaderboardName) {
        for (LeaderBoardScores leaderboardScores : mFriendScores)
            if (leaderboardScores.name.equals(leaderboardName))
                return leaderboardScores.scores;
        return null;
    }

    //Cloud
    private Map<String, String> mCloudValues = new HashMap<String, String>();
    /**
     * Used both as the saved game's name and as the shared-preferences file name, so local and
     * saved values share one key space.
     */
    private static final String SHARED_GOOGLE_CLOUD = "cloud_data_google";
    private final int StateKey = 0;


    /**
     * Opens the single saved game, creating it if it is missing, and hands it to syncSnapshot(). A
     * failed open has no listener, so pending values stay in mCloudValues for the next call.
     */
    public void cloudSync() {
        // Logged out, nothing is synced, as in reportScore().
        if (!loggedIn || signedInAccount == null)
            return;
        final SnapshotsClient snapshotsClient = Games.getSnapshotsClient(mActivity, signedInAccount);
        snapshotsClient.open(SHARED_GOOGLE_CLOUD, true)
                .addOnSuccessListener(result -> syncSnapshot(snapshotsClient, result, 0));
    }

    /**
     * A conflict keeps the saved game's copy, at most MAX_SNAPSHOT_RESOLVE_RETRIES times. Values set
     * here since the last sync win; the other saved values are stored here, and the merged map is
     * saved back.
     */
    private void syncSnapshot(final SnapshotsClient snapshotsClient, SnapshotsClient.DataOrConflict<Snapshot> result, final int retries) {
        // Calls itself once per resolved conflict, with retries counting the depth of the chain.
        try {
            if (result.isConflict()) {
                // At the limit the result is dropped, and mCloudValues keeps its pending values.
                if (retries < MAX_SNAPSHOT_RESOLVE_RETRIES)
                    snapshotsClient.resolveConflict(result.getConflict().getConflictId(), result.getConflict().getSnapshot())
                            .addOnSuccessListener(next -> syncSnapshot(snapshotsClient, next, retries + 1));
                return;
            }
            Snapshot snapshot = result.getData();
            // Contents that cannot be deserialized, such as an empty new saved game, make
            // byteArrayToMap() return null, and the sync then starts from an empty map.
            Map<String, String> values = byteArrayToMap(snapshot.getSnapshotContents().readFully());
            if (values == null)
                values = new HashMap<String, String>();
            // Saved values are copied into the local preferences only where no local value is
            // pending. For example, with saved {a=1,b=2} and pending {b=3}, the preferences get
            // a=1, b keeps the 3 written by cloudSetValue(), and {a=1,b=3} is written back.
            SharedPreferences.Editor editor = mActivity.getSharedPreferences(SHARED_GOOGLE_CLOUD, Context.MODE_PRIVATE).edit();
            for (Map.Entry<String, String> entry : values.entrySet())
                if (!mCloudValues.containsKey(entry.getKey()))
                    editor.putString(entry.getKey(), entry.getValue());
            editor.commit();
            values.putAll(mCloudValues);
            // Cleared once merged, so the next sync only treats values set after this point as
            // local winners.
            mCloudValues.clear();
            snapshot.getSnapshotContents().writeBytes(mapToByteArray(values));
            // EMPTY_CHANGE leaves the saved game's metadata as it was while committing the new
            // contents.
            snapshotsClient.commitAndClose(snapshot, SnapshotMetadataChange.EMPTY_CHANGE);
        } catch (Exception ex) {
            Log.w(TAG, ex.toString());
        }
    }

    /**
     * Writes the value to local preferences at once, so cloudGetValue() sees it immediately, and
     * queues it for the next cloudSync(); this works while logged out too.
     */
    public void cloudSetValue(String key, String value) {
        mCloudValues.put(key, value);
        // Retrieve the SharedPreferences object
        SharedPreferences sharedPref = EngineActivity.getInstance().getSharedPreferences(SHARED_GOOGLE_CLOUD, Context.MODE_PRIVATE);
        // Get the Editor
        SharedPreferences.Editor editor = sharedPref.edit();
        // Write the new value
        editor.putString(key, value);
        // Commit the changes
        editor.commit();
    }

    /**
     * Reads only the local preferences, never the saved game. A missing key gives an empty string,
     * so an empty value and an absent key look the same to callers.
     */
    public String cloudGetValue(String key) {
        SharedPreferences sharedPref = mActivity.getSharedPreferences(SHARED_GOOGLE_CLOUD, Context.MODE_PRIVATE);
        String value = sharedPref.getString(key, "");
        if (!value.equals("")) {
            return value;
        } else {
            return "";
        }
    }

    /**
     * Uses Java object serialization, the same format byteArrayToMap() reads back; it returns null
     * if serialization fails.
     */
    private byte[] mapToByteArray(Map<String, String> mapData) {
        try {
            //Convert hashmap to byte array
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(bo);
            so.writeObject(mapData);
            return bo.toByteArray();
        } catch (Exception ex) {
            Log.w("Google Game Sync", "mapToByteArray error:" + ex);
        }
        return null;
    }

    /**
     * The cast to a string map is unchecked. Any failure, including an empty or truncated array,
     * is logged and gives null.
     */
    private Map<String, String> byteArrayToMap(byte[] byteArray) {
        try {
            //Convert byte array to hashmap
            ByteArrayInputStream bi = new ByteArrayInputStream(byteArray);
            ObjectInputStream si = new ObjectInputStream(bi);
            return (Map<String, String>) si.readObject();
        } catch (Exception e) {
            Log.w("Google Game Sync", "byteArrayToMap error:" + e);
        }
        return null;
    }

    /**
     * Needs both an account cached by the sign-in library and this object's own flag; either one
     * alone gives false.
     */
    public boolean IsLoggedIn() {
        return GoogleSignIn.getLastSignedInAccount(mActivity) != null && loggedIn;
    }

}
