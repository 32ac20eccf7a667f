package com.ralvinex.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiFilter implements InputFilter {
    Pattern emoji = Pattern.compile("[^\\u0000-\\uFFFF]");

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        Matcher emojiMatcher = emoji.matcher(source);

        if (!emojiMatcher.find()) {
            return null;
        }
        Context appContext = BaseAnchorImpl.sAppContext;
        if(appContext != null) {
            ToastUtils.showLongToast(appContext, "非法字符");
        }
        return "";
    }
}
