/*
 * Holds the Bundle keys shared by the supervisor total reports; the package-private keys are
 * visible only inside this package, and the private constructor prevents instances.
 */
package ru.pelraro.android.optimum.core.reports.supervisor.total;

public class TotalReport {

	static final String SUPERVISOR_DOC_ID = "report_super_docid";
	static final String AGENT_DOC_ID = "report_agent_docid";
	
	public static final String DATE = "report_date";
	public static final String AGENT_NAME = "report_torgpred_name";
	static final String DOCUMENT_TYPE = "report_doctype";
	public static final String AGENT_VISIT_DATE = "report_torgpred_date";
	public static final String CLIENT_ID = "report_fid";
	public static final String IN_SERVICE_SCENARIO = "report_service_scenario";
	
	private TotalReport() {

	}

}
