/*
 * Shows a paged list of booking reports and a total-earnings figure, fetched through ItemApi with
 * a BookingFilter sent as JSON. Three paths start a load: the connectivity receiver registered in
 * onResume, the endless-scroll listener on the list, and the filter dialog opened from the right
 * header icon. All of them go through loadReport, which shares the page cursor pageNumber, the
 * loading flag and totalPages with the scroll listener. onCreateView must run before any load,
 * because it builds the adapter and sets the default filter that the receiver and scroll paths
 * check for null.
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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldatix.driver.R;
import com.seldatix.driver.adapter.ReportAdapter;
import com.seldatix.driver.booking.ReportFilterFragment;
import com.seldatix.driver.common.EndlessScrollListener;
import com.seldatix.driver.listeners.ActionCallback;
import app.dialog.listener.ConfirmListener;
import app.keychain.KeyChainManager;
import app.logging.Logger;
import model.booking.BookingHistory;
import app.model.bookingfilter.BookingFilter;
import app.remote.api.ItemApi;
import app.ui.Utils;

/**
 * The lint check is suppressed because the navigator is passed through a non-default constructor
 * instead of an arguments bundle.
 */
@SuppressLint("ValidFragment")
public class ReportFragment extends Fragment {
    private RecyclerView reportList;
    private TextView noHistoryText;
    private TextView totalEarnedText;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private LinearLayoutManager layoutManager;

    private ReportAdapter reportAdapter;
    private ActionCallback navigator;
    private BookingFilter reportFilter;
    private Context context;

    /**
     * Set at the start of loadReport and cleared after a success, an error or a refused request.
     * While it is set, the scroll listener does not start another request.
     */
    private boolean loading = false;
    private boolean lastPage = false;
    /**
     * Page count from the last response. It is handed to the scroll listener as its visible
     * threshold.
     */
    private int totalPages = 1;
    /**
     * The page the next loadReport asks for. It starts at 1 and is replaced by the response's
     * nextPage after each success. It goes back to 1 when a new filter is chosen. While it is -1,
     * the scroll and connection handlers return without loading.
     */
    private int pageNumber = 1;
    /**
     * Lets a regained connection start a load only until the first successful response. After
     * that, reconnections do nothing, while scrolling and filtering still load.
     */
    private boolean canLoad = true;

    @SuppressLint("ValidFragment")
    public ReportFragment(ActionCallback navigator) {
        this.navigator = navigator;
    }

    /**
     * A broadcast without the EXTRA_NO_CONNECTIVITY extra falls back to false, so it counts as a
     * connection found.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                    false)) {
                handleConnectionFound();
            } else {
                handleConnectionLost();
            }
        }
    };

    /**
     * Reloads the current page on a regained connection, but only while canLoad is set and a
     * filter exists.
     */
    private void handleConnectionFound() {
        Logger.error("onConnectionFound");
        if (pageNumber == -1) {
            Logger.debug("ZAX FOUND PAGE NUMBER -1 , RETURNING .... " + pageNumber);
            return;
        }

        if (canLoad && (reportFilter != null)) {
            loadReport(reportFilter);
        }
    }

    private void handleConnectionLost() {
        Logger.error("onConnectionLost");
    }

    /**
     * The context is kept for registering the receiver. It is also cast to FragmentActivity for
     * the filter dialog and to Activity for posting UI updates.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Installs the endless-scroll listener and the click handlers for both header icons. It needs
     * layoutManager and the icons, which onCreateView sets first.
     */
    private void setupScrolling() {
        this.reportList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            protected void onLoadMore() {
                // Only logs. Loading is driven from the onScrolled override below.
                Logger.debug("LOAD MORE IN");
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                if (pageNumber == -1) {
                    Logger.debug("ZAX FOUND PAGE NUMBER -1 , RETURNING .... " + pageNumber);
                    return;
                }

                // The loading guard stops a second request for the same page while one is in
                // flight, since pageNumber only advances on success.
                if (!isLoading() && !isLastPage()) {
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount &&
                            firstVisibleItemPosition >= 0 && (reportFilter != null)) {
                        loadReport(reportFilter);
                    }
                }
            }

            @Override
            public int getVisibleThreshold() {
                Logger.debug("getTotalPageCount IN " + totalPages);
                return totalPages;
            }

            @Override
            public boolean isLastPage() {
                Logger.debug("isLastPage IN " + lastPage);
                return lastPage;
            }

