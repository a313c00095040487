/*
 * Shows the driver's booking history as a paged list. Each page comes from
 * AccountApi.getBookingHistory with the current pageNumber. A success stores the server's next
 * page and page count, then appends the bookings to the adapter on the UI thread. Loads start
 * either from the connectivity receiver registered in onResume, before the first page has arrived,
 * or from the scroll listener when the end of the list is visible. The fields isLoading,
 * pageNumber and loadOnReconnect are shared by both paths and by the API callbacks. Tapping a row
 * opens either a prompt about the active booking or a detail dialog.
 */
package com.seldatix.driver.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

import app.dialog.fragment.ChoiceDialogFragment;
import app.dialog.listener.ConfirmListener;
import app.logging.Logger;
import app.model.ride.BookingHistory;
import app.model.ride.Ride;
import app.remote.api.AccountApi;
import app.ui.Utils;
import com.seldatix.driver.R;
import com.seldatix.driver.adapter.BookingHistoryAdapter;
import com.seldatix.driver.booking.BookingHistoryDetailFragment;
import com.seldatix.driver.common.EndlessScrollListener;
import com.seldatix.driver.listeners.ActionCallback;

@SuppressLint("ValidFragment")
public class BookingHistoryFragment extends Fragment {

    BookingHistoryAdapter adapter;
    LinearLayoutManager layoutManager;

    RecyclerView historyList;
    TextView titleText;
    TextView noHistoryText;
    ImageView leftIcon;
    private Context context;

    private ActionCallback callback;

    /**
     * Set true as each request starts; success, error and a missing connection set it false. While
     * it is true, the scroll listener starts no new load.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Page count from the last response; it is also what getVisibleThreshold reports to
     * EndlessScrollListener.
     */
    private int totalPages = 1;
    /**
     * Page to request next, starting at 1 and replaced by history.nextPage after each success.
     * Example: a first response with nextPage 2 makes the next load ask for page 2. A response
     * with nextPage -1 stops both the scroll listener and the reconnect handler from loading
     * again.
     */
    private int pageNumber = 1;
    /**
     * True until the first successful page; after that, a regained connection no longer starts a
     * load.
     */
    private boolean loadOnReconnect = true;
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // A broadcast without the extra defaults to false and so counts as connected.
            Boolean notConnected = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

