/*
 * Lists the guides stored in the app database and saves the one the user picks as the current
 * guide in the default shared preferences. onCreate loads all tb_guides rows into a GuidesAdapter,
 * whose selectedGuide callback stores the guide's id, name and icon. The starting_from_home intent
 * extra decides how the screen ends. When launched from home, picking a guide opens SoundsActivity
 * and back just finishes. Otherwise the activity returns a result to its caller: RESULT_OK with
 * the guide id, or RESULT_CANCELED on back.
 */
package com.welnetia.media.naturesound.meditation.breathlite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetia.media.naturesound.meditation.breathlite.adapters.GuidesAdapter;
import com.welnetia.media.naturesound.meditation.breathlite.bo.Guides;
import com.welnetia.media.naturesound.meditation.breathlite.data.OxizenDataHelper;
import com.welnetia.media.naturesound.meditation.breathlite.utils.Valid;

import java.util.LinkedList;
import java.util.List;

public class GuidesListActivity extends Activity implements View.OnClickListener, GuidesAdapter.GuidesAdapterListener {

    ListView listviewGuides;
    GuidesAdapter guidesAdapter;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    ImageButton ibtnBack;
    /**
     * True when the activity was started with a nonzero starting_from_home extra; it chooses
     * between opening SoundsActivity and returning a result.
     */
    boolean isFromHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guides_list);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        ibtnBack = (ImageButton) findViewById(R.id.ibtnBack);
        ibtnBack.setOnClickListener(this);
        Typeface typeChampagne = Typeface.createFromAsset(getAssets(), "font/champagne_limousines.ttf");

        TextView tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
        tvActivityTitle.setTypeface(typeChampagne);

        TextView tvSelectGuideDesc = (TextView) findViewById(R.id.tvSelectGuideDesc);
        tvSelectGuideDesc.setTypeface(typeChampagne);

        listviewGuides = (ListView) findViewById(R.id.listviewGuides);
        // The adapter receives the whole list at once, read synchronously during onCreate.
        guidesAdapter = new GuidesAdapter(this, getListGuides(), typeChampagne);
        guidesAdapter.setGuidesAdapterListener(this);
        listviewGuides.setAdapter(guidesAdapter);


        Intent i = getIntent();
        // The extra's key is itself a string resource; a missing extra reads as 0, so by default
        // the screen behaves as a picker that returns a result.
        int startFromHome = i.getIntExtra(getString(R.string.starting_from_home), 0);
        if (startFromHome == 0) {
            isFromHome = false;
        } else {
            isFromHome = true;
        }
    }

    /**
     * Reads all guides ordered by g_id, mapping columns by their position in projection; an empty
     * table gives an empty list and an empty screen.
     */
    private List<Guides> getListGuides() {
        List<Guides> listGuides = new LinkedList<Guides>();
        Guides guide = null;
        OxizenDataHelper dbHelper = new OxizenDataHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                "g_id",
                "g_name",
                "g_desc",
                "g_icon_url"
        };

        // How you want the results sorted in the resulting Cursor
        String sortOrder =
                "g_id ASC";

        Cursor cursor = db.query(
                "tb_guides",  // The table to query
                projection,            // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );

        if (cursor.moveToFirst()) {
            do {
                guide = new Guides();
                guide.setG_id(cursor.getInt(0));
                guide.setG_name(cursor.getString(1));
                guide.setG_desc(cursor.getString(2));
                guide.setG_icon_url(cursor.getString(3));
                listGuides.add(guide);

            } while (cursor.moveToNext());
            Log.v(Valid.TAG, "Guides table have " + cursor.getCount() + " rows");
        }
        // Closing both before returning leaves only plain Guides objects in the list.
        cursor.close();
        db.close();
        return listGuides;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtnBack:
                // From home no caller is waiting for a result, so the activity simply closes.
                if (isFromHome) {
                    finish();
                } else {
                    // Prepare data intent
                    Intent resultIntent = new Intent();
                    // Activity canceled, no guide selected
                    setResult(RESULT_CANCELED, resultIntent);
                    finish();
                }

                break;
        }
    }

    @Override
    public void selectedGuide(int gId, String gName, String gIcon) {
        // commit writes synchronously, so the new guide is stored before SoundsActivity or the
        // caller reads the preferences.
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(getString(R.string.pref_current_guide_id), gId);
        editor.putString(getString(R.string.pref_current_guide_name), gName);
        editor.putString(getString(R.string.pref_current_guide_icon), gIcon);
        editor.commit();
        if (isFromHome) {
            Intent i = new Intent(this, SoundsActivity.class);
            startActivity(i);
            // Finishing here keeps the list from staying on the back stack behind SoundsActivity.
            finish();
        } else {
            // Prepare data intent
            Intent resultIntent = new Intent();
            // Only the id goes back in the intent, keyed by the preference key's string; the
            // caller can read the name and icon from the preferences just written.
            resultIntent.putExtra(getString(R.string.pref_current_guide_id), gId);

            // Activity finished ok, return the data
            setResult(RESULT_OK, resultIntent);
            finish();
        }

    }

}
