/*
 * Builds the root list from the class names in the activity_000_classes array and opens the class
 * behind a tapped row by loading it by name. A class that is an Activity is started with an
 * explicit intent, any other class that loads hands the tap to Market224800's runIntent, and a
 * name that does not load is ignored. The base onCreate sets the layout and toolbar before this
 * onCreate fills the list.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The root screen: lists the screens named in activity_000_classes by their titles and opens the
 * one tapped.
 */
public class Activity000 extends AndromoActivity {

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Dashboard";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.app_name);

        // Final because the click listener reads it; titles are built in the same order, so a
        // row's position is also its index here.
        final String[] classNames = getResources().getStringArray(R.array.activity_000_classes);
        String[] titles = new String[classNames.length];
        for (int i = 0; i < classNames.length; i++) {
            // Keeps the text after the last dot, e.g. "a.b.Activity001" gives "Activity001" and so
            // the resource Activity001_activity_title; a name without a dot is kept whole, since
            // lastIndexOf gives -1.
            String simpleName = classNames[i].substring(classNames[i].lastIndexOf('.') + 1);
            // getIdentifier answers 0 when no such string exists, so every listed class needs its
            // title resource for getString to succeed.
            titles[i] = getString(getResources().getIdentifier(
                    simpleName + "_activity_title", "string", getPackageName()));
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openEntry(classNames[position]);
            }
        });
    }

    private void openEntry(String className) {
        try {
            Class<?> entry = Class.forName(className);
            if (Activity.class.isAssignableFrom(entry)) {
                startActivity(new Intent(this, entry));
            } else {
                new Market224800().runIntent(this);
            }
        } catch (ClassNotFoundException ignored) {
        }
    }
}
