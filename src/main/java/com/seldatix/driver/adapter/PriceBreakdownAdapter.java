/*
 * Lists fare lines for an AdapterView. Each row shows a line's display text and its value followed
 * by the currency given at construction. Rows are recycled through a PriceViewHolder stored in the
 * view's tag, and the list and currency are held as passed in.
 */
package com.seldatix.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.data.fare.FareLine;
import com.seldatix.driver.R;

import java.util.ArrayList;

public class PriceBreakdownAdapter extends BaseAdapter
{
    private ArrayList<FareLine> data;
    private LayoutInflater inflater;
    /**
     * The same currency is used for every row; a null currency prints as "null" through
     * String.format.
     */
    private String currency;

    public PriceBreakdownAdapter(Context c, ArrayList<FareLine> data, String currency)
    {
        this.data = data;
        this.currency = currency;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, so no rows are shown.
        if (data == null)
            return 0;
        return data.size();
    }

    @Override
    public Object getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        PriceViewHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.price_breakdown_row, null);
            holder = new PriceViewHolder();
            holder.fareName = convertView.findViewById(R.id.fare_display_text);
            holder.fareValue = convertView.findViewById(R.id.fare_value);
            convertView.setTag(holder);
        }
        else
        {
            holder = (PriceViewHolder) convertView.getTag();
        }
        // Name and value are filled in separate try blocks so a failure on one still lets the
        // other be set.
        try
        {
            holder.fareName.setText(data.get(position).getDisplayText());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            // Example: value 3.5 with currency "EUR" gives "3.5 EUR".
            holder.fareValue.setText(String.format("%s %s", data.get(position).getValue(), currency));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return convertView;
    }

    public static class PriceViewHolder
    {
        TextView fareName, fareValue;
    }
}
