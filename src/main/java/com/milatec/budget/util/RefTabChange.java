/*
 * Relays tab or other state changes to the adaptee's public stateChanged(ChangeEvent) method
 * through reflection. Each event looks up the method again.
 */
package com.milatec.budget.util;

import com.milatec.pf.util.service.Log;

import java.lang.reflect.Method;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <p>Title: 预算编制</p>
 *
 * <p>Description: 监控选项面板变化</p>
 */
public class RefTabChange implements ChangeListener {
    private Object adapter = null; //待执行监听事件的控件
    private String funcName = "stateChanged"; //待执行方法名

    public RefTabChange(Object adaptee) {
        this.adapter = adaptee;
    }

    public void stateChanged(ChangeEvent e) {
        Class param[] = new Class[1];
        try {
            // If the class cannot be loaded, the error is logged and nothing is invoked.
            param[0] = Class.forName("javax.swing.event.ChangeEvent");
        } catch (ClassNotFoundException ex) {
            Log.error("error in handling RefTabChange of" + adapter.getClass().getName() +
                      ",please confirm classpath is right.");
            return;
        }
        try {
            Method m = adapter.getClass().getMethod(funcName, param);
            Object args[] = new Object[1];
            args[0] = e;
            m.invoke(adapter, args);
        } catch (NoSuchMethodException ex1) {
            // An adaptee without a matching stateChanged method is skipped silently. Failures
            // while invoking it only print a stack trace.
            return;
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

}
