/*
 * Downloads XML from url and puts the teacher matching matricola into Common.docente. It then
 * commits with value 0 and returns true unless the download throws.
 */
package com.beltatro.university.synchronization;

import android.content.Context;

import com.beltatro.university.Common;

public class ThreadDownloadSingoloDocente extends ThreadDownload {

	String url ;
	String matricola;

	private Context context;

	public ThreadDownloadSingoloDocente(
			Context context, String matricola,String url) {
		super(context);

		this.context = context;
		this.matricola = matricola;
		this.url=url;
	}

	@Override
	public boolean execute() throws Exception {

		// Cleared first so that an empty response leaves null here rather than a previously loaded
		// teacher.
		Common.docente = null;
		String response = downloadXml(url);
		if (!response.equals("")) {
			Common.docente = XmlManagerDocente.getDocente(response,matricola).doc;
		}
		commit();

		return true;
	}

	@Override
	protected int getCommitValue() {
		return 0;
	}

}
