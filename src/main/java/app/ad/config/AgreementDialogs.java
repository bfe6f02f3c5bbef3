/*
 * Holds the listener contract for the agreement dialogs and a helper that turns label text into
 * tappable links.
 */
package app.ad.config;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;

public class AgreementDialogs {

    public interface AgreementListener {
        void onAgree();

        /** The refusal dialog's way back in: by default it counts as agreeing. */
        default void onConfirm() {
            onAgree();
        }
    }

    /** Turns each label found in the text into a link to the url at the same index. */
    public static CharSequence linkify(Activity activity, String text, String[] labels, String[] urls) {
        SpannableString spannable = new SpannableString(text);
        for (int i = 0; i < labels.length; i++) {
            // Only the first occurrence of each label is linked, and a label missing from the text
            // is skipped. urls needs at least as many entries as labels, matched by index.
            int start = text.indexOf(labels[i]);
            if (start >= 0) {
                spannable.setSpan(new URLSpan(urls[i]), start, start + labels[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
