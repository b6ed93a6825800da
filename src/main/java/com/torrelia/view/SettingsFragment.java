/*
 * Shows two lists on a settings screen: one of toggles for kids mode and keep screen on, and one
 * of contact actions. Each toggle row is built from an int flag in AppState, where 1 means on. A
 * click flips that flag, updates the row and writes both flags to the "setting" preferences.
 * Contact rows send an email to AppState.supportMail or share AppState.shareLink through a
 * chooser. A nested helper sizes both lists to the full height of their rows once their adapters
 * are set.
 */
package com.torrelia.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.torrelia.adapter.ContactAdapter;
import com.torrelia.adapter.ToggleAdapter;
import com.torrelia.androidbox.R;
import com.torrelia.config.AppState;
import com.torrelia.model2.NamedFlag;
import com.torrelia.util.DebugLog;

import java.util.ArrayList;

public class SettingsFragment extends SherlockFragment {
    private ListView contactList;
    private ListView toggleList;
    private String[] contactItems = {"Contact Us", "Request Movie", "Share App"};
    private String[] toggleItems = {"Kids Mode", "On Screen"};

    String logTag = "SETTING App ";
    String dataName = "my_data";
    ToggleAdapter toggleAdapter;
    ContactAdapter contactAdapter;
    /**
     * Shared by both loaders, and each one replaces it with a new list.
     */
    ArrayList<NamedFlag> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedState) {
        View view = inflater.inflate(R.layout.settingapp, parent, false);

        //find list views
        contactList = (ListView) view.findViewById(R.id.listView1);
        toggleList = (ListView) view.findViewById(R.id.listView2);

        // Both loaders must run before setAdapter below, because they create the adapters; each
        // also reassigns items, which ends up holding the contact rows.
        loadToggles();
        loadContactItems();

        contactList.setAdapter(contactAdapter);
        toggleList.setAdapter(toggleAdapter);

        AdapterView.OnItemClickListener toggleItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                SettingsFragment.this.onToggleClicked(position);
            }
        };

        AdapterView.OnItemClickListener contactItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingsFragment.this.onContactItemClicked(position);
            }
        };

        //set listeners
        contactList.setOnItemClickListener(contactItemClickListener);
        toggleList.setOnItemClickListener(toggleItemClickListener);

        // Runs after setAdapter because the helper reads each list's adapter and does nothing when
        // it is null.
        ListViewHeightHelper.setListViewHeight(contactList);
        ListViewHeightHelper.setListViewHeight(toggleList);

        return view;
    }

    protected void loadToggles() {

        items = new ArrayList<NamedFlag>();

        //kids mode
        NamedFlag kidsModeItem = new NamedFlag(toggleItems[0], AppState.kidsMode == 1);
        items.add(kidsModeItem);

        //sCREEN mode
        NamedFlag screenModeItem = new NamedFlag(toggleItems[1], AppState.keepScreenOn == 1);
        items.add(screenModeItem);
        toggleAdapter = new ToggleAdapter(getActivity(), items);

        DebugLog.logMessage(logTag, String.valueOf(items.size()));
    }

    protected void loadContactItems() {
        items = new ArrayList<NamedFlag>();

        // The contact rows carry no real flag; their positions 0 to 2 choose the action in
        // onContactItemClicked.
        NamedFlag contactUsItem = new NamedFlag(contactItems[0], false);
        items.add(contactUsItem);

        NamedFlag requestMovieItem = new NamedFlag(contactItems[1], false);
        items.add(requestMovieItem);

        NamedFlag shareAppItem = new NamedFlag(contactItems[2], false);
        items.add(shareAppItem);

        contactAdapter = new ContactAdapter(getActivity(), items);
        DebugLog.logMessage(logTag, String.valueOf(items.size()));
    }


    protected void onToggleClicked(int pos) {
        if (pos == 0) {
            // Subtracting from 1 flips 0 and 1, so kidsMode 0 becomes 1 and the row shows true; a
            // stored 2 would become -1, which reads as off.
            AppState.kidsMode = 1 - AppState.kidsMode;
            boolean value = AppState.kidsMode == 1;
            toggleAdapter.updateItem(pos, value);
        }

        if (pos == 1) {
            AppState.keepScreenOn = 1 - AppState.keepScreenOn;
            boolean value = AppState.keepScreenOn == 1;
            toggleAdapter.updateItem(pos, value);
        }

        // Runs on every click, so both flags are written even when the position matched neither
        // toggle.
        saveSettings();
    }


    public void saveSettings() {
        // commit writes synchronously on the calling thread, and its boolean result is ignored;
        // getActivity must not be null here.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("key_kidsmode", AppState.kidsMode);
        editor.putInt("key_screenmode", AppState.keepScreenOn);
        editor.commit();
    }

    public void onContactItemClicked(int pos) {
        switch(pos) {
            case 0:
                // A click does nothing while supportMail is empty. It must not be null, because
                // isEmpty is called on it directly.
                if (!AppState.supportMail.isEmpty()) {
                    String recipient = AppState.supportMail;

                    String[] recipients = {recipient};

                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.setType("message/rfc822");
                    // EXTRA_EMAIL takes an array, so the single address is wrapped in a
                    // one-element array.
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);

                    emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                            "[CONTACT] Cartoon HD");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "\n Sent from - "+ AppState.deviceName);

                    // Only ActivityNotFoundException is caught; it shows a short toast instead of
                    // crashing.
                    try {
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                        DebugLog.logMessage("Finished sending email...", "");
                    } catch (ActivityNotFoundException ex) {
                        DebugLog.showToast(getActivity(), "There is no email client installed.", Toast.LENGTH_SHORT);
                    }


                }

                break;
            case 1:

                // Sends the same email as position 0, but with a request subject and no log line
                // after the chooser starts.
                if (!AppState.supportMail.isEmpty()) {
                    String recipient = AppState.supportMail;

                    String[] recipients = {recipient};
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[REQUEST] Cartoon HD");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "\n Sent from - "+AppState.deviceName);

                    try {
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));

                    } catch (ActivityNotFoundException ex) {

                        DebugLog.showToast(getActivity(), "There is no email client installed.", Toast.LENGTH_SHORT);
                    }
                }

                break;
            case 2:

                // Sharing is skipped while shareLink is empty. Otherwise the link is sent as
                // the start of the shared text.
                if (!AppState.shareLink.isEmpty()) {
                    Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // With shareLink "L", the text is a newline, a space, then "L. Kids and Family
                    // Movies ".
                    String shareBody = "\n " + AppState.shareLink + ". Kids and Family Movies ";
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Cartoon HD");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sendIntent, "Share via"));
                }

                break;
            case 3:

                Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.appsite.example"));
                startActivity(viewIntent);

                break;
        }
    }


    // Sizes a list view to the full height of its items
    public static class ListViewHeightHelper {

        /**
         * Adds up each row's measured height, then adds one divider between each pair of rows. For
         * example, three rows of 48 pixels with a 2-pixel divider give 144 + 2 × 2 = 148. Each row
         * is a new view from getView, since no convertView is passed.
         */
        public static void setListViewHeight(ListView listView) {
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null) {
                return;
            }
            // With MeasureSpec.UNSPECIFIED, rows are measured at their natural size and
            // the list width does not limit them.
            final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);

            int height = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED);

                height += listItem.getMeasuredHeight();
            }
            // The list must already have layout params, as views inflated from a layout do; the
            // height is written into them and applied with requestLayout.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = height + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

}
