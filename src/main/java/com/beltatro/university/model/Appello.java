/*
 * Serializable value object for one exam session of a Corso. The constructor fixes the course, id,
 * teacher, exam type, enrolment window, session date, enrolled count and description. Room, site,
 * note, the partial flag and the commission start as null or false and are filled in later through
 * setters.
 */
package com.beltatro.university.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * An exam session of a Corso.
 */
public class Appello implements Serializable {
	/**
	 * Changing this value makes instances serialized with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Kept by reference; two Corso objects are equal whenever their adId and cdsId match, whatever
	 * their names.
	 */
	private Corso corso;
	private int id;
	private String docente;
	private String tipoEsame;
	private Date dataInizioIscrizione;
	private Date dataFineIscrizione;
	private Date dataInizioAppelo;
	private int iscritti;
	private String desAppello;
	private String aula;
	private String sede;
	private String note;
	private boolean parziale;
	private ArrayList<String> commissione;

	/**
	 * The Date arguments are stored, not copied, so later changes to them by the caller also
	 * change this session.
	 */
	public Appello(Corso corso, int id, String docente, String tipoEsame, Date dataInizioIscrizione,
			Date dataFineIscrizione, Date dataInizioAppelo, int iscritti, String desAppello) {
		this.corso = corso;
		this.id = id;
		this.docente = docente;
		this.tipoEsame = tipoEsame;
		this.dataInizioIscrizione = dataInizioIscrizione;
		this.dataFineIscrizione = dataFineIscrizione;
		this.dataInizioAppelo = dataInizioAppelo;
		this.iscritti = iscritti;
		this.desAppello = desAppello;
	}

	public Corso getCorso() {
		return corso;
	}

	public int getId() {
		return id;
	}

	/** The president of the commission. */
	public String getDocente() {
		return docente;
	}

	public Date getDataInizioIscrizione() {
		return dataInizioIscrizione;
	}

	public Date getDataFineIscrizione() {
		return dataFineIscrizione;
	}

	public Date getDataInizioAppelo() {
		return dataInizioAppelo;
	}

	/**
	 * Unlike the enrolment dates, the session date and the description can be replaced after
	 * construction.
	 */
	public void setDataInizioAppelo(Date dataInizioAppelo) {
		this.dataInizioAppelo = dataInizioAppelo;
	}

	public int getIscritti() {
		return iscritti;
	}

	public String getDesAppello() {
		return desAppello;
	}

	public void setDesAppello(String desAppello) {
		this.desAppello = desAppello;
	}

	public String getAula() {
		return aula;
	}

	public void setAula(String aula) {
		this.aula = aula;
	}

	public String getSede() {
		return sede;
	}

	public void setSede(String sede) {
		this.sede = sede;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setParziale(boolean parziale) {
		this.parziale = parziale;
	}

	/** May be null. */
	public ArrayList<String> getCommissione() {
		return commissione;
	}

	/**
	 * Stores the given list itself; while it is never set, getCommissione returns null.
	 */
	public void setCommissione(ArrayList<String> commissione) {
		this.commissione = commissione;
	}
}
