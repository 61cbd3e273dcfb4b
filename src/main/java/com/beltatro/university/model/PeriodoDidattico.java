/*
 * Describes one teaching period: its id, name, start and end dates, calendar URL, course or exam
 * kind, faculty, academic year, download timestamp, and the full list of its teachings. Dates can
 * be set directly or parsed from dd/MM/yyyy text. They are formatted back either that way or with
 * the month spelled out in a given locale. The teaching list is held by reference, so code that
 * gets it through getInsegnamenti or adds through addInsegnamento changes the period's own state.
 */
package com.beltatro.university.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

//NB: un periodo didattico contiene tutti gli insegnamenti, un orario solo quelli che vuole l'utente.
public class PeriodoDidattico implements Serializable {
    private static final long serialVersionUID = -3771742653241380196L;

    private int id;
    private String nome;
    private Date startDate;
    private Date endDate;
    private String urlCalendario;
    private boolean isCourse;
    private String annoAccademico;
    private long timestamp; // quando è stato scaricato

    private String facoltaId = "";

    private ArrayList<Insegnamento> insegnamenti = new ArrayList<Insegnamento>();

    private final String datePattern = "dd/MM/yyyy";
    /**
     * The month name is written in the language of the Locale passed to the formatting methods.
     */
    private final String datePattern2 = "dd MMMM yyyy"; // per i nomi dei mesi in stringa

    /**
     * Start and end default to the moment of construction. The period counts as a course period
     * with an empty URL, so abilitato returns false.
     */
    public PeriodoDidattico() {
        nome = urlCalendario = annoAccademico = facoltaId = "";
        startDate = new Date();
        endDate = new Date();
        isCourse = true;
        timestamp = 0; // non è ancora stato scaricato
        id = -1; // -1 = non valido, non salvato su db.

    }

    /**
     * Stores inse itself, not a copy, so the caller's later changes to that list show up here; a
     * null url makes abilitato throw NullPointerException.
     */
    public PeriodoDidattico(int id, String nome, String url, Date start, Date end, long timestamp, boolean isCourse, String facoltaId, ArrayList<Insegnamento> inse, String annoAccademico) {
        this.id = id;
        this.nome =  nome;
        urlCalendario = url;
        startDate = start;
        endDate = end;
        this.timestamp = timestamp;
        this.isCourse = isCourse;
        this.facoltaId = facoltaId;
        insegnamenti = inse;
        this.annoAccademico = annoAccademico;
    }

    public String getName() {return nome;}

    public void setName(String courseName) {this.nome = courseName; }

    public String getFacoltaId() {return facoltaId; }

    public void setFacoltaId(String facoltaId) {this.facoltaId = facoltaId; }

    public String getAnnoAccademico() {
        return this.annoAccademico;
    }

    public void setAnnoAccademico(String annoAccademico) { this.annoAccademico = annoAccademico;}

    public void setPeriodoDidatticoNome(String nome) { this.nome = nome; }

    public Date getPeriodoDidatticoStartDate() {
        return startDate;
    }

    public String getPeriodoDidatticoStartDateString(Locale l) {
        return new SimpleDateFormat(datePattern, l).format(startDate);
    }

    public String getPeriodoDidatticoStartDateStringLong(Locale l) {
        return new SimpleDateFormat(datePattern2, l).format(startDate);
    }

    public void setPeriodoDidatticoStartDate(Date date) {
        this.startDate = date;
    }

    /**
     * On a ParseException the stack trace is printed and startDate keeps its previous value.
     * SimpleDateFormat is lenient by default, so an out-of-range day such as 32 rolls into the
     * next month instead of failing.
     */
    public void setPeriodoDidatticoStartDateString(String data, Locale l) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, l);
        try {
            startDate = dateFormat.parse(data);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public Date getPeriodoDidatticoEndDate() {
        return endDate;
    }

    public String getPeriodoDidatticoEndDateString(Locale l) {
        return new SimpleDateFormat(datePattern, l).format(endDate);
    }

    public String getPeriodoDidatticoEndDateStringLong(Locale l) {
        return new SimpleDateFormat(datePattern2, l).format(endDate);
    }

    public void setPeriodoDidatticoEndDate(Date date) {
        this.endDate = date;
    }

    /**
     * Follows the same parsing rules as the start date setter.
     */
    public void setPeriodoDidatticoEndDateString(String data, Locale l) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, l);
        try {
            endDate = dateFormat.parse(data);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public boolean isCoursePeriod() { return isCourse;}

    /**
     * Always the opposite of isCoursePeriod; a single flag stores both.
     */
    public boolean isExamPeriod() { return !isCourse;}

    public void setCourse(boolean isCourse) { this.isCourse = isCourse;}

    public String getUrlCalendario() {return urlCalendario;}

    public void setUrlCalendario(String urlCalendario) {this.urlCalendario = urlCalendario;}

    public ArrayList<Insegnamento> getInsegnamenti() { return insegnamenti; }

    /**
     * Returns a new list on each call, so removing from it leaves the period's list unchanged,
     * though the Insegnamento objects are shared.
     */
    public ArrayList<Insegnamento> getInsegnamentiDaMostrare() { // quelli che l'utente ha scelto di non disattivare
        ArrayList<Insegnamento> mostrare = new ArrayList<Insegnamento>();
        for (Insegnamento i : insegnamenti) {
            if (i.isShown())
                mostrare.add(i);
        }
        return mostrare;
    }

    public void setInsegnamenti(ArrayList<Insegnamento> inse) { insegnamenti = inse; }

    public void addInsegnamento(Insegnamento insegnamento) { insegnamenti.add(insegnamento); }

    public long getTimestamp() { return timestamp; }

    public void setTimestamp(long ts) { this.timestamp = ts;}

    public int getId(){ return this.id; }

    public void setId(int id) { this.id = id;}

    /**
     * A period is enabled only when its calendar URL is non-empty.
     */
    public boolean abilitato() { return getUrlCalendario().length() > 0;}
}
