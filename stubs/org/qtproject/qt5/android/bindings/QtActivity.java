package org.qtproject.qt5.android.bindings;

import android.app.Activity;

/**
 * Stand-in for Qt 5's QtActivity, which on a device loads the app's native Qt libraries and
 * starts its C++ side. Qt ships it only inside its own SDK, and those libraries can't run here,
 * so this is a plain Activity: AndroidUtils uses only Activity's own members.
 */
public class QtActivity extends Activity
{
}
