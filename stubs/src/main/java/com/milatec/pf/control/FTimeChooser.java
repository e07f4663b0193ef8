/* Stand-in for the host platform (com.milatec.pf): a date field; its value is the text "yyyy-MM-dd", null when empty. */
package com.milatec.pf.control;

public class FTimeChooser extends FTextField {

    public Object getValue() {
        String text = getText().trim();
        return text.length() == 0 ? null : text;
    }

    public void setValue(Object value) {
        String text = value == null ? "" : value.toString();
        setText(text.length() > 10 ? text.substring(0, 10) : text);
    }
}
