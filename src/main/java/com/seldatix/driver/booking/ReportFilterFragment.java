/*
 * Full-screen dialog where the user picks a booking date range and a booking status, then gets
 * them back as a BookingFilter. When the view is built, it loads the last stored filter from
 * KeyChainManager and replays it through selectDateOption and selectStatusOption. Both tick one
 * radio icon per group and record the choice in dateOption, dateFilterType and statusOption. Date
 * pickers write the chosen days into text views. On search, buildFilter copies those texts or
 * computed ranges into startDate and endDate, validateInput checks them, and only then is the
 * filter stored and passed to the listener.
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

import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;

import app.keychain.KeyChainManager;
import app.logging.Logger;
import app.model.bookingfilter.BookingFilter;
import app.ui.Utils;

import com.seldatix.driver.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The lint check is suppressed because the class keeps a constructor with arguments. An instance
 * the system recreates goes through the empty constructor and so has no listener.
 */
@SuppressLint("ValidFragment")
public class ReportFilterFragment  extends DialogFragment {

    /**
     * Receiver of the result. When it is null, search does nothing and the back icon only
     * dismisses.
     */
    FilterListener listener;

    /**
     * For the system, which recreates the dialog without a listener.
     */
    public ReportFilterFragment() {
    }

    public ReportFilterFragment(Context ctx, FilterListener listener) {
        this.listener = listener;
    }

    RelativeLayout dateAllLayout, dateSingleLayout, dateBetweenLayout, dateTodayLayout, dateWeekLayout, dateMonthLayout;
    RelativeLayout statusAllLayout, statusCompletedLayout, statusCancelledLayout;
    LinearLayout singleDateLayout, windowDateLayout;
    Button searchBtn;
    ImageView leftIcon;
    TextView titleTxt;
    ImageView dateAllCheck, dateSingleCheck, dateWindowCheck, dateTodayCheck, dateWeekCheck, dateMonthCheck;
    ImageView statusAllCheck, statusCompletedCheck, statusCancelledCheck;

    /**
     * onFilterSelected gets the validated filter just before the dialog dismisses. onCancel comes
     * only from the back icon.
     */
    public interface FilterListener {
        public void onFilterSelected(BookingFilter filter);
        public void onCancel();
    }

    TextView singleDateTxt, startDateTxt, endDateTxt;
    /**
     * Dates in yyyy-MM-dd form. fillDateRange fills them during buildFilter, the end picker also
     * sets endDate, and validateInput reads them.
     */
    String startDate, endDate;
    /**
     * dateOption is the row the user ticked. dateFilterType is the coarser kind given to
     * BookingFilter: today and date map to one_day, while week, month and between map to
     * date_between.
     */
    BookingFilter.DateFilterDisplay dateOption;
    BookingFilter.BookingFilterType dateFilterType;
    BookingFilter.BookingStatus statusOption;
    /**
     * The filter read from KeyChainManager when the view is built. selectDateOption uses it to
     * prefill the single-date and range texts.
     */
    private BookingFilter savedFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle has to take effect before the dialog is built, so it runs before
        // super.onCreate.
        int style = DialogFragment.STYLE_NO_TITLE;
        int theme;

