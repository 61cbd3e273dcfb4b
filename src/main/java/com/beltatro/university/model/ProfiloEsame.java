/*
 * Plain public fields describing one exam in a profile: year, course code, course name and name.
 */
package com.beltatro.university.model;

import java.io.Serializable;

public class ProfiloEsame implements Serializable{
	public String anno;
	public String codice_corso;
	public String nome_corso;
	public String nome;
}
