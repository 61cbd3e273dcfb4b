/*
 * Holds a labelled timetable: a filter, a user label, and a link to a teaching period. The
 * period's full teaching list is fetched on demand from Common.state by the period's id. Two lists
 * coexist here. The period's full list comes through getPeriodoDidattico and drives the degree
 * type, course, year and curriculum pickers. The public insegnamenti field holds only the
 * teachings added with addInsegnamentoOrario and drives the room queries. One of the
 * setPeriodoDidattico overloads must run before any method that reads periodoDidatticoPerProfilo,
 * or those calls throw NullPointerException.
 */
package com.beltatro.university.model;

import com.beltatro.university.Common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class Orario implements Serializable {

	private static final long serialVersionUID = -1987930363467773552L;
	public ArrayList<String> codici_combinati = new ArrayList<String>(); //Codici MOVETE dei corsi combinati

    private String facolta, facoltaId, universita;
    private FiltroOrario filtro;
    private String result_compare;
    private String etichetta; // identifica il nome dato dall'utente.

    private PeriodoDidattico periodoDidattico; // contiene tutta la lista di insegnamenti (quello giusto, non quello di tutti gli orari)
    private PeriodoDidatticoPerProfilo periodoDidatticoPerProfilo; // usato per salvare su db. E' consigliato usare una volta letto l'id!

    public String getFacolta() {
        return facolta;
    }

    /**
     * Ignores the facoltaId field and reads the id from the period wrapper set through
     * setPeriodoDidattico.
     */
    public String getFacoltaId() {
        return this.periodoDidatticoPerProfilo.getFacoltaId();
    }

    public void setFacolta(String facolta) {
        this.facolta = facolta;
    }

    public String getUniversita() {
        return universita;
    }

    public void setUniversita(String universita) {
        this.universita = universita;
    }

    /**
     * Looks the period up again on every call, so each caller gets whatever list
     * GetPeriodoDidatticoFromId returns at that moment.
     */
    public ArrayList<Insegnamento> InsegnamentiPeriodoDidattico() {
        return this.getPeriodoDidattico().getInsegnamenti();
    }

    public ArrayList<Insegnamento> getInsegnamenti() {
        return InsegnamentiPeriodoDidattico();
    }


    public ArrayList<Insegnamento> getInsegnamentiDaMostrare() {
        return insegnamenti;
    }

    /**
     * Builds a new list on each call by filtering the full period list, not the shown teachings.
     */
    public ArrayList<Insegnamento> getInsegnamentiCorsiDisattivati() {
        ArrayList<Insegnamento> corsi_disattivati = new ArrayList<Insegnamento>();
        for (Insegnamento i : InsegnamentiPeriodoDidattico()) {
            if (i.isCorsoDisattivato())
                corsi_disattivati.add(i);
        }
        return corsi_disattivati;
    }

    public ArrayList<Insegnamento> insegnamenti = new ArrayList<Insegnamento>();

    public Orario() {}

    public void addInsegnamentoOrario(Insegnamento i) {
        insegnamenti.add(i);
    }

    public void addInsegnamento(Insegnamento i) {
        // si aggiunge al periodo didattico, non a tutti gli orari!
        this.getPeriodoDidattico().addInsegnamento(i);
    }

    public FiltroOrario getFiltro() {
        return filtro;
    }

    public void setFiltro(FiltroOrario filtro) {
        this.filtro = filtro;
    }

    public String getEtichetta() {
        return etichetta;
    }

    public void setEtichetta(String etichetta) {
        this.etichetta = etichetta;
    }

    /**
     * Only deleteOldPeriodoDidattico assigns this field in this class; otherwise it holds whatever
     * Java deserialization restored.
     */
    public PeriodoDidattico getOldPeriodoDidattico() { return this.periodoDidattico; }

    public void deleteOldPeriodoDidattico() {this.periodoDidattico = new PeriodoDidattico();}

    public PeriodoDidattico getPeriodoDidattico() { return Common.state.GetPeriodoDidatticoFromId(this.periodoDidatticoPerProfilo.getId());}

    public void setPeriodoDidattico(PeriodoDidatticoPerProfilo periodoDidatticoPerProfilo) { this.periodoDidatticoPerProfilo = periodoDidatticoPerProfilo; }

    /**
     * Wraps the period in a new PeriodoDidatticoPerProfilo instead of storing it, so later reads
     * go through the id lookup in getPeriodoDidattico.
     */
    public void setPeriodoDidattico(PeriodoDidattico periodoDidattico) { this.periodoDidatticoPerProfilo = new PeriodoDidatticoPerProfilo(periodoDidattico); }

    public void EraseInsegnamentiOrario() {this.insegnamenti.clear();}

    public int getIdPeriodoDidattico() {
        return this.periodoDidatticoPerProfilo.getId();
    }

    public long getTSPeriodoDidattico() { return this.periodoDidatticoPerProfilo.getTimestamp(); }

    public void setTSPeriodoDidattico(long timestamp) { this.periodoDidatticoPerProfilo.setTimestamp(timestamp);}

    /**
     * Collects each distinct non-null, non-empty degree type across every curriculum of every
     * teaching in the period. result.contains keeps duplicates out with a linear check. The sort
     * uses String natural order, so it is case-sensitive: 'Triennale' sorts before 'magistrale'.
     */
    public ArrayList<String> getLaureeTipo() {
        ArrayList<String> result = new ArrayList<String>();
        ArrayList<Insegnamento> insegnamenti = InsegnamentiPeriodoDidattico();

        // inserisco i tipi di laurea
        for (Insegnamento ins : insegnamenti) {
            ArrayList<Curriculum> curricula = ins.getAllCurriculum();
            for (Curriculum curriculum : curricula) {
                String laureaTipo = curriculum.getLaureaTipo();
                if (laureaTipo != null && !result.contains(laureaTipo) && laureaTipo.length() > 0)
                    result.add(laureaTipo);
            }
        }
        Collections.sort(result); // metto in ordine alfabetico
        return result;
    }

    /**
     * Runs the same scan as getLaureeTipo but keeps the distinct course names of curricula whose
     * type equals laureaTipo; a null laureaTipo matches nothing because equals(null) is false.
     */
    public ArrayList<String>getCorsi(String laureaTipo) {
        ArrayList<String> result = new ArrayList<String>();
        ArrayList<Insegnamento> insegnamenti = InsegnamentiPeriodoDidattico();

        for (Insegnamento ins : insegnamenti) {
            ArrayList<Curriculum> curricula = ins.getAllCurriculum();
            for (Curriculum curriculum : curricula) {
                String laureaTipoCurriculum = curriculum.getLaureaTipo();
                String cds = curriculum.getLaureaNome();
                if (laureaTipoCurriculum != null && laureaTipoCurriculum.equals(laureaTipo) &&
                        cds != null && !result.contains(cds) && cds.length() > 0) {
                    result.add(cds);
                }
            }
        }
        Collections.sort(result); // metto in ordine alfabetico
        return result;
    }

    /**
     * Unlike getCorsi, once the type matches it calls equals and length on the curriculum's course
     * name and year without null checks, so curricula of the matching type are expected to have
     * both. Years are sorted as strings, so '10' would come before '2'.
     */
    public ArrayList<String> getAnni(String laureaTipo, String cds) {
        ArrayList<String> result = new ArrayList<String>();
        ArrayList<Insegnamento> insegnamenti = InsegnamentiPeriodoDidattico();

        for (Insegnamento ins : insegnamenti) {
            ArrayList<Curriculum> curricula = ins.getAllCurriculum();
            for (Curriculum curriculum : curricula) {
                String laureaTipoCurriculum = curriculum.getLaureaTipo();
                String cdsCurriculum = curriculum.getLaureaNome();
                String anno = curriculum.getAnnoCorso();
                if (laureaTipoCurriculum != null && laureaTipoCurriculum.equals(laureaTipo) && cdsCurriculum.equals(cds) &&
                        !result.contains(anno) && anno.length() > 0) {
                    result.add(anno);
                }
            }
        }
        Collections.sort(result); // metto in ordine alfabetico
        return result;
    }

    /**
     * Narrows by type, course name and year, then returns the distinct curriculum names; curricula
     * of the matching type must have a non-null course name, year and name.
     */
    public ArrayList<String> getCurricula(String laureaTipo, String cds, String anno) {

        ArrayList<String> result = new ArrayList<String>();
        ArrayList<Insegnamento> insegnamenti = InsegnamentiPeriodoDidattico();

        for (Insegnamento ins : insegnamenti) {
            ArrayList<Curriculum> curricula = ins.getAllCurriculum();
            for (Curriculum curriculum : curricula) {
                String laureaTipoCurriculum = curriculum.getLaureaTipo();
                String cdsCurriculum = curriculum.getLaureaNome();
                String annoCurriculum = curriculum.getAnnoCorso();
                String curriculumNome = curriculum.getNome();
                if (laureaTipoCurriculum != null && laureaTipoCurriculum.equals(laureaTipo) && cdsCurriculum.equals(cds) &&
                        annoCurriculum.equals(anno) && !result.contains(curriculumNome) && curriculumNome.length() > 0) {
                    result.add(curriculumNome);
                }
            }
        }
        Collections.sort(result); // metto in ordine alfabetico
        return result;
    }

    /**
     * Uses the shown teachings, not the full period. Room names keep first-seen order with no
     * sort, and a null name can appear once.
     */
    public String[] getNomiAule() {
        ArrayList<String> aule = new ArrayList<String>();
        ArrayList<Insegnamento> insegnamenti = getInsegnamentiDaMostrare();
        for (Insegnamento ins : insegnamenti) {
            ArrayList<Lezione> lezioni = ins.getLezioni();
            for (Lezione l : lezioni) {
                String room_name = l.getRoomName();
                if (!aule.contains(room_name))
                    aule.add(room_name);
            }
        }
        return aule.toArray(new String[0]);
    }

    /**
     * The break leaves only the inner loop, so scanning continues through later teachings. The
     * result is the first matching lesson of the last teaching that has one. Example: if teachings
     * A and B both have a lesson in room 5, B's lesson is returned. Returns null when no lesson
     * uses room_code.
     */
    public InsegnamentoLezione getLezioneInAula(int room_code) {
        InsegnamentoLezione result = null;
        ArrayList<Insegnamento> insegnamenti = getInsegnamentiDaMostrare();
        for (Insegnamento ins : insegnamenti) {
            ArrayList<Lezione> lezioni = ins.getLezioni();
            for (Lezione l : lezioni) {
                if (l.getRoom().getCode() == room_code) {
                    result = new InsegnamentoLezione(l, ins);
                    break;
                }
            }
        }
        return result;
    }

    public String getCorsoLaurea() {
        return filtro.getCorso();
    }

    public boolean corsoLaureaDisattivato() {
        // Compares the filter's course text with a fixed label; filtro must be set and getCorso
        // must not return null.
        return this.getCorsoLaurea().equals("Corsi di laurea disattivati");
    }

    public String toString() {
        // Returns null while no label has been set.
        return getEtichetta();
    }
}
