package com.privadex.chinese.activities;

import android.app.Activity;

/**
 * Start and end station search; only ActivityFactory names it.
 */
public class SearchStarAndEndActivity extends Activity {
}
