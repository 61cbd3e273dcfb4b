/*
 * Holds a faculty's name, university name, a push flag and its list of PeriodoDidattico entries,
 * and builds sorted views of that list. getCourses and getExams split the stored list by
 * isCoursePeriod into new lists, so every entry lands in exactly one of them, and each list is
 * sorted with the inner comparator. The getter and setter hand over the live list itself, so
 * changes made through either show up in later calls to getCourses and getExams.
 */
package com.beltatro.university.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Facolta implements Serializable {
	private static final long serialVersionUID = 8964352899725124648L;

	private String name;
    private String uniName;
    private boolean pushEnabled = false;
    private ArrayList<PeriodoDidattico> periodiDidattici;

    /**
     * Starts with an empty list and empty names, so addPeriodoDidattic and the two filters work
     * before any setter runs.
     */
    public Facolta(){
        periodiDidattici = new ArrayList<>();
        name = "";
        uniName = "";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUniName() {
        return uniName;
    }

    /**
     * Same effect as setUniName; both write uniName.
     */
    public void setUni(String name){
        uniName=name;
    }
    public void setUniName(String name) {
        uniName = name;
    }

    public ArrayList<PeriodoDidattico> getPeriodiDidattici() {
        return periodiDidattici;
    }

    public void setPeriodiDidattici(ArrayList<PeriodoDidattico> periodiDidattici) {
        this.periodiDidattici = periodiDidattici;
    }

    public void addPeriodoDidattic(PeriodoDidattico didattico) {
        periodiDidattici.add(didattico);
    }

    public ArrayList<PeriodoDidattico> getCourses(){
        ArrayList<PeriodoDidattico> courses = new ArrayList<>();
        for (PeriodoDidattico periodoDidattico : periodiDidattici) {
            if(periodoDidattico.isCoursePeriod()){
                courses.add(periodoDidattico);
            }
        }

        Collections.sort(courses, new ConfrontaPeriodoDidattico());
        return courses;
    }

    public ArrayList<PeriodoDidattico> getExams(){
        ArrayList<PeriodoDidattico> exams = new ArrayList<>();
        for (PeriodoDidattico periodoDidattico : periodiDidattici) {
            if(!periodoDidattico.isCoursePeriod()){
                exams.add(periodoDidattico);
            }
        }

        Collections.sort(exams, new ConfrontaPeriodoDidattico());
        return exams;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }


    /**
     * Orders the newest academic year first and, within one year, by start date ascending; the
     * year comparison is negated, so a negative result becomes positive and the earlier year moves
     * behind.
     */
    class ConfrontaPeriodoDidattico implements Comparator<PeriodoDidattico> {
        @Override
        public int compare(PeriodoDidattico lhs, PeriodoDidattico rhs) {
            int otherComp = lhs.getAnnoAccademico().compareTo(rhs.getAnnoAccademico());
            if(otherComp==0){
                return lhs.getPeriodoDidatticoStartDate().compareTo(rhs.getPeriodoDidatticoStartDate());
            }else{
                return otherComp*(-1);
            }
        }
    }
}
