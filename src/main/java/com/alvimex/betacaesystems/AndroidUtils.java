/*
 * Bridges a Qt Android activity to platform features. Static methods build Intents to add a
 * calendar event, share text through a chooser and insert a contact, then start them from the
 * activity instance that the constructor stores in a static field. The intent-launching methods
 * check that instance first and only print a message when it is missing. The path and density
 * getters use it directly, so an activity must be constructed before they are called. The contact
 * method turns a JSON description into a name extra, a postal extra and a list of data rows for
 * the system contact editor.
 */
package com.alvimex.betacaesystems;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.qtproject.qt5.android.bindings.QtActivity;

public class AndroidUtils extends QtActivity
{
    /**
     * Set by the constructor, so it holds the most recently constructed activity; every static
     * method reads it to reach a Context.
     */
    private static AndroidUtils m_instance;

    /**
     * Request code passed to startActivityForResult so the contact-insert launch can be told apart
     * from other results returned to this activity.
     */
    final static int INSERT_CONTACT_REQUEST = 0;

    public AndroidUtils() {
        m_instance = this;
    }

    /**
     * Opens the calendar event editor prefilled with these details rather than writing the event
     * itself; start_ts and end_ts are in seconds and are scaled to milliseconds, so 90 becomes
     * 90000.
     */
    public static void addEvent(String title, int start_ts, int end_ts,
                                 String location, boolean isAllDayEvent,
                                 boolean addAlarmOffset) {

        Intent intent = new Intent(Intent.ACTION_EDIT);

        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("allDay", isAllDayEvent);
        // Multiplying by 1000L promotes the int to long first; an int multiply would overflow for
        // any value above 2147483.
        intent.putExtra("beginTime", start_ts*1000L);
        intent.putExtra("endTime", end_ts*1000L);
        intent.putExtra("title", title);
        intent.putExtra("eventLocation", location);
        // The boolean is passed through as given; no alarm offset amount is supplied.
        intent.putExtra("hasAlarm",addAlarmOffset);

        // With no activity there is no context to start from, so the request is only logged and
        // dropped.
        if(m_instance != null)
            m_instance.startActivity(intent);
        else
            System.out.println("m_instance is null. addEvent failed!");
    }

