/*
 * Defines a one-method contract over four XMLData arguments; implementations may throw any
 * Exception.
 */
package com.milatec.budget.bgcontrol.ibs;

import com.milatec.pf.util.XMLData;

public interface IControl
{
    public void saveControl(XMLData billData, XMLData detailData, XMLData modData, XMLData delData) throws Exception;
}
