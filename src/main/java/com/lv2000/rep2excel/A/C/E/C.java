/*
 * Two report output formats that a writer reads through D's ğ field.
 */
package com.lv2000.rep2excel.A.C.E;

/**
 * The report's output format.
 */
public enum C {
	REPORT_DESFORMAT_HTML, REPORT_DESFORMAT_HTMLCSS
}
