/*
 * Shows a full-screen dialog in which the user picks a statistics period: today, yesterday, week,
 * month, year, one chosen date, or a start and end date. onCreateView finds the views, binds the
 * click handlers, loads the last saved DateFilter from KeyChainManager and preselects its option,
 * or today if none is saved. Each option row calls selectPeriod, which updates the check icons,
 * the visible date inputs, and the shared period and mode fields. On search, buildFilter turns
 * that state into start and end strings, validateInput checks them by mode, and a valid filter is
 * saved, passed to the listener, and the dialog is dismissed.
 */
package com.seldatix.driver.booking;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.seldatix.driver.R;

import app.keychain.KeyChainManager;
import app.model.bookingfilter.DateFilter;
import app.logging.Logger;
import app.ui.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class StatisticsFilterFragment extends DialogFragment {

    /**
     * Current option. It is written only by selectPeriod, and buildFilter switches on it to decide
     * where the start and end strings come from.
     */
    DateFilter.DateFilterOption period;
    /**
     * Set together with period: auto_selected for the five preset periods, custom_single for date
     * and custom_range for between. validateInput chooses its checks from this value.
     */
    private DateFilter.DateSelectionMode mode;

    /**
     * One check icon per option. After any selectPeriod call exactly one shows the checked
     * drawable and the other six show the unselected one.
     */
    ImageView leftIcon, singleCheck, rangeCheck, todayCheck;
    ImageView yesterdayCheck, weekCheck, monthCheck, yearCheck;

    RelativeLayout singleDateLayout, betweenLayout, todayLayout;
    RelativeLayout yesterdayLayout, weekLayout, monthLayout, yearLayout;

    /**
     * Date inputs shown only for the single-date and range options; selectPeriod toggles them
     * between VISIBLE and GONE.
     */
    LinearLayout singleDateContainer, rangeDateContainer;

    TextView singleDateText, startDateText, endDateText, titleText;
    Button searchButton;

    /**
     * Written by buildFilter, and endDate also by the end-date picker, then read by validateInput,
     * so validation always sees the values from the most recent build.
     */
    String startDate, endDate;
    /**
     * Filter loaded from KeyChainManager in onCreateView; selectPeriod uses it to refill the date
     * text for the date and between options after clearing them.
     */
    private DateFilter savedFilter;
    /**
     * Used to build the DateFilter and to read the single-date picker title; either the
     * constructor's value or, when that was null, the host passed to onAttach.
     */
    Context context;

    /**
     * Stays null when the dialog is recreated through the no-argument constructor; the search
     * button then does nothing, and the back icon only dismisses.
     */
    FilterListener listener;

    /**
     * Takes the context and listener directly instead of through arguments, so neither survives
     * recreation of the fragment.
     */
    @SuppressLint("ValidFragment")
    public StatisticsFilterFragment(Context context, FilterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * For the system, which recreates the dialog without a listener; the context is then the host.
     */
    public StatisticsFilterFragment() {
    }

    /**
     * Keeps a context given to the constructor and only falls back to the attaching host when none
     * was given.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.context == null) {
            this.context = context;
        }
    }


    /**
     * Needs the views from onCreateView to exist, because selectPeriod writes to them; a saved
     * filter restores its option, otherwise today is preselected.
     */
    private void initFilter(DateFilter savedFilter) {
        leftIcon.setImageResource(R.drawable.icz_back25x25);
        DateFilter.DateFilterOption selected;
        if (savedFilter != null) {
            Logger.error("Show from saved filter");
            selected = savedFilter.filterDisplay;
        } else {
            Logger.error("Show from today filter");
            selected = DateFilter.DateFilterOption.today;
        }
        selectPeriod(selected);
    }

    /**
     * Every option row goes through selectPeriod, so icon, visibility, mode and period always
     * change together. The single-date and range rows also open a picker right away.
     */
    private void bindClickListeners() {
        todayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPeriod(DateFilter.DateFilterOption.today);
            }
        });

        yesterdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPeriod(DateFilter.DateFilterOption.yesterday);
            }
        });

        weekLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPeriod(DateFilter.DateFilterOption.week);
            }
        });

        monthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPeriod(DateFilter.DateFilterOption.month);
            }
        });

        singleDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPeriod(DateFilter.DateFilterOption.date);
                showSingleDatePicker();
            }
        });

        yearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPeriod(DateFilter.DateFilterOption.year);
            }
        });

        // Picking between opens the start picker; after a start date is set, that picker chains
        // straight into the end picker.
        betweenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPeriod(DateFilter.DateFilterOption.between);
                showStartDatePicker();
            }
        });

        singleDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPeriod(DateFilter.DateFilterOption.date);
                showSingleDatePicker();
            }
        });

        startDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPeriod(DateFilter.DateFilterOption.between);
                showStartDatePicker();
            }
        });

        // Opens only the end picker and does not call selectPeriod, so the current mode and the
        // start date are kept.
        endDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndDatePicker();
            }
        });

        // The filter is built before validateInput runs, because validation reads the startDate
        // and endDate fields that buildFilter fills.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateFilter filter = buildFilter();
                if (validateInput() && listener != null) {
                    // A failure to store the filter is printed and ignored; the listener still
                    // receives the filter and the dialog still closes.
                    try {
                        KeyChainManager.setStatsFilter(getContext(), filter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onApply(filter);
                    dismiss();
                }
            }
        });

        // Closes without building, validating or storing a filter; onClose is sent only when a
        // listener is present.
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onClose();
                }
                dismiss();
            }
        });
    }



    /**
     * Fills startDate and endDate for the current period and wraps them with it in a new
     * DateFilter. Today and yesterday use the same day for both ends.
     */
    DateFilter buildFilter(){
        switch (period) {
            case today:
                startDate = Utils.getCurrentDate();
                endDate = Utils.getCurrentDate();
                break;

            case yesterday:
                startDate = Utils.getYesterdayDate();
                endDate = Utils.getYesterdayDate();
                break;
            // These three pass the option's enum name to Utils.getDateRange and read the
            // "start_date" and "end_date" keys of the returned map.
            case week:
            case month:
            case year:
                HashMap<String, String> dates = Utils.getDateRange(period.name());
                startDate = dates.get("start_date");
                endDate = dates.get("end_date");
                break;
            // A single date becomes a range of one day: both ends take the text shown in
            // singleDateText, which is empty until a date is picked or restored.
            case date:
                startDate = singleDateText.getText().toString();
                endDate = singleDateText.getText().toString();
                break;
            // Reads the displayed text instead of the picker callbacks, so restored saved dates
            // are used even when no picker was opened.
            case between:
                startDate = startDateText.getText().toString();
                endDate = endDateText.getText().toString();
                break;
        }
        return new DateFilter(context, startDate, endDate, period);
    }

    // Builds a yyyy-MM-dd string with zero-padded month and day.
    String formatDate(int year, int month, int day) {
        // Expects a 1-based month, as the picker callbacks provide after adding one. Example: year
        // 5, month 3, day 12 gives "5-03-12"; the year is not padded, while month 10 and day 25
        // would be appended without a zero.
        String date = "" + year;

        if (month <= 9) {
            date = date + "-0";
        } else {
            date = date + "-";
        }
        date = date + month;

        if (day <= 9)
            date = date + "-0";
        else
            date = date + "-";

        date = date + day;
        return date;
    }

    /**
     * Shows an alert and returns false when the input for the current mode is incomplete. The
     * preset periods always pass.
     */
    boolean validateInput() {
        switch (mode) {
            case auto_selected:
                return true;
            // For a single date only startDate is checked, because buildFilter copies the same
            // text into both ends.
            case custom_single: {
                if (startDate == null || startDate.equalsIgnoreCase("")) {
                    Utils.showCustomAlert(getActivity(), getString(R.string.enter_start_date), "", false);
                    return false;
                }
                break;
            }
            // Both ends must be non-empty, and the end must come strictly after the start. Equal
            // dates fail, so one day cannot be chosen as a range and needs the single-date option
            // instead.
            case custom_range: {
                if (startDate == null || startDate.equalsIgnoreCase("") || endDate == null || endDate.equalsIgnoreCase("")) {
                    Utils.showCustomAlert(getActivity(), getString(R.string.enter_start_n_end_date), "", false);
                    return false;
                }
                if (!startDate.equalsIgnoreCase("") && !endDate.equalsIgnoreCase("")) {
                    try {
                        // Parses with the same yyyy-MM-dd pattern that formatDate produces, with
                        // an English locale so the digits parse the same in any device locale.
                        SimpleDateFormat sdfrmt = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        Date javaDate1 = sdfrmt.parse(startDate);
                        Date javaDate2 = sdfrmt.parse(endDate);

                        if (javaDate2.after(javaDate1)) {
                            return true;
                        } else {
                            Utils.showCustomAlert(getActivity(), getString(R.string.end_date_after_start_date_msg), "", false);
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * Unlike the start and single-date pickers, this callback also sets the endDate field
     * directly, in addition to the text that buildFilter reads later.
     */
    void showEndDatePicker() {
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are 0-based, so January arrives as 0 and is stored as 1 before
                // formatting.
                int month = monthOfYear + 1;
                Logger.error("onDateSet " + year + "-" + month + "-" + dayOfMonth);
                endDate = formatDate(year, month, dayOfMonth);
                endDateText.setText(endDate);
            }
        };
        // The picker opens on today, and the maximum date is set to this moment so future days
        // cannot be chosen.
        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(), dateListener, mYear, mMonth, mDay);
        datePickerDialog.getDatePicker().setMaxDate(mcurrentDate.getTime().getTime());
        datePickerDialog.setTitle("Select End Date");
        datePickerDialog.show();
    }

    /**
     * The parameter hides the period field, so each case assigns this.period explicitly. Every
     * case clears all date text first, so choosing any option, even the current one again, drops
     * dates typed in before.
     */
    void selectPeriod(DateFilter.DateFilterOption period) {
        switch (period) {
            case today: {
                clearDates();
                singleDateContainer.setVisibility(View.GONE);
                rangeDateContainer.setVisibility(View.GONE);
                singleCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                rangeCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                todayCheck.setImageResource(R.drawable.icz_check_24dp);
                yesterdayCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                weekCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                monthCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                yearCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                mode = DateFilter.DateSelectionMode.auto_selected;
                this.period = DateFilter.DateFilterOption.today;
                break;
            }
            case yesterday: {
                clearDates();
                singleDateContainer.setVisibility(View.GONE);
                rangeDateContainer.setVisibility(View.GONE);
                singleCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                rangeCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                todayCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                yesterdayCheck.setImageResource(R.drawable.icz_check_24dp);
                weekCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                monthCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                yearCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                mode = DateFilter.DateSelectionMode.auto_selected;
                this.period = DateFilter.DateFilterOption.yesterday;
                break;
            }
            case week: {
                clearDates();
                singleDateContainer.setVisibility(View.GONE);
                rangeDateContainer.setVisibility(View.GONE);
                singleCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                rangeCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                todayCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                yesterdayCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                weekCheck.setImageResource(R.drawable.icz_check_24dp);
                monthCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                yearCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                mode = DateFilter.DateSelectionMode.auto_selected;
                this.period = DateFilter.DateFilterOption.week;
                break;
            }
            case month: {
                clearDates();
                singleDateContainer.setVisibility(View.GONE);
                rangeDateContainer.setVisibility(View.GONE);
                singleCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                rangeCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                todayCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                yesterdayCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                weekCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                monthCheck.setImageResource(R.drawable.icz_check_24dp);
                yearCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                mode = DateFilter.DateSelectionMode.auto_selected;
                this.period = DateFilter.DateFilterOption.month;
                break;
            }
            case year: {
                clearDates();
                singleDateContainer.setVisibility(View.GONE);
                rangeDateContainer.setVisibility(View.GONE);
                singleCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                rangeCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                todayCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                yesterdayCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                weekCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                monthCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                yearCheck.setImageResource(R.drawable.icz_check_24dp);
                mode = DateFilter.DateSelectionMode.auto_selected;
                this.period = DateFilter.DateFilterOption.year;
                break;
            }
            // After clearing, a non-empty saved start date is shown again, so reopening the dialog
            // keeps the last single date.
            case date: {
                clearDates();
                singleDateContainer.setVisibility(View.VISIBLE);
                rangeDateContainer.setVisibility(View.GONE);
                singleCheck.setImageResource(R.drawable.icz_check_24dp);
                rangeCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                todayCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                yesterdayCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                weekCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                monthCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                yearCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                mode = DateFilter.DateSelectionMode.custom_single;
                this.period = DateFilter.DateFilterOption.date;

                if (savedFilter != null && savedFilter.getFromDate() != null && !savedFilter.getFromDate().equalsIgnoreCase("")) {
                    singleDateText.setText(savedFilter.getFromDate());
                }
                break;
            }
            // Restores both saved ends when the saved start and end are non-empty; otherwise the
            // range fields stay empty until picked.
            case between: {
                clearDates();
                singleDateContainer.setVisibility(View.GONE);
                rangeDateContainer.setVisibility(View.VISIBLE);
                singleCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                rangeCheck.setImageResource(R.drawable.icz_check_24dp);
                todayCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                yesterdayCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                weekCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                monthCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                yearCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                mode = DateFilter.DateSelectionMode.custom_range;
                this.period = DateFilter.DateFilterOption.between;

                if (savedFilter != null && savedFilter.getFromDate() != null && !savedFilter.getFromDate().equalsIgnoreCase("") && !savedFilter.getToDate().equalsIgnoreCase("")) {
                    startDateText.setText(savedFilter.getFromDate());
                    endDateText.setText(savedFilter.getToDate());
                }
                break;
            }
        }
    }

    /**
     * Empties all three date texts; selectPeriod calls this before it sets up any option.
     */
    void clearDates() {
        startDateText.setText("");
        endDateText.setText("");
        singleDateText.setText("");
    }

    /**
     * The callback only updates singleDateText; the mode and period were already set by
     * selectPeriod before the picker opened.
     */
    void showSingleDatePicker() {
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                int month = monthOfYear + 1;
                Logger.error("onDateSet " + year + "-" + month + "-" + dayOfMonth);
                singleDateText.setText(formatDate(year, month, dayOfMonth));
            }
        };
        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(), dateListener, mYear, mMonth, mDay);
        datePickerDialog.getDatePicker().setMaxDate(mcurrentDate.getTime().getTime());
        // Uses the stored context for the title string, while the picker itself is built from
        // requireContext.
        datePickerDialog.setTitle(context.getString(R.string.select_specific_date));
        datePickerDialog.show();
    }

    /**
     * Opens with today as both the initial and the latest allowed date, the same limits the other
     * two pickers use.
     */
    void showStartDatePicker() {
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                int month = monthOfYear + 1;
                Logger.error("onDateSet " + year + "-" + month + "-" + dayOfMonth);
                startDateText.setText(formatDate(year, month, dayOfMonth));
                // Opening the end picker from the start callback makes one tap on the range option
                // ask for both dates in turn.
                showEndDatePicker();
            }
        };
        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(), dateListener, mYear, mMonth, mDay);
        datePickerDialog.getDatePicker().setMaxDate(mcurrentDate.getTime().getTime());
        datePickerDialog.setTitle("Select Start Date");
        datePickerDialog.show();
    }

    /**
     * Callback to the creator: onClose for the back icon, onApply with a validated filter just
     * before the dialog dismisses itself.
     */
    public interface FilterListener {
        void onClose();

        void onApply(DateFilter filter);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // No title bar. Lollipop and later get a full-screen Material light theme, older versions
        // the device default light theme without an action bar.
        int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            theme = android.R.style.Theme_Material_Light_NoActionBar_Fullscreen;
        } else {
            theme = android.R.style.Theme_DeviceDefault_Light_NoActionBar;
        }
        // The style is set in onCreate, before the dialog is built from it.
        setStyle(style, theme);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.statistics_filter_layout, container, false);
        // Views are looked up on every creation, restored or not.
        leftIcon = (ImageView) v.findViewById(R.id.left_icon);

        singleDateLayout = (RelativeLayout) v.findViewById(R.id.date_single);
        betweenLayout = (RelativeLayout) v.findViewById(R.id.date_between);
        todayLayout = (RelativeLayout) v.findViewById(R.id.date_today);
        yesterdayLayout = (RelativeLayout) v.findViewById(R.id.date_yesterday);
        weekLayout = (RelativeLayout) v.findViewById(R.id.date_week);
        monthLayout = (RelativeLayout) v.findViewById(R.id.date_month);
        yearLayout = (RelativeLayout) v.findViewById(R.id.date_year);

        searchButton = (Button) v.findViewById(R.id.search_btn);

        singleDateContainer = (LinearLayout) v.findViewById(R.id.single_date_layout);
        rangeDateContainer = (LinearLayout) v.findViewById(R.id.window_date_layout);

        singleCheck = (ImageView) v.findViewById(R.id.date_single_checked);
        rangeCheck = (ImageView) v.findViewById(R.id.date_window_checked);
        todayCheck = (ImageView) v.findViewById(R.id.date_today_checked);
        yesterdayCheck = (ImageView) v.findViewById(R.id.date_yesterday_checked);
        weekCheck = (ImageView) v.findViewById(R.id.date_week_checked);
        monthCheck = (ImageView) v.findViewById(R.id.date_month_checked);
        yearCheck = (ImageView) v.findViewById(R.id.date_year_checked);

        singleDateText = (TextView) v.findViewById(R.id.single_date_txt);
        startDateText = (TextView) v.findViewById(R.id.start_date_txt);
        endDateText = (TextView) v.findViewById(R.id.end_date_txt);
        titleText = (TextView) v.findViewById(R.id.title_txt);
        // The heading comes from the filter_by string resource, not from the layout.
        titleText.setText(getString(R.string.filter_by));
        // Handlers are bound before initFilter runs, but initFilter does not depend on them,
        // because it calls selectPeriod directly.
        bindClickListeners();
        // The saved filter has to be loaded before initFilter, because selectPeriod reads it when
        // restoring the date or range fields.
        savedFilter = KeyChainManager.getStatsFilter(getContext());
        initFilter(savedFilter);
        return v;
    }
}
