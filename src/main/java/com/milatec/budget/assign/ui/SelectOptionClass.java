/*
 * Holds one serializable selection flag that a caller reads and writes through a getter and
 * setter.
 */
package com.milatec.budget.assign.ui;

import java.io.Serializable;

class SelectOptionClass implements Serializable{

	private static final long serialVersionUID = 2672934490439784769L;
	
	public SelectOptionClass(){
	}
	
	/**
	 * Starts false, so a new instance reads as unselected until set.
	 */
	private boolean isSelect = false;
	
	public boolean getIsSelect(){
		return isSelect;
	}
	
	public void setIsSelect(boolean isSelect){
		this.isSelect = isSelect;
	}
}
