/*
 * Sends ACRA crash reports to the backend as a plain form, one form field per report entry, and
 * signals failure back to ACRA by throwing.
 */
package com.obreza.youyuan.utility;

import java.util.ArrayList;
import java.util.Map;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.apache.http.message.BasicNameValuePair;

import com.obreza.youyuan.net.HttpHelper;

/**
 * ACRA's report sender: posts every field of a crash report as a form to the given URL.
 */
public class CrashReportUploader implements ReportSender {
	private final String url;

	public CrashReportUploader(String url) {
		this.url = url;
	}

	@Override
	public void send(CrashReportData report) throws ReportSenderException {
		ArrayList params = new ArrayList();
		for (Map.Entry<ReportField, String> field : report.entrySet()) {
			// Keys are ReportField names such as STACK_TRACE, the name under which the backend's
			// stored reports are read.
			params.add(new BasicNameValuePair(field.getKey().toString(), field.getValue()));
		}
		// postForm answers null when the post or its JSON answer fails; ACRA keeps the report then.
		if (HttpHelper.postForm(url, params) == null) {
			throw new ReportSenderException("Crash report not accepted by " + url);
		}
	}
}
