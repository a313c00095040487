/*
 * Shows a driver's ride history in a RecyclerView. Rides are appended through addBooking or
 * addBookings and replaced in place by updateBooking. Each bound row shows a status-dependent
 * price label, an unpaid tag, the pickup and destination addresses, the creation date and the
 * customer's avatar. Row taps go to the abstract onBookingClick, so a subclass decides what a tap
 * does. The one list of rides drives counting, view types and binding, and each field of a row is
 * filled in its own try block so a failure in one does not stop the others.
 */
package com.seldatix.driver.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.Logger;
import app.model.ride.Ride;
import app.data.fare.TripFare;
import app.ui.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.seldatix.driver.R;
import com.seldatix.driver.common.CircleTransformation;
import com.seldatix.driver.fragments.HomeFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class BookingHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<Ride> bookings;
    private Context context;
    /**
     * When true, the last ride's position is drawn with the progress layout instead of a booking
     * row; it starts false.
     */
    private boolean showLoading = false;

    protected BookingHistoryAdapter(Context context)
    {
        this.context = context;
        bookings = new ArrayList<>();


    }

    /**
     * Inflating with attachToRoot false lets RecyclerView attach the row itself.
     */
    private RecyclerView.ViewHolder createBookingViewHolder(ViewGroup parent, LayoutInflater inflater)
    {
        View v = inflater.inflate(R.layout.booking_history_row, parent, false);

        return new BookingViewHolder(v);
    }

    /**
     * Rides are added one at a time so each gets its own insert notification; an empty list
     * changes nothing.
     */
    public void addBookings(List<Ride> rides)
    {
        for (Ride booking : rides)
        {
            addBooking(booking);
        }
    }

    public void addBooking(Ride data)
    {
        bookings.add(data);
        // Only the new last index is notified, so existing rows are not rebound.
        notifyItemInserted(bookings.size() - 1);
    }

    public abstract void onBookingClick(Ride booking);

    /**
     * Replaces the first ride whose booking id matches ignoring case and rebinds only that row. If
     * none matches, nothing changes. A null id on the argument throws, while a null id on a stored
     * ride just fails to match.
     */
    public void updateBooking(Ride booking)
    {

        for (int i = 0; i < bookings.size(); i++)
        {
            Ride data = bookings.get(i);
            if (booking.getBookingId().equalsIgnoreCase(data.getBookingId()))
            {
                bookings.set(i, booking);
                notifyItemChanged(i);
                Logger.error(" RFV update IN");
                break;
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return bookings == null ? 0 : bookings.size();
    }

    /**
     * Example: with 5 rides and showLoading true, position 4 is type 1 and positions 0 to 3 are
     * type 0. The loading row takes the place of the last ride rather than adding a row.
     */
    @Override
    public int getItemViewType(int position)
    {
        // the last row is a loading row while more items are expected
        return (position == bookings.size() - 1 && showLoading) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The ride is read before the type check, but for a type 1 row nothing below runs, so the
        // ride at that position is not displayed.
        Ride booking = bookings.get(position);
        if (getItemViewType(position) == 0)
        {
            final BookingViewHolder viewHolder = (BookingViewHolder) holder;
            try
            {
                // Status picks the price label. Cancelled shows the cancelled text in red;
                // accepted, arrived or picked-up shows the on-going text; any other status shows
                // total bill and currency, so value 12.5 with currency "USD" gives "12.5 USD". A
                // missing status or transaction throws, and the label is blanked.
                if (booking.getStatus().equalsIgnoreCase(HomeFragment.BookingStatus.cancelled.toString()))
                {
                    viewHolder.totalPrice.setTextColor(Color.RED);
                    viewHolder.totalPrice.setText(R.string.cancelled);
                }
                else if (booking.getStatus().equalsIgnoreCase(HomeFragment.BookingStatus.accepted.toString()) || booking.getStatus().equalsIgnoreCase(HomeFragment.BookingStatus.arrived.toString()) || booking.getStatus().equalsIgnoreCase(HomeFragment.BookingStatus.pickedUp.toString()))
                {
                    viewHolder.totalPrice.setTextColor(context.getResources().getColor(R.color.colorAmountPaid));

                    viewHolder.totalPrice.setText(R.string.on_going);
                }
                else
                {
                    viewHolder.totalPrice.setTextColor(ContextCompat.getColor(context, R.color.colorGray));
                    viewHolder.totalPrice.setText(String.format("%s %s", booking.getTransaction().getFareBreakup().getTotalBill().getValue(), booking.getTransaction().getCurrency()));

                }
            }
            catch (Exception e)
            {
                viewHolder.totalPrice.setText("");
                e.printStackTrace();
            }

            try
            {
                // This runs after the status block, so an unpaid transaction turns the label red
                // whatever colour the status set. Any failure here hides the tag.
                if (booking.getTransaction().getStatus().equalsIgnoreCase(TripFare.PaymentStatus.unpaid.toString()))
                {
                    viewHolder.totalPrice.setTextColor(context.getResources().getColor(R.color.colorRed));
                    viewHolder.unpaidTag.setVisibility(View.VISIBLE);
                }
                else
                {
                    viewHolder.unpaidTag.setVisibility(View.GONE);
                }
            }
            catch (Exception e)
            {
                viewHolder.unpaidTag.setVisibility(View.GONE);
                e.printStackTrace();
            }

            try
            {
                // If the origin is missing, the exception is caught and the row keeps whatever
                // pickup text and colour the recycled view already had.
                viewHolder.pickupLocation.setText(booking.getOrigin().getAddress());
                viewHolder.pickupLocation.setTextColor(context.getResources().getColor(R.color.textFontColor));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                // A null destination, a null address or an empty address all fall back to the
                // unnamed-location text in gray.
                if ((booking.getDestination() == null || booking.getDestination().getAddress() == null || booking.getDestination().getAddress().equalsIgnoreCase("")))
                {

                    viewHolder.destinationLocation.setText(R.string.unnamed_location);
                    viewHolder.destinationLocation.setTextColor(context.getResources().getColor(R.color.colorGray));
                }
                else
                {

                    viewHolder.destinationLocation.setText(booking.getDestination().getAddress());
                    viewHolder.destinationLocation.setTextColor(context.getResources().getColor(R.color.textFontColor));

                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {

                // Uses the date-only format, whereas ReportAdapter shows date and time.
                String date = Utils.formatIsoDate(booking.getCreatedAt());
                viewHolder.bookingDate.setText(date);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                // Picasso is called only for a non-empty URL. Otherwise any load still pending for
                // the recycled view is cancelled and the view shows the layout's avatar.
                if (booking.getCustomer() != null && booking.getCustomer().imageUrl != null && !booking.getCustomer().imageUrl.equalsIgnoreCase(""))
                {
                    // The error drawable is the same avatar used when there is no URL, so a failed
                    // load looks like a missing image; the placeholder shows while loading and the
                    // result is cropped to a circle.
                    RequestCreator builder = Picasso.get().load(booking.getCustomer().imageUrl);
                    builder.error(R.drawable.icz_avatar_male_25x25);
                    builder.placeholder(R.drawable.progress_animation);
                    builder.transform(new CircleTransformation());
                    builder.into(viewHolder.customerImage);
                }
                else
                {
                    Picasso.get().cancelRequest(viewHolder.customerImage);
                    viewHolder.customerImage.setImageResource(R.drawable.icz_avatar_male_25x25);
                }
            }
            catch (Exception e)
            {
                Logger.error(e.getMessage());
            }

            // The listener captures this bind's position and reads the ride again at click time,
            // so a later updateBooking on that row is what the subclass receives.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onBookingClick(bookings.get(position));
                }
            });
        }


    }

    /**
     * Type 0 gives a booking row and type 1 a progress row; any other type returns null, which
     * getItemViewType never produces.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder v = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType)
        {
            case 0:
                v = createBookingViewHolder(parent, inflater);
                break;

            case 1:
                View view = inflater.inflate(R.layout.item_progress, parent, false);
                v = new LoadingViewHolder(view);
                break;


            default:
                break;
        }
        return v;
    }

    protected class LoadingViewHolder extends RecyclerView.ViewHolder
    {

        LoadingViewHolder(View v)
        {
            super(v);
        }
    }

    /**
     * All six views are looked up once per inflated row, so binding only sets their content.
     */
    protected class BookingViewHolder extends RecyclerView.ViewHolder
    {
        private TextView totalPrice;
        private TextView pickupLocation;
        private TextView destinationLocation;
        private TextView bookingDate;
        private ImageView customerImage;
        private ImageView unpaidTag;

        BookingViewHolder(View v)
        {
            super(v);
            totalPrice = (TextView) v.findViewById(R.id.total_price_txt);
            pickupLocation = (TextView) v.findViewById(R.id.pickup_location_txt);
            destinationLocation = (TextView) v.findViewById(R.id.destination_location_txt);
            bookingDate = (TextView) v.findViewById(R.id.booking_date_txt);
            customerImage = (ImageView) v.findViewById(R.id.customer_image);
            unpaidTag = (ImageView) v.findViewById(R.id.unpaid_imgv_tag);
        }
    }
}
