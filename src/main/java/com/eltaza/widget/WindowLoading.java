/*
 * Shows a centred popup over an Activity's content with an icon and a line of text, either a
 * spinning loading icon or a static result icon. A Handler carries a single dismiss message,
 * scheduled 1000 ms after a show when auto-dismiss is requested. Every show cancels any pending
 * dismiss first, and dismiss removes it, so an earlier timer cannot close a later display.
 */
package com.eltaza.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eltaza.util.ViewReset;
import com.eltaza.wrm.R;

/**
 * 加载动画
 *
 */
public class WindowLoading extends PopupWindow {
    private Activity activity;
    @BindView(R.id.layout_loading_imageview_icon)
    ImageView ivIcon;
    @BindView(R.id.layout_loading_textview_remind)
    TextView tvRemind;
    private final int Flag_DelayTime = 1000;
    private final int Flag_Dismiss = 0;
    private View vRoot;
    private RotateAnimation animRotate;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Flag_Dismiss:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * The context must be an Activity, because it supplies the window, the inflater and the anchor
     * view.
     */
    WindowLoading(Context context) {
        super(context);
        this.activity = (Activity) context;
        init();
    }

    private void init() {
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);
        // The activity's content view is the anchor that showAtLocation centres the popup on.
        vRoot = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // The throwaway parent only provides layout parameters for inflation, and the view is not
        // attached to it.
        View v = activity.getLayoutInflater().inflate(R.layout.layout_wloading, new LinearLayout(activity), false);
        // Must come before the animation setup, because the overridden setContentView binds
        // ivIcon.
        setContentView(v);
        // Turns from 360 to 0 degrees about the icon's centre, one turn per second, repeating
        // without end at constant speed.
        animRotate = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animRotate.setDuration(1000);
        animRotate.setRepeatCount(Animation.INFINITE);
        animRotate.setRepeatMode(Animation.RESTART);
        animRotate.setInterpolator(new LinearInterpolator());
        ivIcon.setAnimation(animRotate);
    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        ButterKnife.bind(this, contentView);
        ViewReset viewReset = new ViewReset();
        viewReset.setViewsSize(contentView);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        handler.removeMessages(Flag_Dismiss);
    }

    /**
     * 显示加载中
     *
     * @param show        显示的文字
     * @param willDismiss 是否在预设时间后消失
     */
    void showWhitLoading(String show, boolean willDismiss) {
        // Cancels any pending dismiss so an earlier timer cannot hide this display, and restores
        // the spin if a result display cleared it.
        handler.removeMessages(Flag_Dismiss);
        ivIcon.setImageResource(R.drawable.ic_window_loading);
        if (ivIcon.getAnimation() == null) {
            ivIcon.setAnimation(animRotate);
        }
        tvRemind.setText(show);
        showAtLocation(vRoot, Gravity.CENTER, 0, 0);
        if (willDismiss) {
            handler.sendEmptyMessageDelayed(Flag_Dismiss, Flag_DelayTime);
        }
    }

    /**
     * 显示对错结果
     *
     * @param content 显示的文字
     */
    void showLoadResult(String content) {
        handler.removeMessages(Flag_Dismiss);
        // Clears the spin so the result icon stays still; this form always dismisses after 1000
        // ms.
        if (ivIcon.getAnimation() != null) {
            ivIcon.clearAnimation();
        }
        ivIcon.setImageResource(R.drawable.ic_window_result);
        tvRemind.setText(content);
        showAtLocation(vRoot, Gravity.CENTER, 0, 0);
        handler.sendEmptyMessageDelayed(Flag_Dismiss, Flag_DelayTime);
    }

    /**
     * Same as the one-argument form, except that the dismiss is scheduled only when willDismiss is
     * true.
     */
    void showLoadResult(String content, boolean willDismiss) {
        handler.removeMessages(Flag_Dismiss);
        if (ivIcon.getAnimation() != null) {
            ivIcon.clearAnimation();
        }
        ivIcon.setImageResource(R.drawable.ic_window_result);
        tvRemind.setText(content);
        showAtLocation(vRoot, Gravity.CENTER, 0, 0);
        if (willDismiss) {
            handler.sendEmptyMessageDelayed(Flag_Dismiss, Flag_DelayTime);
        }
    }

}
