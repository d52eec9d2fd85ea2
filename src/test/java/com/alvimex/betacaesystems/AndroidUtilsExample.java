/*
 * Starts the app's launcher activity under Robolectric and then calls each AndroidUtils static
 * once, printing every intent that the call starts so the output can be read instead of asserted.
 * The activity is set up and given window focus before any static is called, which matches the
 * order the tests use. Started intents pile up in the activity shadow's queues. Each queue read
 * follows its own call, so every printed intent belongs to the call just above it.
 */
package com.alvimex.betacaesystems;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Android launches the app as it would on a device, then this plays the part of the
 * app's C++ side, calling each static of AndroidUtils once as Qt does through JNI.
 * Run with: mvn -B test -Dtest=AndroidUtilsExample
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsExample
{
    @Test
    public void run() throws Exception {
        // The class comes from the manifest's launcher entry rather than a named class, so the run
        // starts whatever activity a device would open for this package.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.alvimex.betacaesystems");
        System.out.println("launch intent names " + launch.getComponent().getClassName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity, so a
        // wrong manifest entry fails here and not inside Robolectric.
        Class<? extends Activity> main =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, postCreate, resume and visible, but
        // it sends no window-focus change.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(main, launch).setup();
        // Fullscreen is applied on gaining focus, as windowFocusKeepsFullscreen checks, so without
        // this call the flag read below would not reflect it.
        controller.windowFocusChanged(true);
        Activity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        // The mask isolates the fullscreen bit from the other system-UI flags on the decor view.
        boolean fullscreen = (activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
        System.out.println("started " + activity.getClass().getSimpleName() + ", fullscreen: " + fullscreen);

        System.out.println("\naddEvent(\"Review\", 1700000000, 1700003600, \"Room 1\", false, true) started:");
        // Times are in seconds, and the last two flags map to allDay=false and hasAlarm=true; the
        // tests pass them the other way round.
        AndroidUtils.addEvent("Review", 1700000000, 1700003600, "Room 1", false, true);
        // getNextStartedActivity removes the intent it returns, so a later read cannot show this
        // one again.
        print(shadow.getNextStartedActivity(), "  ");

        System.out.println("\nshowActionsSheet(\"Hello from BETA\") started:");
        AndroidUtils.showActionsSheet("Hello from BETA");
        print(shadow.getNextStartedActivity(), "  ");

        System.out.println("\naddContact(...) started for result:");
        AndroidUtils.addContact(AndroidUtilsTest.CONTACT);
        // addContact starts for a result, so its intent is read from the for-result queue together
        // with its request code.
        ShadowActivity.IntentForResult contact = shadow.getNextStartedActivityForResult();
        System.out.println("  request code: " + contact.requestCode);
        print(contact.intent, "  ");

        System.out.println("\ngetUserDatabasePath() returned " + AndroidUtils.getUserDatabasePath());
        System.out.println("getDeviceDensityDpi() returned " + AndroidUtils.getDeviceDensityDpi());
    }

    /**
     * Prints an intent and its extras recursively. A nested Intent, such as the chooser's wrapped
     * send intent, is printed one level deeper, and a List, such as the contact's data rows, is
     * printed one row per line. getExtras() is used without a null check, and every intent printed
     * here carries extras.
     */
    private static void print(Intent intent, String indent) {
        System.out.println(indent + "action: " + intent.getAction() + ", type: " + intent.getType()
                + ", data: " + intent.getData());
        Bundle extras = intent.getExtras();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof Intent) {
                System.out.println(indent + key + ":");
                print((Intent) value, indent + "  ");
            } else if (value instanceof List) {
                System.out.println(indent + key + ":");
                for (Object row : (List<?>) value)
                    System.out.println(indent + "  " + row);
            } else {
                System.out.println(indent + key + " = " + value);
            }
        }
    }
}
