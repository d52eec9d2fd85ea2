/*
 * Robolectric tests that call each AndroidUtils static and read back the intent it started from
 * the activity's shadow, checking action, type and every extra. Each test first sets up a fresh
 * AndroidUtils activity, so the static calls run with an activity already in place. The contact
 * tests fix the order and type mapping of the insert's data rows. They also check that a contact
 * missing a key fails before anything is started.
 */
package com.alvimex.betacaesystems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsTest
{
    /** A contact with every key the C++ side sends, and a phone of each kind. */
    static final String CONTACT = """
        {"title":"BETA CAE Systems",
         "address":{"country_name":"Greece","province_state":"Thessaloniki","city":"Thessaloniki",
                    "street":"Kato Scholari","postal_code":"57500","po_box":"PO 12",
                    "addressDescr":"Kato Scholari, 57500 Thessaloniki, Greece"},
         "phones":[{"type":1,"phone":"+30 2392 021420","is_primary":true,"title":"Office"},
                   {"type":2,"phone":"+30 2392 021828","is_primary":false,"title":"Fax"}],
         "emails":[{"email":"info@example.com","is_primary":true,"title":"Info"}],
         "webAddresses":[{"url":"https://www.example.com","is_primary":false,"title":"Site"}]}
        """;

    /**
     * Builds AndroidUtils directly instead of going through the launch intent and takes it through
     * setup. It returns the shadow, whose queues record the intents the static calls start.
     */
    private static ShadowActivity startActivity() {
        return shadowOf(Robolectric.buildActivity(AndroidUtils.class).setup().get());
    }

    @Test
    public void launchIntentStartsAndroidUtils() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.alvimex.betacaesystems");
        assertEquals(AndroidUtils.class.getName(), launch.getComponent().getClassName());
        // isFinishing() being false shows the activity did not close itself while being created
        // from the launcher intent.
        assertFalse(Robolectric.buildActivity(AndroidUtils.class, launch).setup().get().isFinishing());
    }

    @Test
    public void addEventOpensPrefilledEditorWithMilliseconds() {
        ShadowActivity activity = startActivity();
        // allDay=true and hasAlarm=false are the reverse of the example's values.
        AndroidUtils.addEvent("Review", 1700000000, 1700003600, "Room 1", true, false);

        Intent intent = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals("vnd.android.cursor.item/event", intent.getType());
        assertEquals("Review", intent.getStringExtra("title"));
        assertEquals("Room 1", intent.getStringExtra("eventLocation"));
        // The default passed to each getBooleanExtra is the opposite of the expected value, so a
        // missing extra fails the assertion instead of passing by default.
        assertEquals(true, intent.getBooleanExtra("allDay", false));
        assertEquals(false, intent.getBooleanExtra("hasAlarm", true));
        // Seconds are scaled by 1000: 1700000000 becomes 1700000000000. That exceeds int range, so
        // the conversion has to be done in long.
        assertEquals(1700000000000L, intent.getLongExtra("beginTime", 0));
        assertEquals(1700003600000L, intent.getLongExtra("endTime", 0));
    }

    @Test
    public void showActionsSheetOpensShareChooser() {
        ShadowActivity activity = startActivity();
        AndroidUtils.showActionsSheet("Hello");

        Intent chooser = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The text is carried inside the chooser as a wrapped ACTION_SEND intent, not as an extra
        // on the chooser itself.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Hello", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void userDatabaseIsInFilesDirectory() {
        startActivity();
        // The path is the app's files directory followed by "/BETALocal.sqlite", as an absolute
        // path.
        assertEquals(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/BETALocal.sqlite",
                AndroidUtils.getUserDatabasePath());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void deviceDensityIsDisplayDensity() {
        startActivity();
        assertEquals(320, AndroidUtils.getDeviceDensityDpi());
    }

    @Test
    public void windowFocusKeepsFullscreen() {
        // onWindowFocusChanged is called directly on the instance, without a controller.
        AndroidUtils activity = Robolectric.buildActivity(AndroidUtils.class).setup().get();
        activity.onWindowFocusChanged(true);
        View decor = activity.getWindow().getDecorView();
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN,
                decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Test
    public void addContactOpensPrefilledInsertForResult() {
        ShadowActivity activity = startActivity();
        AndroidUtils.addContact(CONTACT);

        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        // Request code 0 is the value addContact passes to startActivityForResult.
        assertEquals(0, started.requestCode);
        Intent intent = started.intent;
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, intent.getData());
        assertEquals("BETA CAE Systems", intent.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("Kato Scholari, 57500 Thessaloniki, Greece",
                intent.getStringExtra(ContactsContract.Intents.Insert.POSTAL));
        // The address's readable description fills the POSTAL extra, and its type is always work.
        assertEquals(StructuredPostal.TYPE_WORK, intent.getIntExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, -1));

        ArrayList<ContentValues> data = intent.getParcelableArrayListExtra(
                ContactsContract.Intents.Insert.DATA, ContentValues.class);
        // There are five rows, one per JSON entry: the address, two phones, one email and one
        // website.
        assertEquals(5, data.size());

        String[] mimeTypes = {StructuredPostal.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE,
                Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE, Website.CONTENT_ITEM_TYPE};
        // Row order follows the JSON: the address row first, then the phones in array order, then
        // the emails, then the web addresses.
        for (int i = 0; i < mimeTypes.length; i++)
            assertEquals(mimeTypes[i], data.get(i).getAsString(ContactsContract.Data.MIMETYPE));
        // The postal row carries the structured address fields beyond the one-line POSTAL extra,
        // for example the PO box.
        assertEquals("PO 12", data.get(0).getAsString(StructuredPostal.POBOX));
        // The phone with type 1 and title "Office" becomes TYPE_CUSTOM with that title as its
        // label.
        assertEquals(Phone.TYPE_CUSTOM, (int) data.get(1).getAsInteger(Phone.TYPE));
        assertEquals("Office", data.get(1).getAsString(Phone.LABEL));
        // The phone with type 2 becomes TYPE_FAX_WORK, and its title is not stored as a label.
        assertEquals(Phone.TYPE_FAX_WORK, (int) data.get(2).getAsInteger(Phone.TYPE));
        assertNull(data.get(2).getAsString(Phone.LABEL));
        assertEquals("https://www.example.com", data.get(4).getAsString(Website.URL));
    }

    @Test
    public void addContactWithMissingKeyThrowsAndStartsNothing() {
        ShadowActivity activity = startActivity();
        // The key is removed together with its trailing comma so the JSON stays valid and only the
        // missing key is under test.
        String noPoBox = CONTACT.replace("\"po_box\":\"PO 12\",", "");

        assertThrows(RuntimeException.class, () -> AndroidUtils.addContact(noPoBox));
        // No intent was recorded, so the whole JSON is read before anything is started.
        assertNull(activity.getNextStartedActivityForResult());
    }
}
