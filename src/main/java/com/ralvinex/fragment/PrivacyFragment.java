/*
 * Shows a dialog that cannot be cancelled and asks the user to accept the privacy terms. If the
 * agreement is already stored, onCreate posts message 4 to BaseAnchorImpl.mHandler and dismisses
 * at once. Agreeing stores the flag and posts the same message, while disagreeing finishes the
 * host activity. The body text carries a coloured, clickable span over the agreement title.
 * Tapping it opens ProtocolActivity with a signed URL built by doGetYinsiUrl.
 */
package com.ralvinex.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralvinex.net.Constant;
import com.ralvinex.ui.ProtocolActivity;
import com.ralvinex.utils.AppVersionUtils;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.FileNameUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;

import java.util.HashMap;

public class PrivacyFragment extends DialogFragment {


    TextView tvPrivacyContent;
    TextView tvPrivacyAgree;
    TextView tvPrivacyDisAgree;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_TITLE, ResourceUtils.getResourceId(getActivity(), "style",
                "CommonDialogTheme"));
        // Back presses and outside touches cannot close the dialog, so the user must choose agree
        // or disagree.
        setCancelable(false);
        // A user who already agreed gets the same handler message as the agree button, so whatever
        // waits on it carries on without seeing the dialog.
        if (PreferenceUtils.isAgreePrivacy(getActivity())){
            Message message = new Message();
            message.what = 4;
            BaseAnchorImpl.mHandler.sendMessage(message);
            dismiss();
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceId(getActivity(), "layout",
                "fragment_privacy"), container, false);

        // initWindow returns early when there is no dialog or window, so the fragment still
        // inflates if the window is not available yet.
        this.initWindow();
        tvPrivacyContent = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "id",
                "tv_privacy_content"));
        tvPrivacyAgree = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "id",
                "tv_privacy_agree"));
        tvPrivacyDisAgree = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "id",
                "tv_privacy_cancel"));
        initProtocolTv(getActivity(), tvPrivacyContent);
        tvPrivacyAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtils.setAgreePrivacy(getActivity(), true);
                // Any exception from sending, such as a null handler, is swallowed, so dismiss
                // still runs and the stored agreement stays set.
                try {
                    Message message = new Message();
                    message.what = 4;
                    BaseAnchorImpl.mHandler.sendMessage(message);
                }catch (Exception e){

                }
                dismiss();
            }
        });
        tvPrivacyDisAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement flag is left unset, so the dialog appears again the next time this
                // fragment is created.
                getActivity().finish();
            }
        });
        return view;
    }

    private void initWindow() {
        if (this.getDialog() == null) {
            return;
        }
        Window dialogWindow = this.getDialog().getWindow();
        if (dialogWindow == null) {
            return;
        }
        // Zero padding and a transparent background let the inflated layout alone fill the 300 by
        // 300 dp window.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = dip2px(getActivity(), 300);
        params.height = dip2px(getActivity(), 300);

        dialogWindow.setAttributes(params);
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel. For example, 300 dp at density
     * 2.75 gives 825.5, which becomes 825. A null context returns 0.
     */
    public int dip2px(Context ctx, float dpValue) {
        if (ctx != null) {
            final float scale = ctx.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        } else {
            return 0;
        }
    }

    public String doGetYinsiUrl() {
        String appid = PreferenceUtils.getAppid(BaseAnchorImpl.sAppContext);
        // Fallback used when the version code cannot be read and NameNotFoundException is caught.
        String aid = "3";
        try {
            aid = String.valueOf(AppVersionUtils.getVersionCode(BaseAnchorImpl.sAppContext));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("appid", appid);
        map.put("aid", aid);
        // The signature is computed from exactly the two query parameters, appid and aid, so the
        // server can check that they were not altered.
        String sign = FileNameUtils.getSign(map, "YOUR_SIGN_KEY");
        return Constant.getHostUrl() + "/inapi/privacy"
                + "?appid=" + appid + "&aid=" + aid + "&sign=" + sign;
    }

    public void initProtocolTv(Context context, TextView tvPrivacyContent) {
        String content = "我们依据最新的法律要求制定了隐私协议。\n\n" + "\t\t\t\t" + "请您充分阅读并理解相关条款，包括但不限于：我们如何收集和使用您的个人信息；我们如何共享、转让、公开披露您的个人信息；我们如何保护和保存您的个人信息；您的权利等内容。\n\n" + "\t\t\t\t" + "您可以阅读隐私保护协议&儿童隐私保护协议了解详细信息。如您同意，请点击“同意”开始接受我们的服务。";
        SpannableString spannableString = new SpannableString(content);
        // Span bounds come from locating the agreement phrase in content, so editing either the
        // text or the phrase must keep the phrase present, or indexOf returns -1.
        spannableString.setSpan(new ClickableSpan() {
            // Empty on purpose, which suppresses the default link underline and colour; the colour
            // comes from the ForegroundColorSpan below instead.
            public void updateDrawState(TextPaint ds) {
            }

            public void onClick(View widget) {
                // Records the current privacy version as seen before opening the agreement page.
                PreferenceUtils.setPrivateVersionVis(getActivity(), PreferenceUtils.getPrivateVersion(getActivity()));
                ProtocolActivity.start(getActivity(), doGetYinsiUrl());
            }
        }, content.indexOf("隐私保护协议&儿童隐私保护协议"), content.indexOf("隐私保护协议&儿童隐私保护协议") + "隐私保护协议&儿童隐私保护协议".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF6D00")), content.indexOf("隐私保护协议&儿童隐私保护协议"), content.indexOf("隐私保护协议&儿童隐私保护协议") + "隐私保护协议&儿童隐私保护协议".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//改颜色
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpan.
        tvPrivacyContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacyContent.setHighlightColor(Color.TRANSPARENT); //设置点击后的颜色为透明，否则会一直出现高亮
        tvPrivacyContent.setText(spannableString);
    }
}
