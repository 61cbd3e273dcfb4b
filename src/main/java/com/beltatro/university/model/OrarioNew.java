/*
 * Holds a timetable description made of plain strings (label, course name, code and id, period
 * name and id, school, academic year) plus two lists: the Insegnamento objects to display and the
 * string list all_insegnamenti. As a Parcel it carries only the label, the course and period names
 * and ids, the school, and all_insegnamenti. UpdateInsegnamenti merges updated teachings into the
 * current list by code. Compare turns the lesson differences between an old and a new teaching
 * into readable Italian messages.
 */
package com.beltatro.university.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class OrarioNew implements Parcelable, Serializable {

    private String scuola, cds_codice;
    private boolean is_lesson;
    private String etichetta; // identifica il nome dato dall'utente.

    private String cds_nome, pd_nome;
    private String cds_id, pd_id;
    private String annoAccademico;

    /**
     * Sets the strings to empty so their getters return an empty string rather than null;
     * annoAccademico stays null and is_lesson false. The two lists are replaced with fresh empty
     * ones.
     */
    public OrarioNew() {
        etichetta = cds_nome = cds_codice = pd_nome = cds_id = pd_id = scuola = "";
        all_insegnamenti = new ArrayList<String>();
        insegnamenti = new ArrayList<Insegnamento>();
    }

    public void EraseInsegnamentiOrario() {this.insegnamenti.clear();}

    public String getCds_codice() {
        return cds_codice;
    }

    public void setCds_codice(String cds_codice) {
        this.cds_codice = cds_codice;
    }

    public String getEtichetta() {
        return etichetta;
    }

    public void setEtichetta(String etichetta) {
        this.etichetta = etichetta;
    }

    public String getCds_nome() {
        return cds_nome;
    }

    public void setCds_nome(String cds_nome) {
        this.cds_nome = cds_nome;
    }

    public String getPd_nome() {
        return pd_nome;
    }

    public void setPd_nome(String pd_nome) {
        this.pd_nome = pd_nome;
    }

    public String getCds_id() {
        return cds_id;
    }

    public void setCds_id(String cds_id) {
        this.cds_id = cds_id;
    }

    public String getPd_id() {
        return pd_id;
    }

    public void setPd_id(String pd_id) {
        this.pd_id = pd_id;
    }

    public boolean isIs_lesson() {
        return is_lesson;
    }

    public void setIs_lesson(boolean is_lesson) {
        this.is_lesson = is_lesson;
    }

    public String getScuola() {
        return scuola;
    }

    public void setScuola(String scuola) {
        this.scuola = scuola;
    }

    /**
     * Must read in writeToParcel's order. Fields not read keep their defaults: cds_codice and
     * annoAccademico are null, is_lesson is false, and insegnamenti is the empty list from its
     * initializer.
     */
    protected OrarioNew(Parcel in) {
        etichetta = in.readString();
        cds_nome = in.readString();
        pd_nome = in.readString();
        cds_id = in.readString();
        pd_id = in.readString();
        scuola = in.readString();
        all_insegnamenti = in.createStringArrayList();
    }

    public ArrayList<Insegnamento> insegnamenti = new ArrayList<Insegnamento>();
    public ArrayList<String> all_insegnamenti = new ArrayList<String>();

    public ArrayList<Insegnamento> getInsegnamentiDaMostrare() {
        return insegnamenti;
    }

    /**
     * For each entry of the new list, finds the current teaching with the same code and stores
     * Compare's messages under the current teaching's name when there are any. It then removes the
     * current teaching and queues the new one. Queued teachings are appended afterwards, so
     * replaced entries move to the end of insegnamenti. The local all_insegnamenti hides the field
     * of the same name, which stays untouched.
     */
    public HashMap<String, ArrayList<String>> UpdateInsegnamenti(){
        HashMap<String, ArrayList<String>> newinsegnamenti = new HashMap<String, ArrayList<String>>();
        ArrayList<Insegnamento> all_insegnamenti = new ArrayList<Insegnamento>();

        // la lista dei nuovi insegnamenti è sempre vuota
        ArrayList<Insegnamento> nuovinsegnamenti = new ArrayList<Insegnamento>();
        all_insegnamenti.clear();
        for (Insegnamento b : nuovinsegnamenti) {
            for (Insegnamento a : this.insegnamenti) {
                if (b.getCodice().compareTo(a.getCodice()) == 0)
                {
                    ArrayList<String> result = Compare(a.getLezioni(), b.getLezioni());
                    if (result.size() > 0)
                        newinsegnamenti.put(a.getName(), result);
                    all_insegnamenti.add(b);
                    // Removing from this.insegnamenti while iterating it works only because of the
                    // break that follows; continuing the for-each would throw
                    // ConcurrentModificationException.
                    this.insegnamenti.remove(a);
                    break;
                }
            }
        }
        for (Insegnamento ins : all_insegnamenti) {
            this.insegnamenti.add(ins);
        }
        return newinsegnamenti;
    }

    public void addInsegnamentoOrario(Insegnamento i) {
        insegnamenti.add(i);
    }


    /**
     * Returns one message for each lesson found only in a (removed) or only in b (added). Two
     * lessons match when their start time, end time and room name are all equal. It works on
     * copies, so the caller's lists are not changed. An empty a returns no messages even if b has
     * lessons.
     */
    public ArrayList<String> Compare(ArrayList<Lezione> a, ArrayList<Lezione> b)
    {
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat tf = new SimpleDateFormat("HH:mm");
        ArrayList<String> differenze = new ArrayList<String>();

        try
        {
            ArrayList<Lezione> a_copy = new ArrayList<Lezione>(a);
            if (a_copy.size() == 0)
                return differenze;
            ArrayList<Lezione> b_copy = new ArrayList<Lezione>(b);


            // Each match removes the pair from both copies, so a lesson in b pairs with at most
            // one lesson in a. Example: a = {Mon 9-11 A1, Tue 14-16 B2} and b = {Mon 9-11 A1, Tue
            // 14-16 C3} leave B2 in a_copy and C3 in b_copy, giving one removed and one added
            // message.
            for (int i = 0; i < a_copy.size(); i++) {
                Lezione lezioneA = a_copy.get(i);
                for (Lezione lezioneB : b_copy) {
                    if (lezioneA.getStartTime().equals(lezioneB.getStartTime())
                            && lezioneA.getEndTime().equals(lezioneB.getEndTime())
                            && lezioneA.getRoomName().equals(lezioneB.getRoomName())) {
                        // The for-each over b_copy survives this removal only because of the break
                        // below.
                        b_copy.remove(lezioneB);
                        a_copy.remove(lezioneA);
                        // l'elemento rimosso è sostituito dal successivo allo stesso indice
                        i--;
                        break;
                    }
                }
            }
            // Date and time both come from the lesson's start time, formatted in the default
            // locale and time zone.
            for (Lezione lezioneA : a_copy) {
                differenze.add("Non c'è più la lezione del " + df.format(lezioneA.getStartTime()) +
                        " alle " + tf.format(lezioneA.getStartTime()) +
                        " in aula " + lezioneA.getRoomName());
            }
            for (Lezione lezioneB : b_copy) {
                differenze.add("é stata aggiunta una lezione il " + df.format(lezioneB.getStartTime()) +
                        " alle " + tf.format(lezioneB.getStartTime()) +
                        " in aula " + lezioneB.getRoomName());
            }
        }
        catch (Exception ex)
        {
            // Any exception, such as a null time or room name, is printed, and the messages built
            // so far are returned.
            ex.printStackTrace();
        }
        return differenze;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(etichetta);
        dest.writeString(cds_nome);
        dest.writeString(pd_nome);
        dest.writeString(cds_id);
        dest.writeString(pd_id);
        dest.writeString(scuola);
        dest.writeStringList(all_insegnamenti);
    }

    public static final Creator<OrarioNew> CREATOR = new Creator<OrarioNew>() {
        @Override
        public OrarioNew createFromParcel(Parcel in) {
            return new OrarioNew(in);
        }

        @Override
        public OrarioNew[] newArray(int size) {
            return new OrarioNew[size];
        }
    };

    public String getAnnoAccademico() {
        return annoAccademico;
    }

    public void setAnnoAccademico(String annoAccademico) {
        this.annoAccademico = annoAccademico;
    }
}