        // Lollipop and later get a full-screen Material light theme. Older versions get a
        // device-default light theme without an action bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            theme = android.R.style.Theme_Material_Light_NoActionBar_Fullscreen;
        } else {
            theme = android.R.style.Theme_DeviceDefault_Light_NoActionBar;
        }
        setStyle(style, theme);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because DialogFragment
        // places it in its own dialog.
        View view = inflater.inflate(R.layout.report_filter_layout, container, false);
        // Views are looked up on every creation, restored or not.
        leftIcon = (ImageView) view.findViewById(R.id.left_icon);
        dateAllLayout = (RelativeLayout) view.findViewById(R.id.date_all);
        dateSingleLayout = (RelativeLayout) view.findViewById(R.id.date_single);
        dateBetweenLayout = (RelativeLayout) view.findViewById(R.id.date_between);
        dateTodayLayout = (RelativeLayout) view.findViewById(R.id.date_today);
        dateWeekLayout = (RelativeLayout) view.findViewById(R.id.date_week);
        dateMonthLayout = (RelativeLayout) view.findViewById(R.id.date_month);
        statusAllLayout = (RelativeLayout) view.findViewById(R.id.status_all);
        statusCompletedLayout = (RelativeLayout) view.findViewById(R.id.status_completed);
        statusCancelledLayout = (RelativeLayout) view.findViewById(R.id.status_cancelled);
        searchBtn = (Button) view.findViewById(R.id.search_btn);
        singleDateLayout = (LinearLayout) view.findViewById(R.id.single_date_layout);
        windowDateLayout = (LinearLayout) view.findViewById(R.id.window_date_layout);

        dateAllCheck = (ImageView) view.findViewById(R.id.date_all_checked);
        dateSingleCheck = (ImageView) view.findViewById(R.id.date_single_checked);
        dateWindowCheck = (ImageView) view.findViewById(R.id.date_window_checked);
        dateTodayCheck = (ImageView) view.findViewById(R.id.date_today_checked);
        dateWeekCheck = (ImageView) view.findViewById(R.id.date_week_checked);
        dateMonthCheck = (ImageView) view.findViewById(R.id.date_month_checked);
        statusAllCheck = (ImageView) view.findViewById(R.id.status_all_checked);
        statusCompletedCheck = (ImageView) view.findViewById(R.id.status_completed_checked);
        statusCancelledCheck = (ImageView) view.findViewById(R.id.status_cancelled_checked);

        singleDateTxt = (TextView) view.findViewById(R.id.single_date_txt);
        startDateTxt = (TextView) view.findViewById(R.id.start_date_txt);
        endDateTxt = (TextView) view.findViewById(R.id.end_date_txt);
        titleTxt = (TextView) view.findViewById(R.id.title_txt);
        titleTxt.setText(getString(R.string.filter_by));
        bindClickListeners();

        // Every view must be looked up before this point, since applying the saved filter writes
        // to the check icons and date text views.
        savedFilter = KeyChainManager.getFilter(getContext());
        applySavedFilter(savedFilter);

        return view;
    }

    /**
     * Restores the last filter. With none stored, the date falls back to all and the status to
     * all. Otherwise its dateFilterDisplay and status are reapplied, which also sets dateOption,
     * dateFilterType and statusOption.
     */
    private void applySavedFilter(BookingFilter savedFilter){
        leftIcon.setImageResource(R.drawable.icz_back25x25);

        BookingFilter.BookingStatus stat=BookingFilter.BookingStatus.all;
        //Date Range
        if(savedFilter != null){
            Logger.error("yaha saved filter se ");
            selectDateOption(savedFilter.dateFilterDisplay);
            stat=savedFilter.status;
        }else{
            selectDateOption(BookingFilter.DateFilterDisplay.all);
        }

        selectStatusOption(stat);
    }


    /**
     * Each date row calls selectDateOption. The single-date and range rows and their text views
     * then open a picker straight away, so the right inputs are visible and cleared before a date
     * arrives. The end-date text opens only the end picker, without reselecting, so the start text
     * is kept.
     */
    private void bindClickListeners() {

        dateAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDateOption(BookingFilter.DateFilterDisplay.all);
            }
        });
        dateTodayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDateOption(BookingFilter.DateFilterDisplay.today);
            }
        });

        dateWeekLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDateOption(BookingFilter.DateFilterDisplay.week);
            }
        });
        dateMonthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDateOption(BookingFilter.DateFilterDisplay.month);
            }
        });
        dateSingleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDateOption(BookingFilter.DateFilterDisplay.date);
                showSingleDatePicker();
            }
        });
        dateBetweenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDateOption(BookingFilter.DateFilterDisplay.between);
                showStartDatePicker();
            }
        });
        statusAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectStatusOption(BookingFilter.BookingStatus.all);
            }
        });
        statusCancelledLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectStatusOption(BookingFilter.BookingStatus.cancelled);
            }
        });
        statusCompletedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The completed row maps to the dropedOff status.
                selectStatusOption(BookingFilter.BookingStatus.dropedOff);
            }
        });

        singleDateTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDateOption(BookingFilter.DateFilterDisplay.date);
                showSingleDatePicker();
            }
        });

        startDateTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDateOption(BookingFilter.DateFilterDisplay.between);
                showStartDatePicker();
            }
        });

        endDateTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEndDatePicker();
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // buildFilter must run before validateInput, because it copies the texts and
                // computed ranges into startDate and endDate, which validation reads. The filter
                // is built even when validation then fails and nothing is sent.
                BookingFilter bf=buildFilter();
                if (validateInput() && listener != null) {
                    // A storage failure is printed and ignored. The listener is still told and the
                    // dialog still closes.
                    try {
                        KeyChainManager.setFilter(getContext(), bf);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onFilterSelected(bf);
                    dismiss();
                }
            }
        });
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon always dismisses, and reports onCancel first when a listener
                // exists.
                if (listener != null)
                    listener.onCancel();
                dismiss();
            }
        });
    }

    /**
     * Creates the filter from the three recorded choices, and for one_day and date_between also
     * fills in its dates. For all, no date fields are set and startDate and endDate keep any
     * earlier values.
     */
    BookingFilter buildFilter(){
        BookingFilter fv = new BookingFilter(dateFilterType, statusOption, dateOption);

        switch (dateFilterType){
            case all:
                break;
            case one_day:
            case date_between:
                fillDateRange(fv);
                break;
        }

        Logger.error("Final FILTER ========= >>>  "+fv.toJson());

        return fv;
    }

    /**
     * Builds yyyy-MM-dd from a 1-based month, padding a month or day below 10 with a zero. For
     * example, month 3 and day 7 give "-03-07", while month 12 and day 15 give "-12-15". The year
     * is appended as it is.
     */
    String formatDate(int year, int monthOfYear, int dayOfMonth){
        String s = year+"";

        if (monthOfYear <= 9){
            s = s + "-0"+monthOfYear;
        }else{
            s = s + "-"+monthOfYear;
        }

        if (dayOfMonth <= 9){
            s = s + "-0"+dayOfMonth;
        }else{
            s = s + "-"+dayOfMonth;
        }
        return s;
    }


    /**
     * Checks the dates copied in by fillDateRange and shows an alert on failure. one_day needs a
     * non-empty startDate. date_between needs both dates and the end strictly after the start, so
     * equal start and end dates fail.
     */
    boolean validateInput() {
        boolean valid = true;
        String message = "";
        switch (dateFilterType) {
            case all:

                break;
            case one_day:
                if(startDate != null && !startDate.equalsIgnoreCase("")){

                }else{
                    valid = false;
                    message = getString(R.string.enter_start_date);
                }
                break;
            case date_between:
                if (startDate == null || startDate.equalsIgnoreCase("") || endDate == null || endDate.equalsIgnoreCase("")) {
                    valid = false;
                    message = getString(R.string.enter_start_n_end_date);
                }else if(!startDate.equalsIgnoreCase("") && !endDate.equalsIgnoreCase("")){
                    //check if end date is greater than start date
                    try {
                        // Parsing uses the same pattern formatDate produces. A parse failure is
                        // only printed, and the input then counts as valid.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        Date d1 = df.parse(startDate);
                        Date d2 = df.parse(endDate);
                        if(d2.after(d1)){

                        }else{
                            valid = false;
                            message = getString(R.string.end_date_after_start_date_msg);
                            Utils.showCustomAlert(getActivity(), message, "", false);
                            // Returns at once after its own alert, so the shared alert below is
                            // not shown a second time.
                            return false;
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                break;
        }

        if (!valid) {
            Utils.showCustomAlert(getActivity(), message, "", false);
        }

        return valid;
    }

    /**
     * Opens a picker on today's date and stores the pick in endDate and its text view. The
     * picker's month is 0-based and is shifted by one before formatting, so picker month 0 becomes
     * "01".
     */
    void showEndDatePicker(){
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int yr, int monthOfYear, int dayOfMonth) {
                int month = monthOfYear+1;
                Logger.error("onDateSet "+ yr +"-"+ month +"-"+dayOfMonth);
                endDate = formatDate(yr, month, dayOfMonth);

                endDateTxt.setText(endDate);
            }
        };
        Calendar cal = Calendar.getInstance();
        DatePickerDialog dateSelectionDialog = new DatePickerDialog(requireContext(), dateListener,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
        );
        // Caps the picker at the current moment, so no later day can be chosen.
        dateSelectionDialog.getDatePicker().setMaxDate(cal.getTime().getTime());
        dateSelectionDialog.setTitle("Select End Date");
        dateSelectionDialog.show();
    }

    /**
     * Handles one date row per call. It ticks the chosen icon and unticks the other five, and
     * shows the single-date or range inputs only for date and between. It also records dateOption
     * and dateFilterType. Every branch first clears the two range texts, while singleDateTxt is
     * left as it was.
     */
    void selectDateOption(BookingFilter.DateFilterDisplay date){
        switch (date) {
            case all:
                dateFilterType = BookingFilter.BookingFilterType.all;
                clearDateTexts();
                singleDateLayout.setVisibility(View.GONE);
                windowDateLayout.setVisibility(View.GONE);

                dateAllCheck.setImageResource(R.drawable.icz_radiobtn_blue);
                dateSingleCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                dateWindowCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                dateTodayCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                dateWeekCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                dateMonthCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                dateOption = BookingFilter.DateFilterDisplay.all;

                break;
            case today:
                dateFilterType = BookingFilter.BookingFilterType.one_day;
                clearDateTexts();
                singleDateLayout.setVisibility(View.GONE);
                windowDateLayout.setVisibility(View.GONE);

                dateAllCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                dateSingleCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                dateWindowCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                dateTodayCheck.setImageResource(R.drawable.icz_radiobtn_blue);
                dateWeekCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                dateMonthCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                dateOption = BookingFilter.DateFilterDisplay.today;
                break;
            case week:
                dateFilterType = BookingFilter.BookingFilterType.date_between;
                clearDateTexts();
                singleDateLayout.setVisibility(View.GONE);
                windowDateLayout.setVisibility(View.GONE);

                dateAllCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                dateSingleCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                dateWindowCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                dateTodayCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                dateWeekCheck.setImageResource(R.drawable.icz_radiobtn_blue);
                dateMonthCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                dateOption = BookingFilter.DateFilterDisplay.week;
                break;
            case month:
                dateFilterType = BookingFilter.BookingFilterType.date_between;
                clearDateTexts();
                singleDateLayout.setVisibility(View.GONE);
                windowDateLayout.setVisibility(View.GONE);

                dateAllCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                dateSingleCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                dateWindowCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                dateTodayCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                dateWeekCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                dateMonthCheck.setImageResource(R.drawable.icz_radiobtn_blue);
                dateOption = BookingFilter.DateFilterDisplay.month;
                break;
            case date:
                clearDateTexts();
                singleDateLayout.setVisibility(View.VISIBLE);
                windowDateLayout.setVisibility(View.GONE);

                dateAllCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                dateSingleCheck.setImageResource(R.drawable.icz_radiobtn_blue);
                dateWindowCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                dateTodayCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                dateWeekCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                dateMonthCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                dateFilterType = BookingFilter.BookingFilterType.one_day;       //same as one date
                dateOption = BookingFilter.DateFilterDisplay.date;

                // Each time date is selected, the text is refilled from the stored filter, not
                // from the user's last pick.
                if (savedFilter != null && savedFilter.dateFrom != null && !savedFilter.dateFrom.equalsIgnoreCase("")){
                    singleDateTxt.setText(savedFilter.dateFrom);
                }
                break;
            case between:
                clearDateTexts();
                singleDateLayout.setVisibility(View.GONE);
                windowDateLayout.setVisibility(View.VISIBLE);

                dateAllCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                dateSingleCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                dateWindowCheck.setImageResource(R.drawable.icz_radiobtn_blue);
                dateTodayCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                dateWeekCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                dateMonthCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                dateFilterType = BookingFilter.BookingFilterType.date_between;
                dateOption = BookingFilter.DateFilterDisplay.between;

                // The range texts are refilled only when the stored start is present and non-empty
                // and the stored end is non-empty.
                if(savedFilter != null && savedFilter.dateFromRange != null && !savedFilter.dateFromRange.equalsIgnoreCase("")
                    && !savedFilter.dateTo.equalsIgnoreCase("")){
                    startDateTxt.setText(savedFilter.dateFromRange);
                    endDateTxt.setText(savedFilter.dateTo);
                }

                break;
        }
    }

    /**
     * Records the status and ticks exactly one of the three status icons, leaving the other two
     * unticked.
     */
    void selectStatusOption(BookingFilter.BookingStatus status){
        statusOption = status;
        switch (status) {
            case all:
                statusAllCheck.setImageResource(R.drawable.icz_radiobtn_blue);
                statusCompletedCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                statusCancelledCheck.setImageResource(R.drawable.icz_check_unselected_24dp);

                break;
            case cancelled:
                statusAllCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                statusCompletedCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                statusCancelledCheck.setImageResource(R.drawable.icz_radiobtn_blue);
                break;
            case dropedOff:
                statusAllCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                statusCompletedCheck.setImageResource(R.drawable.icz_radiobtn_blue);
                statusCancelledCheck.setImageResource(R.drawable.icz_check_unselected_24dp);
                break;
        }
    }

    /**
     * Empties only the two range fields; the single-date text is not touched.
     */
    void clearDateTexts(){
        startDateTxt.setText("");
        endDateTxt.setText("");
    }

    /**
     * Writes the chosen day straight into singleDateTxt. startDate is taken from that text only
     * later, in fillDateRange.
     */
    void showSingleDatePicker(){
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int yr, int monthOfYear, int dayOfMonth) {
                int month = monthOfYear+1;
                Logger.error("onDateSet "+ yr +"-"+ month +"-"+dayOfMonth);
                singleDateTxt.setText(formatDate(yr, month, dayOfMonth));
            }
        };
        Calendar cal = Calendar.getInstance();
        DatePickerDialog dateSelectionDialog = new DatePickerDialog(requireContext(), dateListener,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
        );
        dateSelectionDialog.getDatePicker().setMaxDate(cal.getTime().getTime());
        dateSelectionDialog.setTitle("Select Specific Date");
        dateSelectionDialog.show();
    }

    /**
     * As soon as a start date is set, the end picker opens, so a range is picked in two steps.
     */
    void showStartDatePicker(){
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int yr, int monthOfYear, int dayOfMonth) {
                int month = monthOfYear+1;
                Logger.error("onDateSet "+ yr +"-"+ month +"-"+dayOfMonth);

                startDateTxt.setText(formatDate(yr, month, dayOfMonth));
                // continue straight on to the end date
                showEndDatePicker();

            }
        };
        Calendar cal = Calendar.getInstance();
        DatePickerDialog dateSelectionDialog = new DatePickerDialog(requireContext(), dateListener,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
        );
        dateSelectionDialog.getDatePicker().setMaxDate(cal.getTime().getTime());
        dateSelectionDialog.setTitle("Select Start Date");
        dateSelectionDialog.show();
    }

    /**
     * Copies dates into both the filter and the startDate and endDate fields. today and date set
     * dateFrom, while week, month and between set dateFromRange and dateTo. today, week and month
     * are computed through Utils at search time. date and between read the text views, which may
     * still be empty.
     */
    BookingFilter fillDateRange(BookingFilter fv){
        switch (dateOption){
            case all:
                break;
            case today:
                String d1 = Utils.getCurrentDate();
                startDate = d1;
                fv.dateFrom = d1;
                break;
            case week:{
                // The week range is read under the keys start_date and end_date.
                HashMap<String, String> dr = Utils.getCurrentWeekRange();
                startDate = dr.get("start_date");
                endDate = dr.get("end_date");
                fv.dateFromRange = startDate;
                fv.dateTo = endDate;
                break;
            }
            case month:{
                Pair<String, String> dr = Utils.getCurrentMonthRange();
                startDate = dr.first;
                endDate = dr.second;
                fv.dateFromRange = startDate;
                fv.dateTo = endDate;
                break;
            }
            case date:
                // d1 is the variable declared in the today case, since all cases of a switch share
                // one scope.
                d1 = singleDateTxt.getText().toString();
                startDate = d1;
                fv.dateFrom = d1;
                break;
            case between:
                startDate = startDateTxt.getText().toString();
                endDate = endDateTxt.getText().toString();
                fv.dateFromRange = startDate;
                fv.dateTo = endDate;
                break;
        }

        return fv;
    }

}
