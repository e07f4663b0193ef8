/*
 * Action listener that forwards each event by reflection to a public method of the given object
 * that takes one ActionEvent. The method is "click" unless a non-empty name is supplied. Lookup
 * and invocation failures are logged, not rethrown.
 */
package com.milatec.budget.util;

import com.milatec.pf.util.service.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RefAdapter implements ActionListener {
	private Object adapter = null;

	private String funcName = "click";

	public RefAdapter(Object adapter) {
		this.adapter = adapter;
	}

	public RefAdapter(Object adaptee, String funcName) {
		this.adapter = adaptee;
		// A null or empty name keeps the default "click".
		if (funcName != null && !funcName.equalsIgnoreCase(""))
			this.funcName = funcName;
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// getMethod finds only public methods, inherited ones included, so a private handler
			// ends in the NoSuchMethodException branch.
			Method m = adapter.getClass().getMethod(funcName, new Class[] { ActionEvent.class });
			m.invoke(adapter, new Object[] { e });
		} catch (NoSuchMethodException ex) {
			Log.error("has no method '" + funcName + "' in Class "
					+ adapter.getClass().getName() + ",please provide it.");
		} catch (InvocationTargetException ex) {
			// The target exception is the handler's own error, so its trace and message are the
			// ones logged.
			ex.getTargetException().printStackTrace();
			Log.error("error in invoking method '" + funcName + "' of Class"
					+ adapter.getClass().getName() + ": " + ex.getTargetException().getMessage());
		} catch (Exception ex) {
			Log.error("error in invoking method '" + funcName + "' of Class"
					+ adapter.getClass().getName() + ",please check again!");
		}
	}
}
