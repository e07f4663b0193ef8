/* Stand-in for the host platform (com.milatec.pf): the code/name pairs of a drop-down. */
package com.milatec.pf.control;

import java.util.ArrayList;
import java.util.List;

public class FComboBoxModel implements RefModel {
    final List codes = new ArrayList();
    final List names = new ArrayList();

    void add(String code, String name) {
        codes.add(code);
        names.add(name);
    }
}
