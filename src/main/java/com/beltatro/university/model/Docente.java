/*
 * Serializable record of a teacher's names, contacts, office details and a lazily created list of
 * Avviso objects. Most accessors only store and return values. Two methods derive something:
 * setLink turns a path into a full URL, and getNomeCompleto builds the display name that
 * contieneStringa uses for text search.
 */
package com.beltatro.university.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Classe che definisce un docente con relativi dati.
 * 
 */
public class Docente implements Serializable{

	private static final long serialVersionUID = 1704315897656022055L;
	private String nome;
	private String cognome;
	private String link;
	private String telefonoFisso;
	private boolean titolare;
	private String mail1;
	private String mail2;
	private String cellulare;
	private String matricola;
	private String ricevimento;
	private String dipartimento;
	private String sede;
	private ArrayList<Avviso> list_avvisi;

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		// The argument is appended to a fixed base URL, so getLink returns the full address rather
		// than what was passed. An argument that is already a complete URL gets the prefix a
		// second time.
		this.link = "https://personale.unipr.it/it/ugovdocenti/person/"+link;
	}

	public String getCognome() {
		return cognome;
	}

	public void setCognome(String cognome) {
		this.cognome = cognome;
	}
	// visualizza solo il cognome a meno che il nome non esista
	public String getNomeCompleto() {
		// The surname comes first, with the first name appended only when it is present. For
		// example, "Rossi" and "Mario" give "Rossi Mario", while "Rossi" with an empty or null
		// first name gives just "Rossi".
		if(nome==null || nome.isEmpty())
			return cognome;
		else return cognome + " " + nome;
	}

	public String getTelefonoFisso() {
		return telefonoFisso;
	}

	public void setTelefonoFisso(String telefonoFisso) {
		this.telefonoFisso = telefonoFisso;
	}

	public boolean isTitolare() {
		return titolare;
	}

	public void setTitolare(boolean titolare) {
		this.titolare = titolare;
	}

	public String getMail1() {
		return mail1;
	}

	public void setMail1(String mail1) {
		this.mail1 = mail1;
	}

	public String getMail2() {
		return mail2;
	}

	public void setMail2(String mail2) {
		this.mail2 = mail2;
	}

	public String getCellulare() {
		return cellulare;
	}

	public void setCellulare(String cellulare) {
		this.cellulare = cellulare;
	}
	
	public String getmatricola() {
		return matricola;
	}

	public void setmatricola(String matricola) {
		this.matricola = matricola;
	}
	
	public String getricevimento() {
		return ricevimento;
	}

	public void setricevimento(String ricevimento) {
		this.ricevimento = ricevimento;
	}
	
	public String getdipartimento() {
		return dipartimento;
	}

	public void setdipartimento(String dipartimento) {
		this.dipartimento = dipartimento;
	}
	
	public String getSede() {
		return sede;
	}

	public void setSede(String sede) {
		this.sede = sede;
	}

	/**
	 * Metodo per verificare se un docente contiene la stringa passata come paramentro
	 */
	public boolean contieneStringa(String testo){
		// Only the full name is lowercased, not testo, so callers must pass lowercase text. For
		// example, "rossi" matches "Rossi Mario" but "Rossi" does not.
		return this.getNomeCompleto().toLowerCase().contains(testo);
	}
	
	public ArrayList<Avviso>getList_avvisi(){
		return list_avvisi;
	}
	
	public void addList_avvisi(Avviso avviso){
		// The list is created on the first add, so getList_avvisi returns null until an Avviso has
		// been added.
		if(list_avvisi==null) list_avvisi= new ArrayList<Avviso>();
		list_avvisi.add(avviso);
	}
	
	
	
}
