/*
 * Shows ride reports in a RecyclerView. Each row has a status-based price label, the creation date
 * and time, and the passenger's name. Reports are appended through addReport or addReports and
 * removed through removeReport, which clearReports repeats until the list is empty. Binding has no
 * try blocks, so a missing status, transaction or customer throws out of onBindViewHolder.
 */
package com.seldatix.driver.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ride.Ride;
import app.ui.Utils;
import com.seldatix.driver.R;
import com.seldatix.driver.fragments.HomeFragment;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<Ride> reports;
    private Context context;
    /**
     * When true, the last report's position is drawn as a progress row; clearReports resets it to
     * false.
     */
    private boolean showLoading = false;

    public ReportAdapter(Context context)
    {
        this.context = context;
        this.reports = new ArrayList<>();
    }

    private Ride getReport(int position)
    {
        return reports.get(position);
    }

    protected class ReportViewHolder extends RecyclerView.ViewHolder
    {
        private TextView totalPrice;
        private TextView bookingDate;
        private TextView passengerName;

        ReportViewHolder(View v)
        {
            super(v);
            totalPrice = (TextView) v.findViewById(R.id.total_price_txt);
            bookingDate = (TextView) v.findViewById(R.id.booking_date_txt);
            passengerName = (TextView) v.findViewById(R.id.passenger_name_txt);
        }
    }

    protected class ProgressViewHolder extends RecyclerView.ViewHolder
    {
        ProgressViewHolder(View v)
        {
            super(v);
        }
    }

    private RecyclerView.ViewHolder createReportViewHolder(ViewGroup parent, LayoutInflater inflater)
    {
        View v = inflater.inflate(R.layout.report_row, parent, false);
        return new ReportViewHolder(v);
    }

    public void addReports(List<Ride> reports)
    {
        for (Ride hist : reports)
        {
            addReport(hist);
        }
    }


    /**
     * Reports are removed from the front one at a time so each removal gets its own
     * notifyItemRemoved; with 3 reports the loop runs three times, always on index 0.
     */
    public void clearReports()
    {
        showLoading = false;

        while (getItemCount() > 0)
        {
            removeReport(getReport(0));
        }
    }

    public void addReport(Ride data)
    {
        reports.add(data);
        notifyItemInserted(reports.size() - 1);
    }

    /**
     * indexOf finds the first equal entry, so with duplicates only that one is removed; an absent
     * report changes nothing.
     */
    public void removeReport(Ride r)
    {
        int position = reports.indexOf(r);
        if (position > -1)
        {
            reports.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemCount()
    {
        return reports == null ? 0 : reports.size();
    }

    /**
     * Example: with 4 reports and showLoading true, position 3 is a progress row and positions 0
     * to 2 are report rows.
     */
    @Override
    public int getItemViewType(int position)
    {
        // the last row is a loading row while more items are expected
        return (position == reports.size() - 1 && showLoading) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The report is read before the type check, but a type 1 row skips all binding below.
        Ride hist = reports.get(position);

        if (getItemViewType(position) == 0)
        {
            ReportViewHolder viewHolder = (ReportViewHolder) holder;
            // Same status mapping as the booking history rows; for other statuses, concatenation
            // turns value 12.5 and currency "USD" into "12.5 USD".
            if (hist.getStatus().equalsIgnoreCase(HomeFragment.BookingStatus.cancelled.toString()))
            {
                viewHolder.totalPrice.setTextColor(Color.RED);
                viewHolder.totalPrice.setText(R.string.cancelled);
            }
            else if (hist.getStatus().equalsIgnoreCase(HomeFragment.BookingStatus.accepted.toString()) || hist.getStatus().equalsIgnoreCase(HomeFragment.BookingStatus.arrived.toString()) || hist.getStatus().equalsIgnoreCase(HomeFragment.BookingStatus.pickedUp.toString()))
            {
                viewHolder.totalPrice.setTextColor(context.getResources().getColor(R.color.colorAmountPaid));

                viewHolder.totalPrice.setText(R.string.on_going);
            }
            else
            {
                viewHolder.totalPrice.setTextColor(ContextCompat.getColor(context, R.color.colorGray));
                viewHolder.totalPrice.setText((hist.getTransaction().getFareBreakup().getTotalBill().getValue()) + " " + hist.getTransaction().getCurrency());

            }

            // Uses the date-and-time format rather than the date-only one.
            String date = Utils.formatIsoDateTime(hist.getCreatedAt());
            viewHolder.bookingDate.setText(date);
            // A ride without a customer throws here, since nothing guards the call.
            viewHolder.passengerName.setText(hist.getCustomer().getFullName());

        }
    }

    /**
     * Type 0 builds a report row and type 1 a progress row; any other type yields null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder v = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType)
        {
            case 0:
                v = createReportViewHolder(parent, inflater);
                break;

            case 1:
                View view = inflater.inflate(R.layout.item_progress, parent, false);
                v = new ProgressViewHolder(view);
                break;

            default:
                break;
        }
        return v;
    }
}
