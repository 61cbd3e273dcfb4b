/*
 * Serializable holder for a curriculum's name and code, the name, code and type of the degree it
 * belongs to, and its course year. Every field starts as an empty string rather than null, so a
 * fresh instance returns "" from each getter until a setter runs. The setters store whatever they
 * receive, including null.
 */
package com.beltatro.university.model;

import java.io.Serializable;

/**
 * Classe che definisce i curriculum.
 * 
 */
public class Curriculum implements Serializable{
	/**
	 * Fixed serialization id. Changing it makes instances serialized with the old value
	 * unreadable.
	 */
	private static final long serialVersionUID = -6653525212999174543L;
	private String nome = "";
	private String codice = "";
	private String laureaNome = "";
	private String laureaCodice = "";
	private String laureaTipo = "";
	private String annoCorso = "";

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getCodice() {
		return codice;
	}

	public void setCodice(String codice) {
		this.codice = codice;
	}

	public String getLaureaNome() {
		return laureaNome;
	}

	public void setLaureaNome(String laureaNome) {
		this.laureaNome = laureaNome;
	}

	public String getLaureaCodice() {
		return laureaCodice;
	}

	public void setLaureaCodice(String laureaCodice) {
		this.laureaCodice = laureaCodice;
	}

	public String getLaureaTipo() {
		return laureaTipo;
	}

	public void setLaureaTipo(String laureaTipo) {
		this.laureaTipo = laureaTipo;
	}

	public String getAnnoCorso() {
		return annoCorso;
	}

	public void setAnnoCorso(String annoCorso) {
		this.annoCorso = annoCorso;
	}
}
