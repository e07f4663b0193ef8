/* Stand-in for the host platform (com.milatec.pf): what every control answers. */
package com.milatec.pf.control;

public interface Control {

    String getId();

    void setId(String id);

    String getTitle();

    void setTitle(String title);

    Object getValue();

    void setValue(Object value);
}
