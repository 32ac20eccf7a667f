/*
 * Builds a loading dialog entirely in code, without an XML layout. A vertical, centered
 * LinearLayout holds an image that spins endlessly and is set as the content of a full-screen
 * translucent Dialog that Back can cancel. Sizes come from SizeUtils and DisplayUtils, so margins
 * and dimensions scale with screen density. The dialog is returned without being shown.
 */
package com.ralvinex.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoadingDialogUtils {
    public static Dialog createLoadingDialog(Context c, String msg) {
        LinearLayout layout = new LinearLayout(c);    //定义一个LinearLayout布局
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setMinimumWidth(SizeUtils.getPadding60(c));//设置最小宽度
        layout.setMinimumHeight(SizeUtils.getPadding30(c));
        ImageView imageView = new ImageView(c);//定义一个imgview显示图片
        // The image box is fixed at 60 by 30 dp, for example 120 by 60 px at density 2, with 30 dp
        // side margins and 20 dp top and bottom margins.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(c, 60), DisplayUtils.dpToPx(c, 30));
        lp.setMargins(SizeUtils.getPadding30(c), SizeUtils.getPadding20(c), SizeUtils.getPadding30(c), SizeUtils.getPadding20(c));
        imageView.setLayoutParams(lp);
        // The drawable is resolved by name through ResourceUtils rather than through a generated R
        // field.
        imageView.setImageResource(ResourceUtils.getResourceId(c, "drawable", "com_xy_xysdk_iv_bg"));
        TextView textView = new TextView(c);//定义一个文本框显示文本
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, SizeUtils.getPadding15(c), 0, SizeUtils.getPadding20(c));
        lp.gravity = Gravity.CENTER;
        textView.setLayoutParams(lp);

        textView.setTextColor(Color.parseColor("#616161"));            //设置字体颜色
        textView.setTextSize(15);                //设置字体大小
        textView.setText("正在加载中。。。");
        textView.setGravity(Gravity.CENTER);
        layout.addView(imageView);            // 添加imgview
        // The pivot is the image's own center. One turn every 1500 ms, with a linear interpolator
        // and infinite repeats, gives a steady 240 degrees per second.
        final RotateAnimation rotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setDuration(1500);
        rotateAnim.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rotateAnim);

        // 文字赋值
        if (!StringUtils.isEmpty(msg)) {
            // The default text stays unless StringUtils reports msg as non-empty.
            textView.setText(msg);
        }

        Dialog loadingDialog = new Dialog(c, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);//用style的形式构造
        loadingDialog.setCancelable(true);                            // 是否可以按“后退键”取消
        loadingDialog.setContentView(layout);
        return loadingDialog;
    }
}
