/*
 * Subclass of Lezione that adds an appello string and overrides the exam-type accessors. On an
 * Esame, even calls made through a Lezione reference read and write its own private tipoEsame
 * field.
 */
package com.beltatro.university.model;

import java.io.Serializable;

/**
 * Classe che definisce un esame con relativi dati.
 * 
 */
public class Esame extends Lezione implements Serializable{

	private static final long serialVersionUID = -3288493928118214591L;
	private String appello;
	private String tipoEsame;

	public String getAppello() {
		return appello;
	}

	public void setAppello(String appello) {
		this.appello = appello;
	}

	@Override
	public String getTipoEsame() {
		return tipoEsame;
	}

	@Override
	public void setTipoEsame(String tipoEsame) {
		this.tipoEsame = tipoEsame;
	}
}
