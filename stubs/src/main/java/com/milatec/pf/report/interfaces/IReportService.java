/* Stand-in for the host platform (com.milatec.pf): the report service; registerReport gives the definition of a report for its parameters. */
package com.milatec.pf.report.interfaces;

public interface IReportService {

    String registerReport(String raqName, Object params, Object option) throws Exception;
}
