/*
 * Immutable course identity used as a map key. Only adId and cdsId take part in equality, so one
 * course under two names counts as the same key.
 */
package com.beltatro.university.model;

import java.io.Serializable;

/**
 * A course with exam sessions; equal when adId and cdsId match, as a map key.
 */
public class Corso implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String nome;
	private final int adId;
	private final int cdsId;

	public Corso(String nome, int adId, int cdsId) {
		// A null name is stored as "".
		this.nome = nome == null ? "" : nome;
		this.adId = adId;
		this.cdsId = cdsId;
	}

	public String getNome() {
		return nome;
	}

	public int getAdId() {
		return adId;
	}

	public int getCdsId() {
		return cdsId;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Corso))
			return false;
		Corso c = (Corso) o;
		return adId == c.adId && cdsId == c.cdsId;
	}

	@Override
	public int hashCode() {
		// For adId 3 and cdsId 5 the hash is 31*3+5 = 98; different pairs can still share a hash,
		// for example (0,31) and (1,0).
		return 31 * adId + cdsId;
	}
}
