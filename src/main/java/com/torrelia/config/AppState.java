/*
 * Keeps process-wide mutable state in public static fields that screens and helpers read and write
 * directly, with no locking. It covers paging and search counters, the chosen sort, status and
 * genre filters for the movie and TV lists, ad pacing counters used by AdHelper, update and
 * message settings read by DialogHelper, and key material that SessionKeys derives from the
 * version fields. Values last as long as the process.
 */
package com.torrelia.config;

public class AppState {
    public static int totalRecords = 0;
    public static int totalPages = 0;
    public static int currentPage = 1;
    public static String versionCode;
    public static String versionName;
    public static String deviceName;
    public static String packageHash;
    public static String keySeedFive;
    public static String keySeedSix;
    /**
     * SessionKeys.initKeys fills derivedKeyHead and derivedKeyTail from versionCode, versionName
     * and packageHash, so those three must be set before it runs.
     */
    public static String derivedKeyHead;
    public static String derivedKeyTail;
    public static String extraKey;
public static String[] sortOptions = {"IMDB", "Popular", "Name", "Updates","Year"};
public static String[] statusOptions = {"All", "Completed", "Ongoing "};
public static int  posterHeight = 0;
public static int  selectedStatusIndex = 0; 
public static String tvSortName = "Updates";
public static String tvStatusName = "All";
public static String tvGenreName = "All Genres";
public static String[] genreOptions;
public static String[] genreKeys;

    public static int defaultSelection = -1;
    public static int tvSort = 4;
    public static int tvStatus = 0;
    public static String tvGenre = "-1";
    /**
     * The loaded copies take their values once, when the class loads; later changes to tvGenre,
     * tvSort or tvStatus do not update them.
     */
    public static String loadedTvGenre = tvGenre;
    public static String loadedTvSort = String.valueOf(tvSort);
    public static String loadedTvStatus = String.valueOf(tvStatus);

    public static String movieSortName = "Updates";
    public static String movieGenreName = "All Genres";
    public static int movieSort = 4;
    public static String movieGenre = "-1";
    /**
     * As with TV, these loaded movie values are copied once at class load and then change only
     * when assigned.
     */
    public static String loadedMovieGenre = movieGenre;
    public static String loadedMovieSort = String.valueOf(movieSort);

    public static boolean isLoading = false;
    public static boolean isFavorite = false;
    public static String searchQuery = "";
    public static int searchTotalPages = 0;
    public static int searchTotalRecords = 0;
    public static int currentPosition = 0;
    public static int searchPage = 1;
    public static int kidsMode = 0;
    public static int keepScreenOn = 0;
    public static String newVersion = "0";
    public static String lastSeenCursor = "0";
    /**
     * newVersionLink is the URL that both update listeners pass to ApkDownloader, and
     * newVersionMessage is the text of the update dialog.
     */
    public static String newVersionLink = "";
    public static String newVersionMessage = "";
    public static int adsEnabled = 1;
    public static String adsType = "1";
    public static String pendingQuery = "";
    public static String pendingQueryText = "";
    public static boolean isRefreshing = false;
    public static int listScrollIndex = 0;
    public static int selectedItemIndex = -1;
    public static String selectedItemName = "";
    /**
     * AdHelper paces ads with these counters: adImpressionCount rises until it reaches adInterval,
     * consuming a slot then resets it and increments adShownCount, and adShowLimit caps
     * adShownCount.
     */
    public static int adInterval = 3;
    public static int adPageLimit = 4;
    public static int adLoadedCount = 0;
    public static int adImpressionCount = 0;
    public static int adShownCount = 0;
    public static int adShowLimit = 5;
    /**
     * AdHelper.createBannerAd passes adUnitId to the banner view as it stands.
     */
    public static String adUnitId = "Vx76F42Ays5x+4cear7U/nA1ra4TFEiASSpUwxnzL/hsj2zlYZiBM5oxIDw57r6d";
    public static String adUnitIdAlt = "Vx76F42Ays5x+4cear7U/pqNqS92Q8NkD1uanJAIR1YiPEoCc4D45aPrxBJxUU9J";

    public static String pendingAccount = "";
    public static String pendingToken = "";
    public static String savedPid = "";
    public static String pid = null;
    /**
     * A value of "1" makes the update dialog non-cancelable with a single OK button.
     */
    public static String requireNewVersion = "0";

    /**
     * DialogHelper.showMessageDialog uses this value to choose its buttons. Types 1, 2 and 3 each
     * show a dialog, and any other value, including the default -1, shows nothing.
     */
    public static int messageType = -1;
    public static String messageText = "";
    public static String messageLink = "";
    public static boolean isDialogShowing = false;

    public static String shareLink = "";
    public static String supportMail = "";
    public static String cachedAvatarUrl = "";
    public static String oldPackage = "";
    public static String newPackage = "";
    public static String appKey = "";
    public static String macHash = "";
    public static String userMail = "";
    public static String domain = "";
    public static String deviceId = "";
    public static String signatureHash = "";

    public static boolean needLoadFavorites = false;
    public static boolean requireAppPlayer = false;

    public static String playerPackageName = "com.multimedia.mvcastplayer";
    public static String playerActivityName = "com.multimedia.mvcastplayer.MainStream";

    public static String playerAppLink = "";
    public static String playerAppName = "";
    public static String playerAppMessage = "";

}
