/*
 * Shows a list of available languages in a dialog and reports the tapped entry to a
 * caller-supplied listener. onCreate inflates the layout, finds the list, attaches the click
 * handler and then fills the list from LanguageManager, so the click handler looks up positions in
 * the languages field filled by loadLanguages.
 */
package com.seldatix.driver.booking;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.seldatix.driver.R;
import com.seldatix.driver.adapter.LanguageAdapter;

import app.language.LanguageManager;
import app.model.language.Language;

import java.util.ArrayList;

public class LanguageListDialog extends AlertDialog {

    private Context context;
    private ListView languageList;
    private OnLanguageSelectedListener listener;
    private ArrayList<Language> languages;

    public LanguageListDialog(Context context, OnLanguageSelectedListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    private void setupViews() {

    }

    /**
     * The adapter gets its own getLanguages result while the click handler indexes the languages
     * field, so both lists must come back in the same order for a tapped position to match.
     */
    private void loadLanguages() {
        LanguageManager languageManager = new LanguageManager(context);
        languages = languageManager.getLanguages();
        BaseAdapter adapter = new LanguageAdapter(context, languageManager.getLanguages());
        languageList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void setItemClickListener() {
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position i is used directly as an index into languages, so position 2
                // returns the third Language loaded.
                if (listener != null) {
                    listener.onLanguageSelected(languages.get(i));
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_list_layout);
        // The list view must be found before the next two calls, because both dereference
        // languageList.
        languageList = (ListView) findViewById(R.id.language_list);
        setItemClickListener();
        loadLanguages();
        setupViews();
    }



    public interface OnLanguageSelectedListener {
        void onLanguageSelected(Language language);
    }
}
