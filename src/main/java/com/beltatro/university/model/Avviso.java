/*
 * Serializable bean for one notice: the no-argument constructor leaves every field null, and the
 * setters fill them one by one. Dates are kept as strings exactly as they are given.
 */
package com.beltatro.university.model;

import java.io.Serializable;

/**
 * A teacher's notice from the staff directory.
 */
public class Avviso implements Serializable {
	/**
	 * Changing this value makes previously serialized notices fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String data_avviso;
	private String url;
	private String testo;
	private String modifica;
	private String fineValidita;

	public Avviso() {
	}

	public String getData_avviso() {
		return data_avviso;
	}

	public void setData_avviso(String data_avviso) {
		this.data_avviso = data_avviso;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTesto() {
		return testo;
	}

	public void setTesto(String testo) {
		this.testo = testo;
	}

	public void setModifica(String modifica) {
		this.modifica = modifica;
	}

	public void setFineValidita(String fineValidita) {
		this.fineValidita = fineValidita;
	}
}
