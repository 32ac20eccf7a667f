/*
 * Builds a loading dialog in code: a vertical, centred LinearLayout holding an image that spins
 * continuously, set as the content of a full-screen, translucent Dialog with no title bar. Sizes
 * come from MetricsCache and DensityUtils, and the image is found by name through ResourceHelper.
 * The dialog is returned without being shown, so the caller decides when to show it and may change
 * its settings, as YpfUtils does with cancelability.
 */
package com.dalvolin.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoadingDialogFactory {
    public static Dialog createLoadingDialog(Context context, String text) {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams linlayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(linlayoutParams);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The minimum size is 60 dp wide and 30 dp high (the cached loading width and large
        // spacing), so the box keeps a visible size around the image.
        layout.setMinimumWidth(MetricsCache.getLoadingWidth(context));
        layout.setMinimumHeight (MetricsCache.getLargeSpacing(context));
        ImageView imageView = new ImageView(context);
        // A fixed box of 60×30 dp; at density 2.0 that is 120×60 px.
        int imageViewW = DensityUtils.dp2px(context, 60);
        int imageViewH = DensityUtils.dp2px(context, 30);
        LinearLayout.LayoutParams imageViewParams =
                new LinearLayout.LayoutParams(imageViewW , imageViewH);
        imageViewParams.setMargins(MetricsCache.getLargeSpacing(context), MetricsCache.getMediumSpacing(context),
                MetricsCache.getLargeSpacing(context), MetricsCache.getMediumSpacing(context));
        imageView.setLayoutParams(imageViewParams);
        // ResourceHelper returns 0 when no drawable with this name exists in the app's package.
        imageView.setImageResource(ResourceHelper.getResourceId(context, "drawable", "com_xy_xysdk_iv_bg"));
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams textViewParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.setMargins(0, MetricsCache.getSmallSpacing(context),
                0, MetricsCache.getMediumSpacing(context));
        textViewParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(textViewParams);
        textView.setTextColor(Color.parseColor("#616161"));
        textView.setTextSize(15.0F);
        textView.setText("正在加载中。。。");
        textView.setGravity(Gravity.CENTER);
        layout.addView(imageView);
        // The pivot is at half the view's own width and height, so the image turns about its
        // centre.
        RotateAnimation rotateAnimation =
                new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        // One turn takes 1500 ms.
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(1500L);
        // Linear interpolation keeps the speed constant, so the repeated turns join without
        // slowing down at each restart.
        rotateAnimation.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rotateAnimation);
        if (!StringUtils.isEmpty(text)) {
            textView.setText(text);
        }
        Dialog myProgressDialog = new Dialog(context,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // Cancelable here, but YpfUtils switches it to false after creation and handles the back
        // key itself.
        myProgressDialog.setCancelable(true);
        myProgressDialog.setContentView(layout);
        return myProgressDialog;
    }
}
