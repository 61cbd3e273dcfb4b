/*
 * Holds one attendance row as public fields: start and end text, the presente and svolta flags, a
 * timestamp and a module, all set by the constructor and readable directly or through the two
 * boolean getters.
 */
package com.beltatro.university.model;

import java.io.Serializable;

public class Lezioni_Presenze implements Serializable {
	public boolean presente;
	public boolean svolta;
	public String inizio;
	public String fine;
	public String timestamp;
	public String modulo;

	public boolean isPresente() {
		return presente;
	}

	public boolean isSvolta() {
		return svolta;
	}

	public Lezioni_Presenze(String inizio, String fine, boolean presente,
			boolean svolta, String timestamp, String modulo) {
		this.fine = fine;
		this.inizio = inizio;
		this.svolta = svolta;
		this.presente = presente;
		this.timestamp = timestamp;
		this.modulo = modulo;
	}
}
