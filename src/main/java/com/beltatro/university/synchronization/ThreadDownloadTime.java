/*
 * Refreshes one course object from its own timetable XML file. It downloads the file, parses the
 * first course in it, and compares that course's lessons with the ones already held. Any changes
 * are recorded in Common.modifiche_orario under the course name. The new lessons and details are
 * then copied onto the existing object, so callers holding it see the update. An empty download
 * throws a connection error before anything is changed. decompress inflates gzip bytes and
 * readXmlFromFile reads a bundled raw resource; the commit value is 1.
 */
package com.beltatro.university.synchronization;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyLog;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.Insegnamento;
import com.beltatro.university.model.Lezione;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class ThreadDownloadTime extends ThreadDownload {

	private Insegnamento ins;

	public ThreadDownloadTime(Context context, Insegnamento ins) {
		super(context);

		this.ins = ins;
	}



	@Override
	public boolean execute() throws Exception {

		String result = downloadXml(ins.nome_file);

		if (result.equals("")) {
			Log.d(VolleyLog.TAG, "Errore connessione8");
			throw new Exception(context.getString(R.string.erroreConnessione));
		
		}

		// Only the first parsed course is used; if the parsed list is empty, get(0) throws and
		// nothing is changed.
		Insegnamento i = XmlManagerTimeTable.parseTimeTable(result).insegnamenti.get(0);

		// Compare must run before setLezioni to see the old lessons, and the map key is the old
		// name because setName replaces it further down.
		ArrayList<String> modifiche = Compare(ins.getLezioni(), i.getLezioni());
		if(modifiche.size()>0)
			Common.modifiche_orario.put(ins.getName(),modifiche);
			

		ins.setLezioni(i.getLezioni());

		ins.setCodice_combinato(i.getCodice_combinato());

		ins.setCodice_app(i.getCodice());
		ins.setTipo(i.getTipo());
		ins.setLink(i.getLink());

		ins.setCrediti(i.getCrediti());

		ins.setDocenti(i.getDocenti());
		ins.setCurriculum(i.getAllCurriculum());

		ins.setName(i.getName());

		commit();

		return true;
	}

	/**
	 * Reads the raw test resource line by line; readLine drops the line breaks, and an IOException
	 * returns whatever text was read up to that point.
	 */
	private String readXmlFromFile() {

		StringBuffer text = new StringBuffer();

		InputStream in = context.getResources()
				.openRawResource(R.raw.test);

		BufferedReader br = new BufferedReader(new InputStreamReader(in));

		String line = null;

		try {
			while ((line = br.readLine()) != null) {
				text.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return text.toString();

	}

	/**
	 * Inflates the gzip data in 32-byte chunks, turning each chunk into a String with the platform
	 * default charset.
	 */
	public static String decompress(byte[] contentBytes) throws IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(contentBytes);
		GZIPInputStream gzipInputStream = null;
		gzipInputStream = new GZIPInputStream(in, 32);

		int read;

		StringBuilder str = new StringBuilder();
		byte[] buff = new byte[32];

		while ((read = gzipInputStream.read(buff)) != -1) {
			str.append(new String(buff, 0, read));
		}

		gzipInputStream.close();

		in.close();

		return str.toString();
	}

	/**
	 * Pairs old and new lessons that have equal start time, end time and room name, and removes
	 * each pair from working copies of both lists. Old lessons left over are reported as no longer
	 * held and new ones left over as added, each with its date, time and room. With no old lessons
	 * the result is empty, so a first download reports nothing. Any exception is printed and the
	 * list built so far is returned.
	 */
	public ArrayList<String> Compare(ArrayList<Lezione> l1,
			ArrayList<Lezione> l2) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm");
		ArrayList<String> modifiche_global = new ArrayList<String>();

		try {

			ArrayList<Lezione> lesazioniVecchie = new ArrayList<Lezione>(l1);
			if (lesazioniVecchie.size() == 0)
				return modifiche_global;

			ArrayList<Lezione> lezioniNuove = new ArrayList<Lezione>(l2);

			// Cerca le lezioni
			for (int i = 0; i < lesazioniVecchie.size(); i++) {

				Lezione lv1 = lesazioniVecchie.get(i);
				for (Lezione lv2 : l2) {
					if (lv1.getStartTime().equals(lv2.getStartTime())
							&& lv1.getEndTime().equals(lv2.getEndTime())
							&& lv1.getRoomName().equals(lv2.getRoomName())) {

						lezioniNuove.remove(lv2);
						lesazioniVecchie.remove(lv1);
						// the following lesson has moved to index i
						i--;
						break;

					}
				}

			}

			for (Lezione l : lesazioniVecchie)
				modifiche_global.add("Non c'è più la lezione del "
						+ sdf.format(l.getStartTime()) + " alle "
						+ sdf_time.format(l.getStartTime()) + " in aula "+l.getRoomName());


			for (Lezione l : lezioniNuove)
				modifiche_global.add("é stata aggiunta una lezione il "
						+ sdf.format(l.getStartTime()) + " alle "
						+ sdf_time.format(l.getStartTime()) + " in aula "+l.getRoomName());


		} catch (Exception e) {
			e.printStackTrace();
		}

		return modifiche_global;
	}

	@Override
	protected int getCommitValue() {
		return 1;
	}

}
