/*
 * A password transformation that masks with a chosen character instead of the platform bullet.
 * PasswordTransformationMethod first builds its masked text, and PasswordCharSequence wraps that
 * text so each bullet reads back as the custom character. Characters the parent leaves unmasked
 * pass through unchanged.
 */
package com.teltedex.sdk.ui.common.view;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class CustomPasswordTransformationMethod extends PasswordTransformationMethod {

    /**
     * This is the bullet PasswordTransformationMethod emits for hidden characters; only this exact
     * char is swapped.
     */
    private static char DOT = '•';

    private final char star;

    public CustomPasswordTransformationMethod(char star) {
        this.star = star;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new PasswordCharSequence(star, super.getTransformation(source, view));
    }

    private static class PasswordCharSequence implements CharSequence {

        private final char star;

        private final CharSequence parent;

        public PasswordCharSequence(char star, CharSequence source) {
            this.star = star;
            this.parent = source;
        }

        @Override
        public int length() {
            return parent.length();
        }

        @Override
        public char charAt(int index) {
            char c = parent.charAt(index);
            return (c == DOT) ? star : c;
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // This returns a String copy with the swap already applied; for example, with star
            // '*', "••a" becomes "**a".
            return parent.subSequence(start, end).toString().replace(DOT, star);
        }
    }

}
