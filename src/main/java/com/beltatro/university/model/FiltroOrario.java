/*
 * Carries the four strings that make up a timetable filter: degree type, course, year and
 * curriculum, each read and replaced through its own getter and setter, with no checks or derived
 * values.
 */
package com.beltatro.university.model;

import java.io.Serializable;

public class FiltroOrario implements Serializable {
	private static final long serialVersionUID = 7367137120993395129L;

	private String laureaTipo;
    private String corso;
    private String anno;
    private String curriculum;
   

    /**
     * Stores each argument as given, null included.
     */
    public FiltroOrario(String laureaTipo, String corso, String anno, String curriculum) {
        this.laureaTipo = laureaTipo;
        this.corso = corso;
        this.anno = anno;
        this.curriculum = curriculum;
     
    }
    
    /**
     * Leaves all four fields null until the setters fill them, so the getters return null until
     * then.
     */
    public FiltroOrario() {
	}

	public String getLaureaTipo() {
        return laureaTipo;
    }

    public void setLaureaTipo(String laureaTipo) {
        this.laureaTipo = laureaTipo;
    }

    public String getCorso() {
        return corso;
    }

    public void setCorso(String corso) {
        this.corso = corso;
    }

    public String getAnno() {
        return anno;
    }

    public void setAnno(String anno) {
        this.anno = anno;
    }

    public String getCurriculum() {
        return curriculum;
    }

    public void setCurriculum(String curriculum) {
        this.curriculum = curriculum;
    }
    
}