            if (!notConnected) {
                BookingHistoryFragment.this.onConnectionFound();
            } else {
                BookingHistoryFragment.this.onConnectionLost();
            }
        }
    };

    @SuppressLint("ValidFragment")
    public BookingHistoryFragment(ActionCallback callback) {
        this.callback = callback;
    }

    /**
     * The progress dialog is shown and isLoading is set before the request, so a scroll event
     * arriving meanwhile does not start a second load.
     */
    private void loadHistoryPage() {
        Logger.debug("hitBookingHistoryAPI IN pageNumber = " + pageNumber);
        final ProgressDialog progressDialog = Utils.showProgressDialog(getActivity(), getString(com.seldatix.driver.R.string.getting_history), getString(com.seldatix.driver.R.string.wait));
        isLoading = true;
        // A false return is treated as no connection: the dialog is dismissed and isLoading is
        // cleared right after the call.
        boolean isInternetPresent = (new AccountApi(getContext())).getBookingHistory(pageNumber, new AccountApi.AccountByIdCallback() {
            @Override
            public void onFailure(Exception exception) {
                // onFailure shows one confirmation whose only action closes the screen through
                // callback.onClose.
                Utils.showConfirmDialogOnMainThread(getContext(), false, exception.getMessage(), new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                       if(callback!=null) callback.onClose();
                    }
                });
                progressDialog.dismiss();
            }

            @Override
            public void onError(Exception exception) {
                // pageNumber is left unchanged here, so the next scroll to the end retries the
                // same page.
                Utils.showAlert(getContext(), exception.getMessage());
                progressDialog.dismiss();
                isLoading = false;
            }

            @Override
            public void onSuccess(final BookingHistory history) {
                loadOnReconnect = false;
                isLoading = false;

                // The paging state is updated before the UI post, so a later scroll check sees the
                // new values.
                pageNumber = history.nextPage;
                totalPages = history.pages;

                Logger.debug("PageNumber  RECEIVED " + pageNumber);
                Logger.debug("TOTAL_PAGES RECEIVED " + totalPages);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty page shows the no-history text. Otherwise the text is
                        // hidden and the rows are appended after those already shown.
                        if ((history.bookings != null) && (history.bookings.size() > 0)) {
                            noHistoryText.setVisibility(View.GONE);
                            adapter.addBookings(history.bookings);
                        } else {
                            noHistoryText.setVisibility(View.VISIBLE);
                        }
                    }
                });
                progressDialog.dismiss();
            }
        });
        if (!isInternetPresent) {
            progressDialog.dismiss();
            isLoading = false;
        }

    }

    private void setupAdapter() {
        adapter = new BookingHistoryAdapter(getContext()) {
            @Override
            public void onBookingClick(Ride ride) {
                // A ride whose status matches pending, accepted, arrived or pickedUp, ignoring
                // case, counts as still active and gets the prompt instead of the details.
                if (ride.getStatus().equalsIgnoreCase(HomeFragment.BookingStatus.pending.toString())
                        || ride.getStatus().equalsIgnoreCase(HomeFragment.BookingStatus.accepted.toString())
                        || ride.getStatus().equalsIgnoreCase(HomeFragment.BookingStatus.arrived.toString())
                        || ride.getStatus().equalsIgnoreCase(HomeFragment.BookingStatus.pickedUp.toString())
                        ) {
                    showActiveBookingDialog();
                    return;
                }
                showBookingDialog(ride);
            }
        };
        historyList.setAdapter(adapter);
    }

    private void setupScrolling() {
        historyList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                final int visibleItemCount = BookingHistoryFragment.this.layoutManager.getChildCount();
                final int totalItemCount = BookingHistoryFragment.this.layoutManager.getItemCount();
                final int firstVisibleItemPosition = BookingHistoryFragment.this.layoutManager.findFirstVisibleItemPosition();

                // Once nextPage has come back as -1, nothing more is loaded.
                if (BookingHistoryFragment.this.pageNumber == -1)
                    return;

                // Loads only when idle, not on the last page, and when the last visible row
                // reaches the item count. The position test rules out an empty list, where the
                // position is -1. Example: with 10 items and 4 visible from position 6, 4 + 6 = 10
                // is not below 10, so the next page loads.
                if ((!isLoading()) &&
                        (!isLastPage()) &&
                        (visibleItemCount + firstVisibleItemPosition >= totalItemCount) &&
                        (firstVisibleItemPosition >= 0)) {
                    BookingHistoryFragment.this.loadHistoryPage();
                }

            }

            @Override
            public int getVisibleThreshold() {
                Logger.debug("getTotalPageCount IN " + BookingHistoryFragment.this.totalPages);
                return BookingHistoryFragment.this.totalPages;
            }

            @Override
            public boolean isLastPage() {
                Logger.debug("isLastPage IN " + BookingHistoryFragment.this.isLastPage);
                return BookingHistoryFragment.this.isLastPage;
            }

            @Override
            public boolean isLoading() {
                Logger.debug("isLoading IN " + BookingHistoryFragment.this.isLoading);
                return BookingHistoryFragment.this.isLoading;
            }

            // Only logs; loading is driven from onScrolled above.
            @Override
            protected void onLoadMore() {
                Logger.debug("loadMoreItems");

            }
        });
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if(callback!=null){
                   callback.onMenuClick();
               }
            }
        });

    }

    private void showBookingDialog(Ride ride) {
        // The context from onAttach is cast to FragmentActivity to reach its fragment manager.
        FragmentTransaction fm = ((FragmentActivity) this.context).getSupportFragmentManager().beginTransaction();
        BookingHistoryDetailFragment dialog = new BookingHistoryDetailFragment(getContext(), ride);
        dialog.show(fm, "");
    }

    /**
     * onCreateView starts no request, so the first page comes from this receiver reporting a connection, or
     * from scrolling.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume and unregistered in onDestroy, whose try block absorbs a
        // failure to unregister.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(connectivityReceiver, filter);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Wraps the booking id in a JSONObject and fetches that booking. A non-null ride replaces its
     * row through adapter.updateBooking on the UI thread, and failures are only logged.
     */
    void postBookingRequest(String bookingId) {
        try {
            JSONObject postData = new JSONObject();
            postData.put("", bookingId);

            AccountApi api = new AccountApi(this.context);
            api.getBooking(postData, new AccountApi.AccountInfoCallback() {
                @Override
                public void onFailure(Exception exception) {
                    Logger.error("onFailure error " + exception.getMessage());
                }

                @Override
                public void onError(Exception exception) {
                    Logger.error("onFailure error " + exception.getMessage());
                }

                @Override
                public void onSuccess(final Ride ride) {
                    if (ride != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.updateBooking(ride);
                            }
                        });
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void onConnectionFound() {
        // when network is found
        Logger.error("onConnectionFound");

        // Reloads only before the first successful page and while more pages remain.
        if (loadOnReconnect) {
            if (pageNumber == -1) return;
            loadHistoryPage();
        }
    }

    public void onConnectionLost() {
        // when network is lost
        Logger.error("onConnectionLost");
    }

    /**
     * Not cancelable, so the driver must answer: yes hands over to callback.onGoToActiveBooking,
     * and no just closes the dialog.
     */
    void showActiveBookingDialog() {
        FragmentTransaction fm = ((FragmentActivity) this.context).getSupportFragmentManager().beginTransaction();
        ChoiceDialogFragment messageDialog = new ChoiceDialogFragment(
                getContext(),
                getString(R.string.info),
                getString(R.string.active_booking_msg),
                getString(R.string.yes),
                getString(R.string.no),
                new ChoiceDialogFragment.FragmentChoiceListener() {
                    @Override
                    public void onPositive() {
                        if(callback!=null){
                            callback.onGoToActiveBooking();
                        }
                    }

                    @Override
                    public void onNegative() {
                    }
                });

        messageDialog.setCancelable(false);
        messageDialog.show(fm, "Custom Popup");
    }

    /**
     * Public entry for refreshing one row from outside; it only forwards to postBookingRequest.
     */
    public void requestBookingDetail(String bookingId) {
        postBookingRequest(bookingId);
    }

    /**
     * The stored context serves the receiver registration, the AccountApi instances and the
     * Activity casts.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.seldatix.driver.R.layout.booking_history_fragment_layout, container, false);

        historyList = (RecyclerView) rootView.findViewById(com.seldatix.driver.R.id.history_list);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        noHistoryText = (TextView) rootView.findViewById(com.seldatix.driver.R.id.no_history_msg);
        leftIcon = (ImageView) rootView.findViewById(com.seldatix.driver.R.id.left_icon);
        titleText = (TextView) rootView.findViewById(com.seldatix.driver.R.id.title_txt);
        titleText.setText(getString(R.string.booking_history));

        historyList.setLayoutManager(layoutManager);
        historyList.setItemAnimator(new DefaultItemAnimator());
        // The layout manager is attached before setupScrolling, whose listener reads it, and the
        // adapter exists before any page can arrive.
        setupAdapter();
        setupScrolling();
        Utils.isNetworkConnected(context, true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            context.unregisterReceiver(connectivityReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding is reported to the callback; showing the fragment again sends nothing.
        if (hidden) {
            if(callback!=null){
                callback.onHistoryHidden();
            }
        }
    }
}
