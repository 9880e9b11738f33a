// Stand-in for the com.jzxiang.pickerview library's TimePickerDialog, written from this app's calls.
package com.jzxiang.pickerview;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

/**
 * A dialog with a title, a date picker and a 24-hour time picker set to the given time, and
 * cancel / sure buttons; "sure" reports the picked time (to the minute) to the callback. Views are
 * built in code. The texts, time and colour live in the arguments; the callback in a field.
 */
public class TimePickerDialog extends DialogFragment {
    private static final String KEY_TITLE = "title", KEY_CANCEL = "cancel", KEY_SURE = "sure",
            KEY_MILLIS = "millis", KEY_COLOR = "themeColor", KEY_TYPE = "type";

    private OnDateSetListener callBack;

    public static class Builder {
        private final Bundle args = new Bundle();
        private OnDateSetListener callBack;
        private int wheelItemTextSize;

        public Builder setCancelStringId(String text) {
            args.putString(KEY_CANCEL, text);
            return this;
        }

        public Builder setSureStringId(String text) {
            args.putString(KEY_SURE, text);
            return this;
        }

        public Builder setTitleStringId(String text) {
            args.putString(KEY_TITLE, text);
            return this;
        }

        public Builder setCurrentMillseconds(long millis) {
            args.putLong(KEY_MILLIS, millis);
            return this;
        }

        /**
         * The type is saved in the arguments but never read when the views are built, so this stub
         * always shows both a date picker and a time picker, unlike the library, where the type
         * decides which wheels the dialog shows.
         */
        public Builder setType(Type type) {
            args.putString(KEY_TYPE, type.name());
            return this;
        }

        /** Kept only: the stand-in uses the platform pickers, which have no wheel items. */
        public Builder setWheelItemTextSize(int size) {
            wheelItemTextSize = size;
            return this;
        }

        public Builder setThemeColor(int color) {
            args.putInt(KEY_COLOR, color);
            return this;
        }

        public Builder setCallBack(OnDateSetListener listener) {
            callBack = listener;
            return this;
        }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.setArguments(new Bundle(args));
            dialog.callBack = callBack;
            return dialog;
        }
    }

    public TimePickerDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        int color = args.getInt(KEY_COLOR, Color.DKGRAY);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(getActivity());
        title.setText(args.getString(KEY_TITLE, ""));
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(color);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setPadding(pad, pad, pad, pad);
        root.addView(title);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(args.getLong(KEY_MILLIS, System.currentTimeMillis()));
        final DatePicker datePicker = new DatePicker(getActivity());
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        final TimePicker timePicker = new TimePicker(getActivity());
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        LinearLayout pickers = new LinearLayout(getActivity());
        pickers.setOrientation(LinearLayout.VERTICAL);
        pickers.setGravity(Gravity.CENTER_HORIZONTAL);
        pickers.addView(datePicker);
        pickers.addView(timePicker);
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(pickers);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(getActivity());
        cancel.setText(args.getString(KEY_CANCEL, ""));
        cancel.setTextColor(color);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button sure = new Button(getActivity());
        sure.setText(args.getString(KEY_SURE, ""));
        sure.setTextColor(color);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                if (callBack != null) callBack.onDateSet(TimePickerDialog.this, picked.getTimeInMillis());
                dismiss();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(sure, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        return root;
    }
}
