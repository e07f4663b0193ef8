/*
 * Stand-in for the host platform (com.milatec.pf): the report service. The definition of a report is the text of its
 * .raq file where there is one, else a line naming the report; the parameters follow it.
 */
package com.milatec.pf.report.bs;

import com.milatec.pf.report.interfaces.IReportService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ReportService implements IReportService {

    public String registerReport(String raqName, Object params, Object option) throws Exception {
        File file = new File(raqName);
        String definition = file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                : "报表 " + raqName;
        return definition + (params == null ? "" : "\n参数 " + params);
    }
}
