/*
 * Models a course with its details, curricula, teachers and lessons, and answers lookups over
 * them. getLezioniOggi, getLezioniSettimana and getLezioniGiorno each build a new list from the
 * stored lessons, the first two delegating the date test to Lezione and the last comparing
 * calendar fields itself. contieneStringa backs text search over the name and teacher names,
 * compareTo sorts courses by name, and getTipologia turns a stored delivery code into a label.
 */
package com.beltatro.university.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Insegnamento implements Serializable, Comparable {
	private static final long serialVersionUID = 78231014381928997L;

	public String nome_file;

	public boolean isExtracurricolare() {
		return Extracurricolare;
	}

	public void setExtracurricolare(boolean extracurricolare) {
		Extracurricolare = extracurricolare;
	}

	private boolean Extracurricolare = false;
	private boolean prenotabile = false;
	public String facolta;
	public String anno;
	private String crediti;
	private String name;
	private String link;
	private String codice;
	private String note;
	private String tipo;
    private String corsoDisattivato;

	private String codice_combinato;
	private String codice_app;
	
	public String getLabel_profilo() {
		return label_profilo;
	}

	public void setLabel_profilo(String label_profilo) {
		this.label_profilo = label_profilo;
	}

	private String label_profilo;

	public String getCodice_combinato() {
		return codice_combinato;
	}

	public void setCodice_combinato(String codice_combinato) {
		this.codice_combinato = codice_combinato;
	}

	public String getCodice_app() {
		return codice_app;
	}

	public void setCodice_app(String codice_app) {
		this.codice_app = codice_app;
	}

	private String tipoEsame;
	private String numeroAppelli;
	public String terza_riga;

	private boolean show = false;
	private boolean isCourse = true;

	private String extraFacolta;
	private ArrayList<Curriculum> curriculum;
	private ArrayList<Docente> docenti;
	private ArrayList<Lezione> lezioni;

	public static final String CORSI_DISATTIVATI = "Corsi di laurea disattivati";

	public boolean isPrenotabile() {
		return prenotabile;
	}

	public void setPrenotabile(boolean prenotabile) {
		this.prenotabile = prenotabile;
	}

	/**
	 * Returns an empty string instead of null, as getTipo does, so callers can concatenate or
	 * compare without a null check.
	 */
	public String getLink() {
		return (link == null) ? "" : link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTipo() {
		return (tipo == null) ? "" : tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	/**
	 * The three lists start empty so the add methods and filters work at once; the set methods
	 * replace them with the caller's own list.
	 */
	public Insegnamento() {
		curriculum = new ArrayList<Curriculum>();
		docenti = new ArrayList<Docente>();
		lezioni = new ArrayList<Lezione>();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCodice() {
		return codice;
	}

	public void setCodice(String codice) {
		this.codice = codice;
	}

	public String getCrediti() {
		return crediti;
	}

	public void setCrediti(String crediti) {
		this.crediti = crediti;
	}

	public boolean isShown() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public ArrayList<Curriculum> getAllCurriculum() {
		return curriculum;
	}

	public void setCurriculum(ArrayList<Curriculum> curriculum) {
		this.curriculum = curriculum;
	}

	public void addCurriculum(Curriculum curriculum) {
		this.curriculum.add(curriculum);
	}

	public ArrayList<Docente> getDocenti() {
		return docenti;
	}

	public boolean hasDocente() {
		return docenti.size() > 0;
	}

	/**
	 * Appends each teacher's surname plus one space, so two teachers with surnames A and B give "A
	 * B " with a trailing space, and no teachers give an empty string.
	 */
	public String getDocentiString() {
		String out = "";
		for (Docente doc : docenti) {
			out += doc.getCognome() + " ";
		}
		return out;
	}

	public void setDocenti(ArrayList<Docente> docenti) {
		this.docenti = docenti;
	}

	public void addDocente(Docente docente) {
		this.docenti.add(docente);
	}

	public ArrayList<Lezione> getLezioni() {
		return lezioni;
	}

	public void setLezioni(ArrayList<Lezione> lezioni) {
		this.lezioni = lezioni;
	}

	public void addLezione(Lezione lezione) {
		this.lezioni.add(lezione);
	}

	/**
	 * Each lesson's isToday reads its start time, so every stored lesson needs one here, unlike
	 * getLezioniGiorno, which skips lessons without it.
	 */
	public ArrayList<Lezione> getLezioniOggi() {
		ArrayList<Lezione> temp = new ArrayList<Lezione>();
		for (Lezione lezione : lezioni) {
			if (lezione.isToday()) {
				temp.add(lezione);
			}
		}
		return temp;
	}

	public ArrayList<Lezione> getLezioniSettimana() {
		ArrayList<Lezione> temp = new ArrayList<Lezione>();
		for (Lezione lezione : lezioni) {
			if (lezione.isInThisWeek()) {
				temp.add(lezione);
			}
		}
		return temp;
	}

	/**
	 * Matches on year, month and day of month in the default calendar and time zone, so a lesson
	 * at any time of day on that date counts.
	 */
	public ArrayList<Lezione> getLezioniGiorno(Date day) {
		Calendar dayCell = Calendar.getInstance();
		dayCell.setTime(day);
		ArrayList<Lezione> temp = new ArrayList<>();
		for (Lezione lezione : lezioni) {
			Calendar lezCell = Calendar.getInstance();
			if(lezione.getStartTime()!=null ){
				lezCell.setTime(lezione.getStartTime());
				if (lezCell.get(Calendar.YEAR) == dayCell
						.get(Calendar.YEAR)
						&& lezCell.get(Calendar.MONTH) == dayCell
						.get(Calendar.MONTH)
						&& lezCell.get(Calendar.DAY_OF_MONTH) == dayCell
						.get(Calendar.DAY_OF_MONTH)) {
					temp.add(lezione);
				}
			}
		}

		return temp;
	}

	public String getExtraFacolta() {
		return extraFacolta;
	}

	public void setExtraFacolta(String extraFacolta) {
		this.extraFacolta = extraFacolta;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * Course period and test period are complementary views of one flag that starts true.
	 */
	public boolean isCoursePeriod() {
		return isCourse;
	}

	public boolean isTestPeriod() {
		return !isCourse;
	}

	public void setCourse(boolean isCourse) {
		this.isCourse = isCourse;
	}

	public String getTipoEsame() {
		return tipoEsame;
	}

	public void setTipoEsame(String tipoEsame) {
		this.tipoEsame = tipoEsame;
	}

	public String getNumeroAppelli() {
		return numeroAppelli;
	}

	public void setNumeroAppelli(String numeroAppelli) {
		this.numeroAppelli = numeroAppelli;
	}

    public String getCorsoDisattivato() {
        return corsoDisattivato;
    }

    public void setCorsoDisattivato(String corsoDisattivato) {
        this.corsoDisattivato = corsoDisattivato;
    }
    /**
     * True for any non-null value, an empty string included.
     */
    public boolean isCorsoDisattivato() {
        return corsoDisattivato != null;
    }

	/**
	 * Only the stored texts are lower-cased, so search must be given in lower case: "ana" matches
	 * a name containing "Analisi" but "Ana" does not. The name is checked first and must be
	 * non-null; on a miss each teacher's full name is tried and the first hit returns true.
	 */
	public boolean contieneStringa(String search) {
		boolean result=true;

		if(!name.toLowerCase().contains(search))
			result = false;
		else
			result = true;

		if(!result){
			for (Docente docente : docenti) {
				if(docente.getNomeCompleto().toLowerCase().contains(search)){
					return  true;
				}
			}
		}
		return result;
	}

	/**
	 * Casts the argument, so only other Insegnamento objects can be compared, and orders by name
	 * with String.compareTo, which is case-sensitive and needs both names set.
	 */
	@Override
	public int compareTo(Object another){
		Insegnamento other=(Insegnamento)another;
		return (getName().compareTo(other.getName()));
	}

	/**
	 * Maps the four known codes to display labels; null or any other value gives an empty string.
	 */
	public String getTipologia() {
		if (tipo == null) return "";
		else if (tipo.equals("DIFFERITA")) return "Differita";
		else if (tipo.equals("ON_LINE")) return "On line";
		else if (tipo.equals("MISTA")) return "Mista";
		else if (tipo.equals("IN_AULA")) return "In presenza";
		return "";
	}
}
