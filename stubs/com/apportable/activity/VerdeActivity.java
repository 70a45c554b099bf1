// Stand-in (stubs/) for the Apportable runtime's activity that hosts the game; the facades check for its name.
package com.apportable.activity;

import android.app.Activity;

public class VerdeActivity extends Activity {
}
