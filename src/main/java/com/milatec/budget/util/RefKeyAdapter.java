/*
 * Bridges key presses to a method found by reflection on the adaptee. By default this is
 * keyPressed, or another name given at construction, and it must take one KeyEvent. Typed and
 * released keys are ignored.
 */
package com.milatec.budget.util;

import com.milatec.pf.util.service.Log;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Method;

public  class RefKeyAdapter implements KeyListener{
	  private Object adapter=null;
	  private String funcName="keyPressed";

	  public RefKeyAdapter(Object adaptee){
	    adapter=adaptee;
	  }
	  public RefKeyAdapter(Object adaptee,String funcName){
	    adapter=adaptee;
	    // A null or empty name keeps the default "keyPressed".
	    if ((funcName!=null)&&(!funcName.equalsIgnoreCase(""))) this.funcName=funcName;
	  }
	  public void keyPressed(KeyEvent event){
	    Class param[]=new Class[1];
	    try{
	      param[0]=Class.forName("java.awt.event.KeyEvent");
	    }catch (ClassNotFoundException e){
	      Log.error("error in handling ActionEvent of"+adapter.getClass().getName()+",please confirm classpath is right.");
	      return;
	    }
	    try{
	      // The lookup runs on every key press. It finds only a public method taking exactly a
	      // KeyEvent. A missing method or a failed call is logged and not rethrown.
	      Method m = adapter.getClass().getMethod(funcName, param);
	      Object args[]=new Object[1];
	      args[0]=event;
	      m.invoke(adapter,args);
	    }catch (NoSuchMethodException e){
	      Log.error("has no method '"+funcName+"' in Class "+adapter.getClass().getName()+",please provide it.");
	    }catch (Exception e){
	      Log.error("error in invoking method '"+funcName+"' of Class"+adapter.getClass().getName()+",please check again!");
	    }
	  }
	  public void keyTyped(KeyEvent arg0) {
		
	}
	public void keyReleased(KeyEvent arg0) {
		
	}
}
