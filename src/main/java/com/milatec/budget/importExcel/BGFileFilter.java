/*
 * File chooser filter that shows directories, so the user can navigate, and files whose name ends
 * with a dot plus the given extension, ignoring case.
 */
package com.milatec.budget.importExcel;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * 导入文件的过滤：按扩展名
 */
public class BGFileFilter extends FileFilter {
	private String extension;

	public BGFileFilter(String extension) {
		this.extension = extension;
	}

	public boolean accept(File file) {
		// With extension xls, Budget.XLS is accepted but budgetxls is not.
		return file.isDirectory() || file.getName().toLowerCase().endsWith("." + extension.toLowerCase());
	}

	public String getDescription() {
		return "*." + extension;
	}
}
