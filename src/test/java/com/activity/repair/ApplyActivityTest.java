/*
 * Tests ApplyActivity's repair request form. It checks that a complete form is sent as a mail to a
 * local SMTP server, and that missing fields or a failed send show a message in BaseActivity's
 * loading popup. setUp fills UserSession with three vehicles, 10003 to 10005 with plates "粤B" plus
 * the vid, as both a list and a map. The plate spinner is filled from these, or from the single
 * vehicle named in the intent. The helpers pick a date from the date fragment's grid, type into
 * the edit texts, press submit and read the popup's text by reflection.
 */
package com.activity.repair;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.activity.main.SettingActivity;
import com.alibaba.fastjson.JSON;
import com.eltaza.AppTestSupport;
import com.eltaza.bean.RealInfoBean;
import com.eltaza.bean.VehiclesBean;
import com.eltaza.data.Keys;
import com.eltaza.data.UserSession;
import com.eltaza.mail.SendMailTest;
import com.eltaza.widget.BaseActivity;
import com.eltaza.wrm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Repair application, mailed to the SMTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyActivityTest {

    private SendMailTest.Smtp smtp;

    @Before
    public void setUp() throws Exception {
        // Without this a debounce flag left over from an earlier test could swallow the submit
        // clicks.
        AppTestSupport.enableClicks();
        List<VehiclesBean> vehicles = new ArrayList<>();
        Map<String, VehiclesBean> map = new HashMap<>();
        for (String vid : new String[]{"10003", "10004", "10005"}) {
            VehiclesBean vehicle = new VehiclesBean();
            vehicle.vid = vid;
            vehicle.plateNo = "粤B" + vid;
            vehicles.add(vehicle);
            map.put(vid, vehicle);
        }
        // The session must hold the vehicles before any ApplyActivity is built, since the plate
        // spinner is filled from it.
        UserSession.getInstance().setListVehicles(vehicles);
        UserSession.getInstance().setMapVehicles(map);
    }

    @After
    public void tearDown() throws Exception {
        // Runs work still queued on the main looper before the SMTP server is stopped and the
        // singletons are cleared.
        ShadowLooper.idleMainLooper();
        // The second test sets smtp to null after stopping it itself.
        if (smtp != null) {
            smtp.stop();
        }
        AppTestSupport.resetSingletons();
    }

    /**
     * Reads BaseActivity's private windowLoading popup; returns null when there is none or it is
     * hidden, otherwise the text of its remind view.
     */
    private static String popupText(BaseActivity activity) throws Exception {
        Field field = BaseActivity.class.getDeclaredField("windowLoading");
        field.setAccessible(true);
        PopupWindow popup = (PopupWindow) field.get(activity);
        if (popup == null || !popup.isShowing()) {
            return null;
        }
        return ((TextView) popup.getContentView().findViewById(R.id.layout_loading_textview_remind)).getText().toString();
    }

    private static void pickDate(ApplyActivity activity, int position) {
        GridView grid = (GridView) activity.getSupportFragmentManager().findFragmentById(R.id.activity_apply_fragment_date)
                .getView().findViewById(R.id.fragment_date_gridview);
        // A view built by the adapter with no convertView stands in for the tapped cell. Position
        // 0 is the date after today, as the check in applyFromSettingsIsMailed shows.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static void type(ApplyActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void submit(ApplyActivity activity) {
        activity.findViewById(R.id.activity_apply_textview_submit).performClick();
    }

    @Test
    public void applyFromSettingsIsMailed() throws Exception {
        smtp = SendMailTest.startSmtp();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.activity_setting_layout_reparis).performClick();
        // Clicking the repair row in SettingActivity queues an intent, and ApplyActivity is built
        // from that intent, as when opened from settings.
        final ApplyActivity activity = Robolectric.buildActivity(ApplyActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        ((Spinner) activity.findViewById(R.id.activity_apply_spinner_type)).setSelection(2);
        Spinner plates = (Spinner) activity.findViewById(R.id.activity_apply_spinner_plate);
        // All three session vehicles are offered; index 1 is 粤B10004, the plate expected in the
        // mail body.
        assertEquals(3, plates.getCount());
        plates.setSelection(1);
        pickDate(activity, 0);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Tomorrow formatted as yyyy-MM-dd; the shown date may carry more after it, hence
        // startsWith.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(tomorrow.getTime());
        String shown = ((TextView) activity.findViewById(R.id.activity_apply_textview_date)).getText().toString();
        assertTrue(shown, shown.startsWith(date));
        type(activity, R.id.activity_apply_edittext_contact, "13800001111");
        type(activity, R.id.activity_apply_edittext_content, "空调不制冷");
        submit(activity);

        MimeMessage[] mails = smtp.waitForMails(1);
        assertEquals(1, mails.length);
        assertEquals("车辆监控_自主工单_维修", mails[0].getSubject());
        String body = mails[0].getContent().toString();
        // The body lists plate, date as shown, contact and content, in that order, one a line.
        assertTrue(body, body.startsWith("车牌号码:粤B10004\n预约日期:" + shown + "\n联系方式:13800001111\n维保内容:空调不制冷"));
        AppTestSupport.waitFor(() -> "提交成功".equals(popupText(activity)), 5000);
    }

    @Test
    public void applyFromMapOffersItsVehicleAndRefusesEmptyFields() throws Exception {
        RealInfoBean realInfo = new RealInfoBean();
        realInfo.vid = "10005";
        realInfo.alarm = "劫警报警";
        // The vehicle is passed as RealInfoBean JSON under Keys.Intent_Activity, which limits the
        // plate spinner to vehicle 10005.
        Intent intent = new Intent().putExtra(Keys.Intent_Activity, JSON.toJSONString(realInfo));
        final ApplyActivity activity = Robolectric.buildActivity(ApplyActivity.class, intent).setup().get();
        Spinner plates = (Spinner) activity.findViewById(R.id.activity_apply_spinner_plate);
        assertEquals(1, plates.getCount());
        assertEquals("粤B10005", plates.getSelectedItem());

        // Submit checks the fields in order (date, then contact, then content) and shows the
        // message for the first one missing.
        submit(activity);
        assertEquals("请选择日期", popupText(activity));
        pickDate(activity, 6);
        submit(activity);
        assertEquals("请输入联系方式", popupText(activity));
        type(activity, R.id.activity_apply_edittext_contact, "13800001111");
        submit(activity);
        assertEquals("请输入维保内容", popupText(activity));
        type(activity, R.id.activity_apply_edittext_content, "保养");
        // Starting and then stopping the SMTP server leaves nothing listening, so the send fails
        // with the network message. Setting smtp to null keeps tearDown from stopping it twice.
        smtp = SendMailTest.startSmtp();
        smtp.stop();
        smtp = null;
        submit(activity);
        AppTestSupport.waitFor(() -> "提交失败,请检查网络".equals(popupText(activity)), 10000);

        // With no vehicles in the session, submit reports that none can be chosen, before any
        // field is checked.
        UserSession.getInstance().setListVehicles(new ArrayList<VehiclesBean>());
        ApplyActivity empty = Robolectric.buildActivity(ApplyActivity.class).setup().get();
        submit(empty);
        assertEquals("没有可选的车辆", popupText(empty));
    }
}
