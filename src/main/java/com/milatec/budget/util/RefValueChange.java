/*
 * Forwards each value-change event to a method chosen by name on a target object, looking that
 * method up by reflection on every event. The method name defaults to valueChanged, and lookup or
 * invocation failures are logged rather than thrown.
 */
package com.milatec.budget.util;

import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.ValueChangeListener;
import com.milatec.pf.util.service.Log;

import java.lang.reflect.Method;

public class RefValueChange implements ValueChangeListener {
	private Object adapter = null;

	private String funcName = "valueChanged";

	public RefValueChange(Object adapter) {
		this.adapter = adapter;
	}

	public RefValueChange(Object adaptee, String funcName) {
		this.adapter = adaptee;
		// Only a null or empty name keeps the default; any other string, even one of spaces,
		// replaces it.
		if (funcName != null && !funcName.equalsIgnoreCase(""))
			this.funcName = funcName;
	}

	public void valueChanged(ValueChangeEvent e) {
		Class[] param = new Class[1];
		try {
			param[0] = Class.forName("com.milatec.pf.control.ValueChangeEvent");
		} catch (ClassNotFoundException ex) {
			Log.error("error in handling ActionEvent of"
					+ adapter.getClass().getName()
					+ ",please confirm classpath is right.");
			return;
		}
		try {
			// getMethod finds only a public method, possibly inherited, whose single parameter
			// type is exactly ValueChangeEvent.
			Method m = adapter.getClass().getMethod(funcName, param);
			Object[] args = new Object[1];
			args[0] = e;
			m.invoke(adapter, args);
		} catch (NoSuchMethodException ex) {
			Log.error("has no method '" + funcName + "' in Class "
					+ adapter.getClass().getName() + ",please provide it.");
		} catch (Exception ex) {
			Log.error("error in invoking method '" + funcName + "' of Class"
					+ adapter.getClass().getName() + ",please check again!");
		}
	}
}
