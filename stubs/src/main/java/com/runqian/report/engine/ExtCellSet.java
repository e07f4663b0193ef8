/*
 * Stand-in for the runqian report engine (a commercial product): its licence check. The engine runs only with a valid
 * licence file; none is made for it, so it refuses every report and says why.
 */
package com.runqian.report.engine;

import java.io.File;

public class ExtCellSet {
    private static String licenseFileName;

    public static void setLicenseFileName(String name) {
        licenseFileName = name;
    }

    /** why the engine refuses to run */
    public static String getRefusal() {
        if (licenseFileName == null || (ExtCellSet.class.getClassLoader().getResource(licenseFileName) == null
                && !new File(licenseFileName).isFile()))
            return "没有报表授权文件（" + licenseFileName + "），报表引擎拒绝运行！";
        return "报表授权文件（" + licenseFileName + "）无效，报表引擎拒绝运行！";
    }
}
