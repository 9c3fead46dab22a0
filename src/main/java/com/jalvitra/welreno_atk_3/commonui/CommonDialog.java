/*
 * Builds a reusable alert dialog from one inflated layout holding a title, an optional centre
 * image, a message, and two buttons split by a divider. The one-argument constructor, or create,
 * looks the views up once and keeps them in fields. Every setter then writes to those views and
 * returns the dialog, so calls can be chained before show(). Each button setter makes a click
 * dismiss the dialog before it runs the caller's listener. Each also sets the divider from the
 * other button's current visibility, so the last button setter called decides whether the divider
 * shows.
 */
package com.jalvitra.welreno_atk_3.commonui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvitra.welreno_atk_3.R;

/**
 * Description : 一个通用的class
 */
public class CommonDialog extends Dialog {

    private Context context;
    private Button left_btn;
    private Button right_btn;
    private TextView message_tv;
    private TextView title_tv;
    private View view_vertical_line;
    private ImageView imageCenter;

    public static CommonDialog create(Context context) {
        return new CommonDialog(context);
    }

    public CommonDialog(Context context) {
        // The fixed dialog style is applied here, and the views are found on the inflated tree
        // before it becomes the content view; the setters depend on those fields.
        super(context, R.style.normaldialog_style);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
        title_tv = view.findViewById(R.id.title);
        imageCenter = view.findViewById(R.id.img_tip);
        message_tv = view.findViewById(R.id.message);
        left_btn = view.findViewById(R.id.cancel_btn);
        view_vertical_line = view.findViewById(R.id.view_vertical_line);
        right_btn = view.findViewById(R.id.confirm_btn);
        // The content fills the dialog's width, and its height wraps the inflated views.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The theme argument is ignored in favour of the fixed style, and no layout is inflated here,
     * so every view field stays null.
     */
    public CommonDialog(Context context, int theme) {
        super(context, R.style.normaldialog_style);
        this.context = context;
    }

    /**
     * Takes a View visibility constant such as View.GONE; a null left button is skipped rather
     * than touched.
     */
    public CommonDialog setCancleIsVisibility(int visiable){
        if(left_btn != null) left_btn.setVisibility(visiable);
        return this;
    }

    public CommonDialog setMessage(String message) {
        // A null message leaves whatever text the layout or an earlier call set.
        if (message != null) message_tv.setText(message);
        return this;
    }

    public CommonDialog setMessageShake(boolean shake) {
        // The animation plays once per call with true; false does nothing and does not stop a
        // running shake.
        if (shake) message_tv.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_smail));
        return this;
    }

    public CommonDialog setMessageColor(@ColorRes int color) {
        message_tv.setTextColor(getContext().getResources().getColor(color));
        return this;
    }

    public CommonDialog setTitle(String title) {
        // Both null and the empty string hide the title entirely; any other text shows it in fake
        // bold.
        if ("".equals(title) || title == null) {
            title_tv.setVisibility(View.GONE);
        } else {
            title_tv.setVisibility(View.VISIBLE);
            title_tv.setText(title);
            title_tv.getPaint().setFakeBoldText(true);
        }
        return this;
    }

    public CommonDialog setTitle_color(@ColorRes int color) {
        title_tv.setTextColor(getContext().getResources().getColor(color));
        return this;
    }

    public CommonDialog setContent_color(@ColorRes int color) {
        message_tv.setTextColor(getContext().getResources().getColor(color));
        return this;
    }

    public CommonDialog setLeftButton_color(@ColorRes int color) {
        left_btn.setTextColor(getContext().getResources().getColor(color));
        return this;
    }

    public CommonDialog setRightButton_color(@ColorRes int color) {
        right_btn.setTextColor(getContext().getResources().getColor(color));
        return this;
    }

    public CommonDialog setCancelAble(boolean cancelable) {
        // The one flag controls both back-key cancelling and cancelling by a touch outside the
        // dialog.
        setCancelable(cancelable);

        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public CommonDialog setImageCenter(@DrawableRes int res) {
        // The image view only becomes visible once a drawable is set; without this call it keeps
        // the layout's default visibility.
        imageCenter.setImageResource(res);
        imageCenter.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setRightClick(String text, final View.OnClickListener listener) {
        right_btn.setText(text);
        right_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissal happens before the callback, so the listener runs on an already
                // dismissed dialog; a null listener simply closes it.
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        right_btn.setVisibility(View.VISIBLE);
        // For example, if the left button is still GONE when the right one is set, the divider
        // hides; a later setLeftOnclick sees the right button VISIBLE and shows the divider.
        if (left_btn.getVisibility() == View.GONE) {
            //只有一个按钮时不需要分割线
            view_vertical_line.setVisibility(View.GONE);
        } else {
            view_vertical_line.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public CommonDialog setLeftOnclick(String text, final View.OnClickListener listener) {
        left_btn.setText(text);
        left_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        left_btn.setVisibility(View.VISIBLE);
        if (right_btn.getVisibility() == View.GONE) {
            view_vertical_line.setVisibility(View.GONE);

        } else {
            view_vertical_line.setVisibility(View.VISIBLE);

        }
        return this;
    }

    public CommonDialog setOnDismiss(final DialogInterface.OnDismissListener listener) {
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The stored context is cleared on dismiss, and the given listener is then called
                // without a null check, so it must be non-null.
                context = null;
                listener.onDismiss(dialog);
            }
        });
        return this;
    }
}