            @Override
            public boolean isLoading() {
                Logger.debug("isLoading IN " + loading);
                return loading;
            }
        });

        // A null navigator makes the menu icon do nothing.
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigator != null) {
                    navigator.onMenuClick();
                }

            }
        });

        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });
    }

    /**
     * The cast requires the host activity to be a FragmentActivity. Choosing a filter clears the
     * list, resets the total to n/a and shows the no-history message until a response says
     * otherwise. It then restarts from page 1 with the new filter.
     */
    private void showFilterDialog() {
        FragmentTransaction fm = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        DialogFragment pop = new ReportFilterFragment(getContext(), new ReportFilterFragment.FilterListener() {
            @Override
            public void onFilterSelected(BookingFilter filter) {
                reportAdapter.clearReports();
                totalEarnedText.setText(R.string.n_a);
                noHistoryText.setVisibility(View.VISIBLE);
                // Resetting to 1 also lifts a -1 cursor, so loading resumes for the new filter.
                pageNumber = 1;

                reportFilter = filter;
                loadReport(reportFilter);
            }

            @Override
            public void onCancel() {

            }
        });

        pop.show( fm, "");
    }

    private void setupAdapter() {
        reportAdapter = new ReportAdapter(getContext());
        reportList.setAdapter(reportAdapter);
    }

    /**
     * Shows a progress dialog, sets loading and requests pageNumber with the filter's JSON. The
     * callback that runs decides how the dialog and flag are cleared.
     */
    private void loadReport(BookingFilter filter) {
        final ProgressDialog progressDialog = Utils.showProgressDialog(getActivity(), getString(R.string.getting_report), getString(R.string.wait));
        loading = true;
        ItemApi itemApi = new ItemApi(getContext());
        if (!itemApi.fetchReport(pageNumber, filter.toJson(), new ItemApi.ItemCallback() {
            @Override
            public void onSuccess(final BookingHistory history) {
                // View changes are posted through runOnUiThread so they run on the main thread.
                // The cursor fields and the progress dialog are handled directly on the thread
                // that calls back.
                canLoad = false;
                // The next request uses the server's nextPage. For example, after page 1 of 3
                // arrives with nextPage 2, the next scroll to the end asks for page 2.
                pageNumber = history.nextPage;
                totalPages = history.pages;
                Logger.debug("pageNumber RECEIVED  " + pageNumber);
                Logger.debug("TOTAL_PAGES RECEIVED " + totalPages);
                Logger.debug("TOTAL EARNING        " + history.totalEarning);

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A null or empty page shows the no-history message. Rows already in the
                        // adapter are left as they are.
                        if (history.bookingHistories != null && history.bookingHistories.size() > 0) {
                            noHistoryText.setVisibility(View.GONE);

                            reportAdapter.addReports(history.bookingHistories);
                        } else {
                            noHistoryText.setVisibility(View.VISIBLE);
                        }

                        // The total shown is replaced by the value in each response.
                        totalEarnedText.setText(history.totalEarning);
                    }
                });

                progressDialog.dismiss();
                loading = false;

            }

            @Override
            public void onFailure(final Exception e) {
                // The message is shown on the main thread, and confirming it closes the screen
                // through navigator.onClose.
                Utils.showConfirmDialogOnMainThread(getContext(), false, e.getMessage(), new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (navigator != null) {
                            navigator.onClose();
                        }
                    }
                });
                progressDialog.dismiss();
            }

            @Override
            public void onError(Exception e) {
                // Only an alert is shown. Clearing loading lets the next scroll retry the same
                // page, since pageNumber did not change.
                Utils.showAlert(getContext(), e.getMessage());
                progressDialog.dismiss();
                loading = false;
            }
        })) {
            // When fetchReport returns false, the progress dialog and loading flag are reset here
            // instead of in a callback.
            progressDialog.dismiss();
            loading = false;
        }
    }

    /**
     * Registers for connectivity changes on the attached context. onDestroy unregisters it.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(connectivityReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.report_fragment_layout, container, false);
        this.reportList = view.findViewById(R.id.report_list);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        noHistoryText = view.findViewById(R.id.no_history_msg);
        leftIcon = view.findViewById(R.id.left_icon);
        rightIcon = view.findViewById(R.id.right_icon);
        totalEarnedText = view.findViewById(R.id.total_earned);

        TextView titleText = view.findViewById(R.id.title_txt);
        titleText.setText(getString(R.string.report));

        this.reportList.setLayoutManager(layoutManager);
        this.reportList.setItemAnimator(new DefaultItemAnimator());

        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageResource(R.drawable.icz_plus_copy25x25);

        setupAdapter();
        setupScrolling();

        // Clears the stored filter and starts with an all-types, all-statuses filter, so each new
        // view begins unfiltered.
        KeyChainManager.clearFilter(getContext());
        reportFilter = new BookingFilter(BookingFilter.BookingFilterType.all, BookingFilter.BookingStatus.all);
        Utils.isNetworkConnected(context, true);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws when the receiver is not registered, so the failure is caught
        // and only printed.
        try {
            context.unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The navigator is told only when the fragment becomes hidden, not when it is shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (navigator != null) {
                navigator.onReportHidden();
            }
        }
    }
}
