/*
 * Binds a date, time, city and station picking layout: a LinearLayout whose descendants include
 * eight containers, four text inputs, a dropdown arrow, six NumberPickers, two input layouts and a
 * prompt label, 22 views in all. There is no inflate method; callers pass an already inflated tree
 * to bind. bind looks up every id in one fixed order and builds the holder only when all 22 are
 * found. Otherwise the first missing id in that order is named in a NullPointerException, so a
 * layout lacking several views reports only the earliest. Each view is kept in a public final
 * field.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class DateTimePickerLayoutBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * Required by bind along with container_picker_city; the two are separate ids, so both must
     * exist in the layout.
     */
    @NonNull
    public final RelativeLayout containerCity;

    @NonNull
    public final LinearLayout containerDatetimePickers;

    @NonNull
    public final LinearLayout containerEndNumberPickers;

    /**
     * Found under container_picker_city, which is a different id from container_city above.
     */
    @NonNull
    public final RelativeLayout containerPickerCity;

    /**
     * Found under container_picker_stations, which is a different id from container_station.
     */
    @NonNull
    public final RelativeLayout containerPickerStations;

    @NonNull
    public final LinearLayout containerStartNumberPickers;

    @NonNull
    public final RelativeLayout containerStation;

    @NonNull
    public final LinearLayout containerTimes;

    /**
     * The four TextInputEditText fields for city, end time, start time and station are each
     * required by bind; a missing one stops the binding.
     */
    @NonNull
    public final TextInputEditText etCity;

    @NonNull
    public final TextInputEditText etEndTime;

    @NonNull
    public final TextInputEditText etStartTime;

    @NonNull
    public final TextInputEditText etStation;

    /**
     * Bound from the id img_station_down_arrow; the field name drops the img prefix, so a search
     * for the id will not find this name.
     */
    @NonNull
    public final ImageView stationDownArrow;

    /**
     * The six NumberPickers are looked up by their picker_ ids in the order city, end date, end
     * time, start date, start time, stations, which puts end before start.
     */
    @NonNull
    public final NumberPicker pickerCity;

    @NonNull
    public final NumberPicker pickerEndDate;

    @NonNull
    public final NumberPicker pickerEndTime;

    @NonNull
    public final NumberPicker pickerStartDate;

    @NonNull
    public final NumberPicker pickerStartTime;

    @NonNull
    public final NumberPicker pickerStations;

    /**
     * The two TextInputLayouts are found under text_input_layout_end_time and
     * text_input_layout_start_time; bind looks up the end one first.
     */
    @NonNull
    public final TextInputLayout textInputLayoutEndTime;

    @NonNull
    public final TextInputLayout textInputLayoutStartTime;

    /**
     * Bound from tv_select_time; the constructor receives it as selectTime, and bind holds it in
     * selectTimeTextView.
     */
    @NonNull
    public final TextView selectTimeText;

    /**
     * Private and reached only from bind, so every argument has already passed its null check.
     * Argument order matches the field order, and many neighbours share a type, such as the six
     * NumberPickers or the four edit texts. A swapped pair would still compile and would silently
     * store the wrong view in a field.
     */
    private DateTimePickerLayoutBinding(
            @NonNull LinearLayout rootView,
            @NonNull RelativeLayout containerCity,
            @NonNull LinearLayout containerDatetimePickers,
            @NonNull LinearLayout containerEndNumberPickers,
            @NonNull RelativeLayout containerPickerCity,
            @NonNull RelativeLayout containerPickerStations,
            @NonNull LinearLayout containerStartNumberPickers,
            @NonNull RelativeLayout containerStation,
            @NonNull LinearLayout containerTimes,
            @NonNull TextInputEditText etCity,
            @NonNull TextInputEditText etEndTime,
            @NonNull TextInputEditText etStartTime,
            @NonNull TextInputEditText etStation,
            @NonNull ImageView stationDownArrow,
            @NonNull NumberPicker pickerCity,
            @NonNull NumberPicker pickerEndDate,
            @NonNull NumberPicker pickerEndTime,
            @NonNull NumberPicker pickerStartDate,
            @NonNull NumberPicker pickerStartTime,
            @NonNull NumberPicker pickerStations,
            @NonNull TextInputLayout textInputLayoutEndTime,
            @NonNull TextInputLayout textInputLayoutStartTime,
            @NonNull TextView selectTime
    ) {
        this.rootView = rootView;
        this.containerCity = containerCity;
        this.containerDatetimePickers = containerDatetimePickers;
        this.containerEndNumberPickers = containerEndNumberPickers;
        this.containerPickerCity = containerPickerCity;
        this.containerPickerStations = containerPickerStations;
        this.containerStartNumberPickers = containerStartNumberPickers;
        this.containerStation = containerStation;
        this.containerTimes = containerTimes;
        this.etCity = etCity;
        this.etEndTime = etEndTime;
        this.etStartTime = etStartTime;
        this.etStation = etStation;
        this.stationDownArrow = stationDownArrow;
        this.pickerCity = pickerCity;
        this.pickerEndDate = pickerEndDate;
        this.pickerEndTime = pickerEndTime;
        this.pickerStartDate = pickerStartDate;
        this.pickerStartTime = pickerStartTime;
        this.pickerStations = pickerStations;
        this.textInputLayoutEndTime = textInputLayoutEndTime;
        this.textInputLayoutStartTime = textInputLayoutStartTime;
        this.selectTimeText = selectTime;
    }

    @NonNull
    public static DateTimePickerLayoutBinding bind(@NonNull View rootView) {
        // Set before each lookup, so after a failed lookup it still holds the id that was not
        // found.
        int id;
        // Each of the 22 checks either goes deeper or breaks out of this block to the throw; only
        // the innermost branch returns.
        missingId:
        {
            // The lookup order below decides which id is named when several are missing. For
            // example, if both et_city and picker_city are absent, the lookup of et_city fails
            // first, and id still holds R.id.et_city when the throw runs.
            id = R.id.container_city;
            // findChildViewById searches rootView's children and returns null when none carries
            // the id.
            RelativeLayout containerCity = ViewBindings.findChildViewById(rootView, id);
            if (containerCity != null) {
                id = R.id.container_datetime_pickers;
                LinearLayout containerDatetimePickers = ViewBindings.findChildViewById(rootView, id);
                if (containerDatetimePickers != null) {
                    id = R.id.container_end_number_pickers;
                    LinearLayout containerEndNumberPickers = ViewBindings.findChildViewById(rootView, id);
                    if (containerEndNumberPickers != null) {
                        id = R.id.container_picker_city;
                        RelativeLayout containerPickerCity = ViewBindings.findChildViewById(rootView, id);
                        if (containerPickerCity != null) {
                            id = R.id.container_picker_stations;
                            RelativeLayout containerPickerStations = ViewBindings.findChildViewById(rootView, id);
                            if (containerPickerStations != null) {
                                id = R.id.container_start_number_pickers;
                                LinearLayout containerStartNumberPickers = ViewBindings.findChildViewById(rootView, id);
                                if (containerStartNumberPickers != null) {
                                    id = R.id.container_station;
                                    RelativeLayout containerStation = ViewBindings.findChildViewById(rootView, id);
                                    if (containerStation != null) {
                                        id = R.id.container_times;
                                        LinearLayout containerTimes = ViewBindings.findChildViewById(rootView, id);
                                        if (containerTimes != null) {
                                            id = R.id.et_city;
                                            // The result is typed by this assignment, so a view
                                            // with the right id but a different class throws
                                            // ClassCastException here rather than the missing-view
                                            // NullPointerException.
                                            TextInputEditText etCity = ViewBindings.findChildViewById(rootView, id);
                                            if (etCity != null) {
                                                id = R.id.et_end_time;
                                                TextInputEditText etEndTime = ViewBindings.findChildViewById(rootView, id);
                                                if (etEndTime != null) {
                                                    id = R.id.et_start_time;
                                                    TextInputEditText etStartTime = ViewBindings.findChildViewById(rootView, id);
                                                    if (etStartTime != null) {
                                                        id = R.id.et_station;
                                                        TextInputEditText etStation = ViewBindings.findChildViewById(rootView, id);
                                                        if (etStation != null) {
                                                            id = R.id.img_station_down_arrow;
                                                            // Looked up as img_station_down_arrow and stored in
                                                            // the field stationDownArrow.
                                                            ImageView stationDownArrow = ViewBindings.findChildViewById(rootView, id);
                                                            if (stationDownArrow != null) {
                                                                id = R.id.picker_city;
                                                                // These picker lookups use picker_ ids, which are
                                                                // distinct from the container_picker_ ids checked
                                                                // earlier.
                                                                NumberPicker pickerCity = ViewBindings.findChildViewById(rootView, id);
                                                                if (pickerCity != null) {
                                                                    id = R.id.picker_end_date;
                                                                    NumberPicker pickerEndDate = ViewBindings.findChildViewById(rootView, id);
                                                                    if (pickerEndDate != null) {
                                                                        id = R.id.picker_end_time;
                                                                        NumberPicker pickerEndTime = ViewBindings.findChildViewById(rootView, id);
                                                                        if (pickerEndTime != null) {
                                                                            id = R.id.picker_start_date;
                                                                            NumberPicker pickerStartDate = ViewBindings.findChildViewById(rootView, id);
                                                                            if (pickerStartDate != null) {
                                                                                id = R.id.picker_start_time;
                                                                                NumberPicker pickerStartTime = ViewBindings.findChildViewById(rootView, id);
                                                                                if (pickerStartTime != null) {
                                                                                    id = R.id.picker_stations;
                                                                                    NumberPicker pickerStations = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (pickerStations != null) {
                                                                                        id = R.id.text_input_layout_end_time;
                                                                                        // End time is checked before start time here, as
                                                                                        // with the NumberPickers and edit texts above.
                                                                                        TextInputLayout textInputLayoutEndTime = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (textInputLayoutEndTime != null) {
                                                                                            id = R.id.text_input_layout_start_time;
                                                                                            TextInputLayout textInputLayoutStartTime = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (textInputLayoutStartTime != null) {
                                                                                                id = R.id.tv_select_time;
                                                                                                // The same tv_select_time view carries three names:
                                                                                                // this local, the constructor's selectTime and the
                                                                                                // field selectTimeText.
                                                                                                TextView selectTimeTextView = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (selectTimeTextView != null) {
                                                                                                    // Casts the root to LinearLayout; a different root
                                                                                                    // type fails here only after all 22 lookups have
                                                                                                    // succeeded.
                                                                                                    return new DateTimePickerLayoutBinding((LinearLayout) rootView, containerCity, containerDatetimePickers, containerEndNumberPickers, containerPickerCity, containerPickerStations, containerStartNumberPickers, containerStation, containerTimes, etCity, etEndTime, etStartTime, etStation, stationDownArrow, pickerCity, pickerEndDate, pickerEndTime, pickerStartDate, pickerStartTime, pickerStations, textInputLayoutEndTime, textInputLayoutStartTime, selectTimeTextView);
                                                                                                }
                                                                                                // Each break leaves id at the value set just before
                                                                                                // the failed lookup, so the outermost break reports
                                                                                                // container_city and this innermost one reports
                                                                                                // tv_select_time.
                                                                                                break missingId;
                                                                                            }
                                                                                            break missingId;
                                                                                        }
                                                                                        break missingId;
                                                                                    }
                                                                                    break missingId;
                                                                                }
                                                                                break missingId;
                                                                            }
                                                                            break missingId;
                                                                        }
                                                                        break missingId;
                                                                    }
                                                                    break missingId;
                                                                }
                                                                break missingId;
                                                            }
                                                            break missingId;
                                                        }
                                                        break missingId;
                                                    }
                                                    break missingId;
                                                }
                                                break missingId;
                                            }
                                            break missingId;
                                        }
                                        break missingId;
                                    }
                                    break missingId;
                                }
                                break missingId;
                            }
                            break missingId;
                        }
                        break missingId;
                    }
                    break missingId;
                }
                break missingId;
            }
        }
        // getResourceName gives the full package:type/entry form; for example, a missing
        // picker_stations view is reported under that entry with its package and the id type.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Returns the LinearLayout root that bind was given.
     */
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
