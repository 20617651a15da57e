/*
 * Limits an edit field to a maximum length and shows a warning toast when the user types into a
 * field that is already full.
 */
package org.dravoza.kgty.fiter;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import org.dravoza.kgty.common.Constant;

/**
 * editetextの文字数制限のギャップ.
 */
public class KaguInputFilter extends InputFilter.LengthFilter {

    private Context context;
    private String alertStr;
    private int max;

    /**
     * 構造関数.
     *
     * @param max 最大長
     * @param context 画面
     * @param alertStr 警告ワード
     */
    public KaguInputFilter(int max, Context context, String alertStr) {
        super(max);
        this.context = context;
        this.alertStr = alertStr;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {

        // Fires only when text is inserted while the field is already at max; the shared
        // Constant._toastTime allows one toast per Constant.INTERVAL across all fields, and the
        // truncation itself is left to LengthFilter.
        if (source.length() > 0  && dest.length() == this.max) {
            if ((System.currentTimeMillis() - Constant._toastTime) > Constant.INTERVAL) {
                Constant._toastTime = System.currentTimeMillis();
                Toast . makeText(this.context, alertStr, Toast.LENGTH_SHORT).show();
            }
        }
        return super.filter(source, start, end, dest, dstart, dend);
    }
}
