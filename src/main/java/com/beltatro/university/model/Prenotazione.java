/*
 * Holds one exam booking: queue position, booking date, a turn id, the grade as text and the
 * Appello it belongs to. Bookings sort by the appello's course name, then by the appello's start
 * date.
 */
package com.beltatro.university.model;

import java.io.Serializable;
import java.util.Date;

public class Prenotazione implements Serializable, Comparable{
	private int posizione;
	private Date data_iscrizione;
	private int turno_id;
	private String voto;
	private Appello appello;
	
	
	
	
	public String getVoto() {
		return voto;
	}

	public void setVoto(String voto) {
		this.voto = voto;
	}


	/**
	 * The argument is cast to Prenotazione, so comparing with any other type throws
	 * ClassCastException. Both bookings need a non-null appello with a course. Example: two
	 * bookings for the same course give 0 on the names, so the earlier appello start date sorts
	 * first.
	 */
	@Override
	public int compareTo(Object another) {
		Prenotazione imp = (Prenotazione)another;
		if (getA().getCorso().getNome().compareTo(imp.getA().getCorso().getNome()) == 0)
			return getA().getDataInizioAppelo().compareTo(imp.getA().getDataInizioAppelo());
		else
			return getA().getCorso().getNome().compareTo(imp.getA().getCorso().getNome());
	}
	
	

	public Appello getA() {
		return appello;
	}




	public void setA(Appello appello) {
		this.appello = appello;
	}




	public int getPosizione() {
		return posizione;
	}

	public void setPosizione(int posizione) {
		this.posizione = posizione;
	}

	public Date getData_iscrizione() {
		return data_iscrizione;
	}

	public void setData_iscrizione(Date data_iscrizione) {
		this.data_iscrizione = data_iscrizione;
	}

	public int getTurno_id() {
		return turno_id;
	}

	public void setTurno_id(int turno_id) {
		this.turno_id = turno_id;
	}
	
	public Prenotazione(Appello appello)
	{
		this.appello = appello;
	}

	/**
	 * Leaves appello null, so a booking made here must get one through setA before it is sorted;
	 * voto starts as an empty string.
	 */
	public Prenotazione(int posizione, Date data_iscrizione, int turno_id) {
		this.posizione = posizione;
		this.data_iscrizione = data_iscrizione;
		this.turno_id = turno_id;
		this.voto = "";
	}
	
	
}
