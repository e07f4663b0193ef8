/* Stand-in for the host platform (com.milatec.pf): an assisted drop-down; the client only names its class. */
package com.milatec.pf.dictionary.control;

import com.milatec.pf.control.FComboBox;

public class FAssistComboBox extends FComboBox {
}
