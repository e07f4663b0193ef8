/*
 * Forwards every value-change event it receives to the ValueChange method of the Createtips object
 * given at construction.
 */
package com.milatec.budget.util;

import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.ValueChangeListener;

//值变化事件适配器
class RadioAdapter implements ValueChangeListener
{
  private Createtips tip=null;
  public RadioAdapter(Createtips tip)
  {
    this.tip=tip;
  }
  public void valueChanged(ValueChangeEvent vce)
  {
    tip.ValueChange(vce);
  }
}
