/*
 * Builds an OilFormAdapter over two OilItemBean entries inside a set-up ClauseActivity and checks
 * the rows it inflates. Each TextView shows a fixed label, a colon and the bean's value, and a
 * missing mileage or oil value appears as "-". A convertView passed back in is reused and rebound
 * to the new position's data.
 */
package com.eltaza.adapter;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.repair.ClauseActivity;
import com.eltaza.bean.OilItemBean;
import com.eltaza.wrm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * OilFormAdapter rows as a caller's list shows them: layout_oilform, each value after its
 * view's tag, the "-" defaults, recycled rows rebound.
 */
@RunWith(RobolectricTestRunner.class)
public class OilFormAdapterTest {

    /**
     * Reads a row TextView's current text; a ClassCastException here means the id no longer names
     * a TextView in the row layout.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowEachValueAfterItsLabel() {
        // setup() runs the activity through resume, so it can serve as the context the adapter
        // inflates rows with.
        ClauseActivity activity = Robolectric.buildActivity(ClauseActivity.class).setup().get();
        List<OilItemBean> items = new ArrayList<>();
        OilItemBean first = new OilItemBean();
        first.start = "2018-01-01 08:00:00";
        first.end = "2018-01-01 09:30:00";
        first.time = "1小时30分";
        first.mileage = "85.2";
        first.oilTake = "9.6";
        items.add(first);
        OilItemBean second = new OilItemBean();
        second.start = "2018-01-02 10:00:00";
        second.end = "2018-01-02 10:20:00";
        second.time = "20分";
        // second leaves mileage and oilTake unset, which is what produces the "-" values checked
        // on the recycled row.
        items.add(second);
        ListView parent = new ListView(activity);
        OilFormAdapter adapter = new OilFormAdapter(activity, items);
        assertEquals(2, adapter.getCount());

        View row = adapter.getView(0, null, parent);
        assertEquals("开始时间:2018-01-01 08:00:00", text(row, R.id.layout_oilform_textview_start));
        assertEquals("结束时间:2018-01-01 09:30:00", text(row, R.id.layout_oilform_textview_end));
        assertEquals("行驶时长:1小时30分", text(row, R.id.layout_oilform_textview_time));
        assertEquals("里程:85.2", text(row, R.id.layout_oilform_textview_mileage));
        assertEquals("耗油量:9.6", text(row, R.id.layout_oilform_textview_oil));

        // The row from position 0 goes back in as convertView and must come back as the same View
        // holding position 1's data, so stale text from first would fail the asserts below.
        View recycled = adapter.getView(1, row, parent);
        assertSame(row, recycled);
        assertEquals("开始时间:2018-01-02 10:00:00", text(row, R.id.layout_oilform_textview_start));
        assertEquals("行驶时长:20分", text(row, R.id.layout_oilform_textview_time));
        assertEquals("里程:-", text(row, R.id.layout_oilform_textview_mileage));
        assertEquals("耗油量:-", text(row, R.id.layout_oilform_textview_oil));
    }
}
