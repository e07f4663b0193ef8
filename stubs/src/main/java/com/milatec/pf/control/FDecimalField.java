/* Stand-in for the host platform (com.milatec.pf): a field for amounts; its value is a Double, null when empty. */
package com.milatec.pf.control;

public class FDecimalField extends FTextField {

    public FDecimalField() {
        setHorizontalAlignment(RIGHT);
    }

    public Object getValue() {
        String text = getText().replace(",", "").trim();
        return text.length() == 0 ? null : Double.valueOf(text);
    }
}
