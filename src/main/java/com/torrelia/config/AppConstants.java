/*
 * Holds fixed menu data: category names, subtitles and drawable icons in parallel arrays of seven,
 * so index i in each array describes the same category, plus two string settings.
 */
package com.torrelia.config;

import com.torrelia.androidbox.R;

public final class AppConstants {
    public static final String[] categoryNames = {"Movies", "TV Shows", "Updates", "Collections","Favorites", "Downloads",  "Settings"};
    public static final String[] categorySubtitles = {"", "", "", "", "", "", ""};
    public static final int[] categoryIcons = {R.drawable.movie, R.drawable.tv, R.drawable.update, R.drawable.box, R.drawable.fav_slide, R.drawable.download, R.drawable.action_settings};
    public static String secretPayload ="y2qB3Bu2YC3P5IUXjm9LGJnwPKfhWWUzCnArhrqoPw9Qup8rx5qvNIczMB6bbCPJ2ujAwiSW0LCOleRjG5E3sJ==";
    public static String contactEmail = "user@mail.example";

    
}
