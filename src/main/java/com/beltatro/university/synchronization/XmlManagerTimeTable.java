/*
 * Pull-parses a timetable XML string into a list of courses (Insegnamento), each with its
 * curricula, teachers and lessons, and reports the faculty code read from the Orario element. The
 * current course, the current lesson, the faculty code and the Giorno flag are static fields that
 * parseTimeTable shares with the start-tag handlers, which is why parseTimeTable is synchronized
 * on the class. Element order matters: curriculum, teacher, note and Giorno elements attach to the
 * most recently opened Insegnamento, and each Giorno's Utilizzatore and Link children complete the
 * lesson the Giorno handler has just created. examsTimeTableStartTag reads an exam-calendar layout
 * in the same way, adding its courses to a given Orario and building Esame objects from its Esame
 * elements.
 */
package com.beltatro.university.synchronization;

import com.beltatro.university.model.Curriculum;
import com.beltatro.university.model.Docente;
import com.beltatro.university.model.Esame;
import com.beltatro.university.model.Insegnamento;
import com.beltatro.university.model.Lezione;
import com.beltatro.university.model.Orario;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlManagerTimeTable {

	/**
	 * Parses the Data attribute and a time joined by one space, as day-month-year then hours and
	 * minutes, for both lessons and exams.
	 */
	private static SimpleDateFormat sdfDateTime = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);

	/**
	 * Parsing
	 */
	public static class TimeTableParseData {
		/**
		 * Courses in the order their Insegnamento elements appear.
		 */
		public ArrayList<Insegnamento> insegnamenti;
		public String facoltaId;
	}

	/**
	 * The course currently being filled. Every later Curriculum, teacher, ExtraFacolta, NoteOrario
	 * or Giorno element attaches to it until the next Insegnamento replaces it.
	 */
	private static Insegnamento insegnamento = null;

	/**
	 * Keeps the code from the last Orario element seen, and that value is returned with each parse
	 * result.
	 */
	private static String facoltaId = "";
	/**
	 * The lesson created by a Giorno start tag and completed by parseTimeTable from the Giorno's
	 * child elements.
	 */
	private static Lezione lezione = null;

	/**
	 * When true, the Giorno branch has already advanced the parser to the next start tag or to the
	 * end of the document. The main loop must then skip its own next(), or that tag would never be
	 * handled.
	 */
	private static boolean tag_giorno = false;

	public static synchronized TimeTableParseData parseTimeTable(String xmlFile) throws Exception {
		XmlPullParser xmlParser = null;
		ArrayList<Insegnamento> insegnamenti = new ArrayList<Insegnamento>();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		xmlParser = factory.newPullParser();
		xmlParser.setInput(new StringReader(xmlFile));

		String name = null;
		tag_giorno = false;

		int eventType = xmlParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				// Every start tag goes through the handler first, so for Giorno the Lezione
				// already exists when its children are read below.
				timeTableStartTagCourse(insegnamenti, xmlParser);

				name = xmlParser.getName();
				if (name != null && name.equals("Giorno")) {
					tag_giorno = true;

					name = xmlParser.getName();
					// Skips text and end tags until the next start tag, which is either the
					// Giorno's first child or whatever element follows it.
					do {
						eventType = xmlParser.next();
						if (eventType != XmlPullParser.END_DOCUMENT) {
							name = xmlParser.getName();
						}
					} while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT);

					// Each Utilizzatore element in a row adds one user to the lesson, and each
					// pass moves on to the next start tag. When the loop ends, name holds the next
					// element's name.
					while (name.equals("Utilizzatore")) {
						Docente utilizzatore = new Docente();
						utilizzatore.setNome(xmlParser.getAttributeValue(null, "Nome"));
						utilizzatore.setCognome(xmlParser.getAttributeValue(null, "Cognome"));
						utilizzatore.setMail1(xmlParser.getAttributeValue(null, "Mail1"));
						utilizzatore.setMail2(xmlParser.getAttributeValue(null, "Mail2"));
						utilizzatore.setTelefonoFisso(xmlParser.getAttributeValue(null, "Fisso"));
						utilizzatore.setCellulare(xmlParser.getAttributeValue(null, "Cellulare"));

						lezione.addUtilizzatore(utilizzatore);

						do {
							eventType = xmlParser.next();
							if (eventType != XmlPullParser.END_DOCUMENT) {
								name = xmlParser.getName();
							}
						} while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT);

					}

					// Each Link element sets the lesson's link and link name, so if there are
					// several Link elements the last one wins.
					while (name.equals("Link")) {
						lezione.setLink(xmlParser.getAttributeValue(null, "url"));
						lezione.setLinkNome(xmlParser.getAttributeValue(null, "nome"));

						do {
							eventType = xmlParser.next();
							if (eventType != XmlPullParser.END_DOCUMENT) {
								name = xmlParser.getName();
							}
						} while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT);

					}

					// The parser is already on the element after the Giorno. For Giorno,
					// Utilizzatore, Giorno, the second Giorno is handled by the next outer pass
					// without another next() call, because tag_giorno is still true.
					insegnamento.addLezione(lezione);
				} else {
					tag_giorno = false;
				}
			}
			// The parser is advanced here only when the Giorno branch has not already done it.
			if (!tag_giorno) {
				if (eventType != XmlPullParser.END_DOCUMENT) {
					eventType = xmlParser.next();
				}
			}
		}

		TimeTableParseData data = new TimeTableParseData();
		data.insegnamenti = insegnamenti;
		data.facoltaId = facoltaId;
		return data;
	}

	/**
	 * Dispatches on the element name, and names it does not list are ignored.
	 */
	private static void timeTableStartTagCourse(ArrayList<Insegnamento> insegnamenti, XmlPullParser xmlParser) {
		String name = xmlParser.getName();

		if (name.equals("Orario")) {
			facoltaId = xmlParser.getAttributeValue(null, "FacoltaCodice");
		} else if (name.equals("Insegnamento")) {
			// The course is added to the list right away, so its later child elements change the
			// same object that is already in the result.
			insegnamento = new Insegnamento();
			insegnamento.setCodice(xmlParser.getAttributeValue(null, "Codice"));
			insegnamento.setName(xmlParser.getAttributeValue(null, "Nome"));
			insegnamento.setCrediti(xmlParser.getAttributeValue(null, "Crediti"));
			String tipoEsame = "";
			try {
				tipoEsame = xmlParser.getAttributeValue(null, "TipoEsame");
			} catch (Exception e) {
				e.printStackTrace();
			}
			insegnamento.setTipoEsame(tipoEsame);
			String numeroAppelli = "";
			try {
				numeroAppelli = xmlParser.getAttributeValue(null, "NumeroAppelli");
			} catch (Exception e) {
				e.printStackTrace();
			}
			insegnamento.setNumeroAppelli(numeroAppelli);
			String codice_combinato = "";
			try {
				codice_combinato = xmlParser.getAttributeValue(null, "CodiceCombinato");
			} catch (Exception e) {
				e.printStackTrace();
			}
			insegnamento.setCodice_combinato(codice_combinato);
			// A non-null NumeroAppelli value, as set just above, sets the course flag to false;
			// otherwise the flag keeps Insegnamento's default.
			if (insegnamento.getNumeroAppelli() != null) {
				insegnamento.setCourse(false);
			}
			insegnamento.setCorsoDisattivato(xmlParser.getAttributeValue(null, "CorsoDisattivato"));
			String tipologia = "";
			try {
				tipologia = xmlParser.getAttributeValue(null, "Tipologia");
			} catch (Exception e) {
			}
			insegnamento.setTipo(tipologia);
			String link = "";
			try {
				link = xmlParser.getAttributeValue(null, "Link");
			} catch (Exception e) {
			}
			insegnamento.setLink(link);
			insegnamenti.add(insegnamento);
		} else if (name.equals("Curriculum")) {
			Curriculum curriculum = new Curriculum();
			curriculum.setCodice(xmlParser.getAttributeValue(null, "Codice"));
			curriculum.setLaureaCodice(xmlParser.getAttributeValue(null, "LaureaCodice"));
			curriculum.setLaureaNome(xmlParser.getAttributeValue(null, "LaureaNome"));
			curriculum.setNome(xmlParser.getAttributeValue(null, "Nome"));
			curriculum.setLaureaTipo(xmlParser.getAttributeValue(null, "LaureaTipo"));
			curriculum.setAnnoCorso(xmlParser.getAttributeValue(null, "AnnoCorso"));

			insegnamento.addCurriculum(curriculum);
		} else if (name.equals("ExtraFacolta")) {
			try {
				// Moves past the start tag to the element's text so getText can read it. The main
				// loop then continues from that text event.
				xmlParser.next();
			} catch (Exception e) {
				e.printStackTrace();
			}
			insegnamento.setExtraFacolta(xmlParser.getText());
		} else if (name.equals("NoteOrario")) {
			try {
				xmlParser.next();
			} catch (Exception e) {
				e.printStackTrace();
			}
			insegnamento.setNote(xmlParser.getText());
		} else if (name.equals("DocenteTitolare") || name.equals("DocenteAusiliario")) {
			Docente docente = new Docente();
			docente.setNome(xmlParser.getAttributeValue(null, "Nome"));
			docente.setCognome(xmlParser.getAttributeValue(null, "Cognome"));
			docente.setMail1(xmlParser.getAttributeValue(null, "Mail1"));
			docente.setMail2(xmlParser.getAttributeValue(null, "Mail2"));
			docente.setTelefonoFisso(xmlParser.getAttributeValue(null, "Fisso"));
			docente.setCellulare(xmlParser.getAttributeValue(null, "Cellulare"));
			docente.setmatricola(xmlParser.getAttributeValue(null, "Matricola"));
			// The titolare flag is true only for DocenteTitolare and false for DocenteAusiliario.
			docente.setTitolare(name.equals("DocenteTitolare"));
			insegnamento.addDocente(docente);
		} else if (name.equals("Giorno")) {
			lezione = new Lezione();
			// Stays -1 when AulaID is missing or not numeric.
			int aulaID = -1;
			try {
				aulaID = Integer.parseInt(xmlParser.getAttributeValue(null, "AulaID"));
			} catch (Exception e) {
			}
			lezione.setRoom(xmlParser.getAttributeValue(null, "Aula"), aulaID);
			lezione.setNomeGiorno(xmlParser.getAttributeValue(null, "GiornoSettimana"));
			String data = xmlParser.getAttributeValue(null, "Data");
			String oraInizio = xmlParser.getAttributeValue(null, "OraInizio");
			// An empty or missing start or end time becomes midnight, so at least the date can
			// parse.
			oraInizio = (oraInizio == null || oraInizio.length() == 0) ? "00:00" : oraInizio;
			String oraFine = xmlParser.getAttributeValue(null, "OraFine");
			oraFine = (oraFine == null || oraFine.length() == 0) ? "00:00" : oraFine;

			try {
				// Data joined with OraInizio, for example a date followed by "09:30". If that does
				// not parse, the lesson's start time is never set, and the same goes for the end
				// time below.
				lezione.setStartTime(sdfDateTime.parse(data + " " + oraInizio));
			} catch (ParseException e) {
			}
			try {
				lezione.setEndTime(sdfDateTime.parse(data + " " + oraFine));
			} catch (ParseException e) {
			}
			String appello = "";
			String tipo_esame = "";
			try {
				appello = xmlParser.getAttributeValue(null, "Appello");
				tipo_esame = xmlParser.getAttributeValue(null, "TipoEsame");
			} catch (Exception e) {
			}
			lezione.setTipoEsame(tipo_esame);
			lezione.setNumeroAppello(appello);
			String sede_lezione = "";
			try {
				sede_lezione = xmlParser.getAttributeValue(null, "Sede");
			} catch (Exception e) {
			}
			lezione.setSede(sede_lezione);
			String titolo_lezione = "";
			try {
				titolo_lezione = xmlParser.getAttributeValue(null, "Titolo");
			} catch (Exception e) {
			}
			lezione.setTitolo(titolo_lezione);
			String tipologia_lezione = "";
			try {
				tipologia_lezione = xmlParser.getAttributeValue(null, "Tipo");
			} catch (Exception e) {
			}
			lezione.setTipologia(tipologia_lezione);
			String standard = "";
			try {
				standard = xmlParser.getAttributeValue(null, "Standard");
			} catch (Exception e) {
			}
			lezione.setStandard(standard);
			boolean annullata = false;
			try {
				// Only "1" marks the lesson as cancelled. When the attribute is missing, equals is
				// called on null, and the caught exception leaves annullata false.
				annullata = xmlParser.getAttributeValue(null, "Annullato").equals("1");
			} catch (Exception e) {
			}
			lezione.setAnnullata(annullata);
			String note_evento = "";
			String note_lezione = "";
			try {
				note_evento = xmlParser.getAttributeValue(null, "Notes");
				note_evento = (note_evento == null) ? "" : note_evento;

				note_lezione = xmlParser.getAttributeValue(null, "NoteSettimanali");
				note_lezione = (note_lezione == null) ? "" : note_lezione;
			} catch (Exception e) {
			}

			// Each non-empty note gets a trailing newline, so Notes "A" and NoteSettimanali "B"
			// give "A\nB\n". When both are empty, setNote_evento is not called.
			note_evento = (note_evento.equals("")) ? "" : note_evento + "\n";
			note_evento += (note_lezione.equals("")) ? "" : note_lezione + "\n";
			if (!note_evento.equals(""))
				lezione.setNote_evento(note_evento);
		}

	}

	/**
	 * Like timeTableStartTagCourse, but for the exam calendar: courses go into the given Orario,
	 * and curricula and teachers attach to the current static course.
	 */
	private static void examsTimeTableStartTag(Orario orario, XmlPullParser xmlParser) {
		String name = xmlParser.getName();

		if (name.equals("Calendario")) {
			String sessione = xmlParser.getAttributeValue(null, "Sessione");
			String dataInizio = xmlParser.getAttributeValue(null, "DataInizio");
			String dataFine = xmlParser.getAttributeValue(null, "DataFine");
		} else if (name.equals("Insegnamento")) {
			insegnamento = new Insegnamento();
			insegnamento.setCodice(xmlParser.getAttributeValue(null, "Codice"));
			insegnamento.setName(xmlParser.getAttributeValue(null, "Nome"));
			insegnamento.setCrediti(xmlParser.getAttributeValue(null, "Crediti"));

			orario.addInsegnamento(insegnamento);
		} else if (name.equals("Curriculum")) {
			Curriculum curriculum = new Curriculum();
			curriculum.setCodice(xmlParser.getAttributeValue(null, "Codice"));
			curriculum.setLaureaCodice(xmlParser.getAttributeValue(null, "LaureaCodice"));
			curriculum.setLaureaNome(xmlParser.getAttributeValue(null, "LaureaNome"));
			curriculum.setNome(xmlParser.getAttributeValue(null, "Nome"));
			curriculum.setAnnoCorso(xmlParser.getAttributeValue(null, "AnnoCorso"));

			insegnamento.addCurriculum(curriculum);
		} else if (name.equals("DocentePrimario") || name.equals("DocenteSecondario")) {
			Docente docente = new Docente();
			docente.setNome(xmlParser.getAttributeValue(null, "Nome"));
			docente.setCognome(xmlParser.getAttributeValue(null, "Cognome"));
			insegnamento.addDocente(docente);
		} else if (name.equals("Esame")) {
			Esame esame = new Esame();
			// Stays -1 when AulaID is missing or not numeric.
			int aulaID = -1;
			try {
				aulaID = Integer.parseInt(xmlParser.getAttributeValue(null, "AulaID"));
			} catch (Exception e) {
			}
			esame.setRoom(xmlParser.getAttributeValue(null, "Aula"), aulaID);
			esame.setAppello(xmlParser.getAttributeValue(null, "Appello"));
			esame.setTipoEsame(xmlParser.getAttributeValue(null, "TipoEsame"));
			String data = xmlParser.getAttributeValue(null, "Data");
			String oraInizio = xmlParser.getAttributeValue(null, "OraInizio");
			String oraFine = xmlParser.getAttributeValue(null, "OraFine");
			try {
				// Unlike lessons, an exam whose date or time fails to parse, including a missing
				// attribute that joins as "null", gets the current moment instead.
				esame.setStartTime(sdfDateTime.parse(data + " " + oraInizio));
			} catch (ParseException e) {
				esame.setStartTime(new Date());
			}
			try {
				esame.setEndTime(sdfDateTime.parse(data + " " + oraFine));
			} catch (ParseException e) {
				esame.setEndTime(new Date());
			}
		}
	}

}