    /**
     * Shares plain text through the system chooser titled Share via, so the user picks the
     * receiving app.
     */
    public static void showActionsSheet(String shareStr) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareStr);
        sendIntent.setType("text/plain");

        if(m_instance != null)
            m_instance.startActivity(Intent.createChooser(sendIntent, "Share via"));
        else
            System.out.println("m_instance is null. showActionsSheet failed!");
    }

    /**
     * Forms the path of the local SQLite file inside the app's private files directory; it only
     * builds the string and does not create or open the file.
     */
    public static String getUserDatabasePath() {
        File f = m_instance.getApplicationContext().getFilesDir();
        String path = f.getAbsolutePath() + "/BETALocal.sqlite";
        return path;
    }

    /**
     * Returns the screen density in dots per inch, read from the activity's display metrics.
     */
    public static int getDeviceDensityDpi() {
        return m_instance.getResources().getDisplayMetrics().densityDpi;
    }

    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Runs on every focus change and reapplies the fullscreen flag to hide the status bar
        // again; hasFocus is not consulted.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Parses contactJSON and opens the system insert-contact screen prefilled with it. title and
     * address are required, and the phones, emails and webAddresses arrays must exist, though they
     * may be empty. Any missing key or wrong type raises JSONException, which is rethrown as
     * RuntimeException, so no editor opens for malformed input.
     */
    public static void addContact(String contactJSON)
    {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);

        try
        {
            JSONObject jObject = new JSONObject(contactJSON);

            String contactTitle = jObject.getString("title");
            intent.putExtra(ContactsContract.Intents.Insert.NAME, contactTitle);

            // Add postal address
            ArrayList <ContentValues> data = new ArrayList <ContentValues> ();

            JSONObject postal;
            try {
                postal = jObject.getJSONObject("address");

                // The address yields both a structured postal row in data and a free-text POSTAL
                // extra from addressDescr; every postal field is required, so a missing po_box
                // aborts the whole contact.
                ContentValues row = new ContentValues();
                row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);

                // TYPE
                int i_type = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;
                // The address is stored as a work address, and the same type is reused for the
                // POSTAL_TYPE extra below.
                row.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, i_type);

                // COUNTRY NAME
                row.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, postal.getString("country_name"));

                // REGION NAME
                row.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, postal.getString("province_state"));

                // CITY NAME
                row.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, postal.getString("city"));

                // STREET PART
                row.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, postal.getString("street"));

                // POSTAL CODE
                row.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, postal.getString("postal_code"));

                // POBOX PART
                row.put(ContactsContract.CommonDataKinds.StructuredPostal.POBOX, postal.getString("po_box"));

                intent.putExtra(ContactsContract.Intents.Insert.POSTAL, postal.getString("addressDescr"));
                intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, i_type);

                data.add(row);

            } catch (JSONException e) {
                System.out.println(e.toString());
                throw new RuntimeException(e);
            }

            // Add phones
            int index;
            JSONObject item;

            index = 0;
            // Each phone element needs type, phone, is_primary and title, even when title ends up
            // unused.
            JSONArray phonesArr = jObject.getJSONArray("phones");
            while(index < phonesArr.length())
            {
                try {
                    item = phonesArr.getJSONObject(index);

                    // GET TYPE
                    int type = item.getInt("type");

                    // GET PHONE NUMBER
                    String phone = item.getString("phone");

                    // PRIMARY
                    boolean is_primary = item.getBoolean("is_primary");

                    // NOTE
                    String label = item.getString("title");

                    ContentValues row = new ContentValues();
                    row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    row.put(ContactsContract.Data.IS_PRIMARY, is_primary);
                    row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);

                    // A type of 1 becomes a custom phone labelled with title; any other value,
                    // such as 0 or 2, is saved as a work fax with no label.
                    if(type == 1) {
                        row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
                        row.put(ContactsContract.CommonDataKinds.Phone.LABEL, label);
                    }
                    else
                    {
                        row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
                    }
                    data.add(row);
                }
                catch(JSONException e)
                {
                    throw new RuntimeException(e);
                }
                index += 1;
            }

            // Add emails
            index = 0;
            // Emails are saved as custom type with title as the label, so every element needs a
            // title.
            JSONArray emailsArr = jObject.getJSONArray("emails");
            while(index < emailsArr.length())
            {
                try
                {
                    item = emailsArr.getJSONObject(index);

                    // GET ADDRESS
                    String email = item.getString("email");

                    // PRIMARY
                    boolean is_primary = item.getBoolean("is_primary");

                    // NOTE
                    String label = item.getString("title");

                    ContentValues row = new ContentValues();
                    row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                    row.put(ContactsContract.Data.IS_PRIMARY, is_primary);
                    row.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM);
                    row.put(ContactsContract.CommonDataKinds.Email.ADDRESS, email);
                    row.put(ContactsContract.CommonDataKinds.Email.LABEL, label);
                    data.add(row);

                }catch(JSONException e)
                {
                    throw new RuntimeException(e);
                }
                index += 1;
            }

            //Add web addresses
            index = 0;
            // Web addresses follow the email pattern: custom type, title as label, and is_primary
            // marking the preferred entry.
            JSONArray webAddressesArr = jObject.getJSONArray("webAddresses");
            while(index < webAddressesArr.length())
            {
                try
                {
                    item = webAddressesArr.getJSONObject(index);

                    // GET ADDRESS
                    String url = item.getString("url");

                    // PRIMARY
                    boolean is_primary = item.getBoolean("is_primary");

                    // NOTE
                    String label = item.getString("title");

                    ContentValues row = new ContentValues();
                    row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                    row.put(ContactsContract.Data.IS_PRIMARY, is_primary);
                    row.put(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM);
                    row.put(ContactsContract.CommonDataKinds.Website.URL, url);
                    row.put(ContactsContract.CommonDataKinds.Website.LABEL, label);
                    data.add(row);

                }catch(JSONException e)
                {
                    throw new RuntimeException(e);
                }
                index += 1;
            }

            // The rows are attached in the order they were built: postal first, then phones,
            // emails and web addresses.
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);

        }catch(JSONException e)
        {
            throw new RuntimeException(e);
        }

        // Launched for a result under INSERT_CONTACT_REQUEST; with no activity, the parsed data is
        // discarded after a log line.
        if(m_instance != null)
            m_instance.startActivityForResult(intent, INSERT_CONTACT_REQUEST);
        else
            System.out.println("m_instance is null. addContact failed!");
    }
}
