package com.beltatro.university.model;

import java.io.Serializable;

/**
 * One career of the logged-in student: its name, career id (matID) and student number.
 */
public class CarrieraEsse3 implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String nome;
	private final String matID;
	private final String matricola;

	public CarrieraEsse3(String nome, String matID, String matricola) {
		this.nome = nome;
		this.matID = matID;
		this.matricola = matricola;
	}

	public String getNome() {
		return nome;
	}

	public String getMatID() {
		return matID;
	}

	public String getMatricola() {
		return matricola;
	}
}
