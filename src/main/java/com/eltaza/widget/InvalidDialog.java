/*
 * A modal dialog that shows a message in one TextView and colours a count red inside text built
 * from resource arrays; one confirm view closes it. Each show method calls show() before touching
 * tvContent, because Dialog.show runs onCreate on first use, and onCreate inflates the layout and
 * binds the fields. The last span built by showInvalid is kept so that showInvalidAgain can show
 * it again.
 */
package com.eltaza.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eltaza.util.ViewReset;
import com.eltaza.wrm.R;

/**
 * 文字中有红色字样
 */
public class InvalidDialog extends Dialog {

    private Context context;
    private String TAG;

    @BindView(R.id.layout_invalid_textview_content)
    TextView tvContent;

    @BindArray(R.array.array_valid)
    String[] saValid;

    @BindArray(R.array.array_monitor)
    String[] saMonitor;

    @BindString(R.string.invalidmore30)
    String sInvalid30;

    public InvalidDialog(Context context) {
        super(context);
        this.context = context;
        TAG = getClass().getSimpleName();
    }

    public InvalidDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        TAG = getClass().getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With attachToRoot true the returned view is the new LinearLayout wrapper that holds the
        // layout, and that wrapper becomes the content view.
        View vRoot = getLayoutInflater().inflate(R.layout.layout_invalid, new LinearLayout(context), true);
        setContentView(vRoot);
        new ViewReset().setViewsSize(vRoot);
        ButterKnife.bind(this);
        // Neither back nor a touch outside closes the dialog; only the confirm view does.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }


    @OnClick(R.id.layout_invalid_textview_knowit)
    public void onClick(TextView view) {
        switch (view.getId()) {
            case R.id.layout_invalid_textview_knowit:
                dismiss();
                break;
        }
    }


    private SpannableString span;

    public void showInvalid(int count) {
        show();
        // saValid needs at least two entries, a prefix and a suffix around the count. The red span
        // runs from the end of the prefix to the start of the suffix. For example, prefix "Found "
        // with count 12 and suffix " items" gives "Found 12 items", index 6 and last 8, so "12" is
        // red.
        String sCount = saValid[0] + count + saValid[1];
        span = new SpannableString(sCount);
        String color = "#FF0000";
        int index = saValid[0].length();
        int last = sCount.length() - saValid[1].length();
        span.setSpan(new ForegroundColorSpan(Color.parseColor(color)), index, last, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContent.setText(span);
    }

    /**
     * Does nothing unless showInvalid has run at least once.
     */
    public void showInvalidAgain() {
        if (span != null) {
            show();
            tvContent.setText(span);
        }
    }

    public void showNotMonitor() {
        show();
        tvContent.setText(sInvalid30);
    }

    /**
     * Colours the count as showInvalid does but from saMonitor. The span is local, so
     * showInvalidAgain still repeats the last showInvalid text.
     */
    public void showNotMonitor(int count) {
        show();
        String sCount = saMonitor[0] + count + saMonitor[1];
        SpannableString span = new SpannableString(sCount);
        String color = "#FF0000";
        int index = saMonitor[0].length();
        int last = sCount.length() - saMonitor[1].length();
        span.setSpan(new ForegroundColorSpan(Color.parseColor(color)), index, last, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContent.setText(span);
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
