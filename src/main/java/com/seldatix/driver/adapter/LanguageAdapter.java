/*
 * Backs a list of languages for an AdapterView. Each row shows the language's text and a check
 * icon that is visible only for an entry flagged as the app language. Rows are recycled through a
 * LanguageViewHolder kept in the view's tag, so view lookups by id happen once per inflated row.
 */
package com.seldatix.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.language.Language;
import com.seldatix.driver.R;

import java.util.ArrayList;

public class LanguageAdapter extends BaseAdapter
{
    private ArrayList<Language> languages;
    private LayoutInflater inflater;

    public LanguageAdapter(Context c, ArrayList<Language> languages)
    {
        this.languages = languages;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, so the view shows no rows instead of failing.
        if (languages == null)
            return 0;
        return languages.size();
    }

    @Override
    public Object getItem(int position)
    {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids shift if entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LanguageViewHolder holder;
        if (convertView == null)
        {
            // Inflated without a parent, so layout parameters on the row's root are not applied
            // from the list.
            convertView = inflater.inflate(R.layout.language_row, null);
            holder = new LanguageViewHolder();
            holder.languageText = convertView.findViewById(R.id.language_txt);
            holder.checkedIcon = convertView.findViewById(R.id.lang_checked);
            convertView.setTag(holder);
        }
        else
        {
            holder = (LanguageViewHolder) convertView.getTag();
        }
        // Binding failures are caught and printed so one bad entry does not stop the rest of the
        // list from rendering.
        try
        {
            Language language = languages.get(position);
            holder.languageText.setText(language.getLanguageString());
            if (language.isAppLang())
            {
                holder.checkedIcon.setVisibility(View.VISIBLE);
            }
            else
                holder.checkedIcon.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return convertView;
    }

    public static class LanguageViewHolder
    {
        TextView languageText;
        ImageView checkedIcon;
    }
}
