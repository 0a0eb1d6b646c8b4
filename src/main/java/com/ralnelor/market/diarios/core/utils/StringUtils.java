package com.ralnelor.market.diarios.core.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Text helpers.
 */
public class StringUtils {

    /**
     * Makes the first occurrence of clickableText inside the label clickable, calling listener on
     * tap. Does nothing when the label does not contain that text.
     */
    public static void clickify(TextView view, final String clickableText, final View.OnClickListener listener) {
        CharSequence text = view.getText();
        // An empty clickableText is refused because indexOf("") matches at 0 and would produce an
        // empty span.
        if (text == null || clickableText == null || clickableText.length() == 0) {
            return;
        }

        int start = text.toString().indexOf(clickableText);
        if (start < 0) {
            return;
        }
        int end = start + clickableText.length();

        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }
        };

        // An existing Spannable is reused so spans already on the label are kept; plain text is
        // wrapped in a new SpannableString.
        Spannable spannable = (text instanceof Spannable) ? (Spannable) text : new SpannableString(text);
        spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannable);
        // sin esto el span no recibe los toques
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Compares dotted versions ("2.10.1") numerically part by part; a missing part counts as 0, so
     * "1.2" equals "1.2.0". Positive when a is newer than b, 0 when equal, negative when older.
     */
    public static int versionCompare(String a, String b) {
        // split takes a regex, hence the escaped dot. A part that is not a number makes parseInt
        // throw NumberFormatException. For "2.10" against "2.9", 10 > 9 gives 1, where comparing
        // the strings would call it older.
        String[] partsA = a.split("\\.");
        String[] partsB = b.split("\\.");
        int length = Math.max(partsA.length, partsB.length);

        for (int i = 0; i < length; i++) {
            int numberA = i < partsA.length ? Integer.parseInt(partsA[i]) : 0;
            int numberB = i < partsB.length ? Integer.parseInt(partsB[i]) : 0;
            if (numberA != numberB) {
                // The result is only ever -1, 0 or 1, never the difference between the parts.
                return numberA < numberB ? -1 : 1;
            }
        }
        return 0;
    }
}
