/* Stand-in for the host platform (com.milatec.pf): a field for amounts; its value is a Double, null when empty. */
package com.milatec.pf.control;

import java.text.Format;

public class FDecimalField extends FTextField {

    public FDecimalField() {
        setHorizontalAlignment(RIGHT);
    }

    public Object getValue() {
        String text = getText().replace(",", "").trim();
        return text.length() == 0 ? null : Double.valueOf(text);
    }

    /** the pattern of the shown number: the text here is the value as it is set */
    public void setFormat(Format format) {
    }

    /** the bounds of the value, not enforced here */
    public void setMaxValue(long max) {
    }

    public void setMinValue(long min) {
    }
}
