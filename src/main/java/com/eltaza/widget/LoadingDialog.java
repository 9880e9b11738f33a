/*
 * A reusable popup with three modes on one layout: a spinning-icon loading message, a titled
 * result that closes itself after a second, and a titled failure with a button. Each mode starts
 * with initShow, which restarts the dialog and hides every part, then shows only the parts that
 * mode needs. Auto-closing goes through a Handler message that dismiss always removes, so a
 * delayed close from one call cannot close content shown by a later call.
 */
package com.eltaza.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.eltaza.util.ViewReset;
import com.eltaza.wrm.R;

public class LoadingDialog extends Dialog {

    @BindView(R.id.layout_loading_imageview_icon)
    ImageView ivIcon;
    @BindView(R.id.layout_loading_textview_title)
    TextView tvTitle;
    @BindView(R.id.layout_loading_textview_content)
    TextView tvContent;


    @BindView(R.id.layout_loading_layout_button)
    LinearLayout layoutButton;
    @BindView(R.id.layout_loading_textview_button)
    TextView tvButton;

    @BindString(R.string.remind)
    String sRemind;

    private Context context;
    private RotateAnimation animRotate;

    /**
     * One value serves as both the spin period and the auto-dismiss delay, in milliseconds.
     */
    private final int Flag_DelayTime = 1000;
    private final int Flag_Dismiss = 0;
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

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    public void setContentView(View contentView) {
        // Every content view set on the dialog goes through ViewReset.
        super.setContentView(contentView);
        new ViewReset().setViewsSize(contentView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating into a new LinearLayout with attachToRoot true makes that wrapper the content
        // view.
        setContentView(getLayoutInflater().inflate(R.layout.layout_loading, new LinearLayout(context), true));
        ButterKnife.bind(this);
        // Pivots at the icon's centre (0.5 of its own width and height) through a full 0 to 360
        // degree turn.
        animRotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animRotate.setDuration(Flag_DelayTime);
        // With the linear interpolator the icon spins at a steady one turn per second.
        animRotate.setRepeatCount(Animation.INFINITE);
        animRotate.setRepeatMode(Animation.RESTART);
        animRotate.setInterpolator(new LinearInterpolator());
        ivIcon.setAnimation(animRotate);
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Removing the pending message here keeps an earlier auto-close from firing after the
        // dialog is shown again.
        handler.removeMessages(Flag_Dismiss);
    }

    private void initShow() {
        // Every show method calls this first. show() runs onCreate on first use, so the bound
        // views exist before their visibility is set.
        if (isShowing()) {
            dismiss();
        }
        show();
        ivIcon.setVisibility(View.GONE);
        tvTitle.setVisibility(View.GONE);
        tvContent.setVisibility(View.GONE);
        layoutButton.setVisibility(View.GONE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void showLoading(String result, boolean willDismiss) {
        initShow();
        // Clears any auto-close still pending from an earlier call made while the dialog was not
        // showing.
        handler.removeMessages(Flag_Dismiss);
        ivIcon.setVisibility(View.VISIBLE);
        ivIcon.setImageResource(R.drawable.ic_window_loading);
        tvContent.setVisibility(View.VISIBLE);
        tvContent.setText(result);
        // With willDismiss false the dialog stays up until dismiss is called.
        if (willDismiss) {
            handler.sendEmptyMessageDelayed(Flag_Dismiss, Flag_DelayTime);
        }
    }

    public void showResult(String result) {
        initShow();
        handler.removeMessages(Flag_Dismiss);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(sRemind);
        tvContent.setVisibility(View.VISIBLE);
        tvContent.setText(result);
        setCancelable(false);
        // Unlike the other modes, a touch outside closes this one; back still does not.
        setCanceledOnTouchOutside(true);
        handler.sendEmptyMessageDelayed(Flag_Dismiss, Flag_DelayTime);
    }

    /**
     * 可用于验证错误等一些显示结果后的一些操作
     */
    public void showFailResult(String result, String button, final ButtonListener buttonListener) {
        // No auto-close is scheduled, so the dialog stays up until the listener or the caller
        // dismisses it.
        initShow();
        handler.removeMessages(Flag_Dismiss);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(sRemind);
        tvContent.setVisibility(View.VISIBLE);
        tvContent.setText(result);
        layoutButton.setVisibility(View.VISIBLE);
        tvButton.setText(button);
        // The click listener is replaced on each call, and buttonListener must be non-null when
        // the button is pressed.
        tvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonListener.clicked();
            }
        });
    }

    public interface ButtonListener {
        void clicked();
    }

}
