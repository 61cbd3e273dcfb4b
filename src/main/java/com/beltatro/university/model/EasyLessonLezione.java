/*
 * Parcelable model of one lesson booking. It is built either from a JSON object or from a Parcel,
 * so an Android component can pass it on. The JSON constructor reads the required keys and fills
 * in defaults for the rest. EasyLessonSlot then adjusts the classroom-presence value from a
 * separate key. writeToParcel and the Parcel constructor must handle the fields in exactly the
 * same order and encoding. Any field added to one must be added at the same position in the other,
 * or every later field is read from the wrong bytes.
 */
package com.beltatro.university.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class EasyLessonLezione implements Parcelable {

    /**
     * Three-state value. The JSON constructor sets it to 2, and EasyLessonSlot overwrites it with
     * 1 or 0 only when the booking's PresenzaAula key is non-null and true or false.
     */
    int preseneza_aula;
    String posto_occupato;

    String sede;
    String giorno;

    String nome;
    String ora_inizio;
    String ora_fine;
    String aula;
    boolean last_minute;
    boolean prenotata;
    Integer entry_id;
    Integer posto;
    boolean prenotabile;
    Integer EventoPrenotazione;
    Integer punteggio_badge_of_honour;
    String note;
    Integer capacita;
    Integer presenti;
    boolean isAccompagnatore;
    boolean hasAccompagnatore;




    public String getSede() {
        return sede;
    }

    public void setSede(String sede) {
        this.sede = sede;
    }

    public String getGiorno() {
        return giorno;
    }

    public void setGiorno(String giorno) {
        this.giorno = giorno;
    }

    /**
     * Nullable Integers such as entry_id are written as a presence byte, 0 or 1, followed by the
     * int only when it is present. The Parcel constructor reads that byte first to decide whether
     * an int follows.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nome);
        dest.writeString(ora_inizio);
        dest.writeString(ora_fine);
        dest.writeString(aula);
        dest.writeByte((byte) (last_minute ? 1 : 0));
        dest.writeByte((byte) (prenotata ? 1 : 0));
        dest.writeByte((byte) (prenotabile ? 1 : 0));
        if (entry_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(entry_id);
        }
        if (posto == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(posto);
        }
        dest.writeString(note);
        dest.writeInt(preseneza_aula);
        dest.writeString(posto_occupato);
        dest.writeString(sede);
        dest.writeString(giorno);
        if(EventoPrenotazione==null) {
            dest.writeByte((byte) 0);
        }else{
            dest.writeByte((byte) 1);
            dest.writeInt(EventoPrenotazione);
        }
        if(punteggio_badge_of_honour==null) {
            dest.writeByte((byte) 0);
        }else{
            dest.writeByte((byte) 1);
            dest.writeInt(punteggio_badge_of_honour);
        }
        // capacita and presenti use writeValue instead of a presence byte. writeValue stores its
        // own type tag, which also encodes null, so the reader must use readValue for these two.
        dest.writeValue(capacita);
        dest.writeValue(presenti);
        // Booleans are written as single bytes, 1 for true and 0 for false. The reader maps any
        // non-zero byte back to true.
        dest.writeByte((byte) (isAccompagnatore ? 1 : 0));
        dest.writeByte((byte) (hasAccompagnatore ? 1 : 0));
    }

    public boolean isAccompagnatore() {
        return isAccompagnatore;
    }

    public void setAccompagnatore(boolean accompagnatore) {
        isAccompagnatore = accompagnatore;
    }

    public boolean isHasAccompagnatore() {
        return hasAccompagnatore;
    }

    public void setHasAccompagnatore(boolean hasAccompagnatore) {
        this.hasAccompagnatore = hasAccompagnatore;
    }

    public Integer getPunteggio_badge_of_honour(){
        return punteggio_badge_of_honour;
    }

    public void setPunteggio_badge_of_honour(Integer punteggio_badge_of_honour){
        this.punteggio_badge_of_honour=punteggio_badge_of_honour;
    }

    public Integer getCapacita() {
        return capacita;
    }

    public void setCapacita(Integer capacita) {
        this.capacita = capacita;
    }

    public Integer getPresenti() {
        return presenti;
    }

    public void setPresenti(Integer presenti) {
        this.presenti = presenti;
    }

    public String getNote(){
        return this.note;
    }

    public void setNote(String note){
        this.note = note;
    }



    /**
     * Keys read with get* are required, and a missing or mistyped one throws JSONException, which
     * aborts construction. Keys read with opt* fall back to defaults, so posto, EventoPrenotazione
     * and punteggio_badge_of_honour are 0 and never null when built from JSON.
     */
    public EasyLessonLezione(JSONObject res) throws JSONException {
        this.nome = res.getString("nome");
        this.ora_inizio = res.getString("ora_inizio");
        this.ora_fine = res.getString("ora_fine");
        this.aula = res.getString("aula");
        this.last_minute = res.getBoolean("last_minute");
        this.prenotata = res.getBoolean("prenotata");
        this.entry_id = res.getInt("entry_id");
        this.prenotabile = res.getBoolean("prenotabile");
        this.capacita = res.getInt("capacita");
        this.presenti = res.getInt("presenti");
        this.posto = res.optInt("posto");
        this.note = res.getString("note");
        this.posto_occupato = res.optString("PostoOccupato","");
        // sede and giorno do not come from this JSON object, so they start empty. The presence
        // value starts at 2 until a caller sets it.
        this.sede = "";
        this.preseneza_aula=2;
        this.giorno = "";
        this.EventoPrenotazione=res.optInt("EventoPrenotazione",0);
        this.punteggio_badge_of_honour=res.optInt("punteggio_badge_of_honour",0);
        // Only an Accompagnatore value of exactly 1 sets the flag. A value of 0, a missing key or
        // any other number leaves it false.
        if(res.optInt("Accompagnatore",0)==1){
            this.isAccompagnatore=true;
        }
        else {this.isAccompagnatore=false;}
        // The JSON never sets this flag. Only setHasAccompagnatore or a Parcel round-trip changes
        // it from false.
        this.hasAccompagnatore=false;
    }

    public int getPreseneza_aula() {
        return this.preseneza_aula;
    }

    public void setPreseneza_aula(int preseneza_aula) {
        this.preseneza_aula = preseneza_aula;
    }

    public String getPosto_occupato() {
        return this.posto_occupato;
    }

    public void setPosto_occupato(String posto_occupato) {
        this.posto_occupato = posto_occupato;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getOra_inizio() {
        return ora_inizio;
    }

    public void setOra_inizio(String ora_inizio) {
        this.ora_inizio = ora_inizio;
    }

    public String getOra_fine() {
        return ora_fine;
    }

    public void setOra_fine(String ora_fine) {
        this.ora_fine = ora_fine;
    }

    public String getAula() {
        return aula;
    }

    public void setAula(String aula) {
        this.aula = aula;
    }

    public boolean isLast_minute() {
        return last_minute;
    }

    public void setLast_minute(boolean last_minute) {
        this.last_minute = last_minute;
    }

    public boolean isPrenotata() {
        return prenotata;
    }

    public void setPrenotata(boolean prenotata) {
        this.prenotata = prenotata;
    }

    public Integer getEntry_id() {
        return entry_id;
    }

    public void setEntry_id(Integer entry_id) {
        this.entry_id = entry_id;
    }

    public Integer getPosto() {
        return posto;
    }

    public void setPosto(Integer posto) {
        this.posto = posto;
    }

    public boolean isPrenotabile() {
        return prenotabile;
    }

    public void setPrenotabile(boolean prenotabile) {
        this.prenotabile = prenotabile;
    }

    public int getEventoPrenotazione(){
        return EventoPrenotazione;
    }

    public void setEventoPrenotazione(int EventoPrenotazione){
        this.EventoPrenotazione=EventoPrenotazione;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android requires this static CREATOR field to rebuild instances, and arrays of them, from a
     * Parcel. It delegates to the protected Parcel constructor below.
     */
    public static final Creator<EasyLessonLezione> CREATOR = new Creator<EasyLessonLezione>() {
        @Override
        public EasyLessonLezione createFromParcel(Parcel in) {
            return new EasyLessonLezione(in);
        }

        @Override
        public EasyLessonLezione[] newArray(int size) {
            return new EasyLessonLezione[size];
        }
    };

    /**
     * Reads fields in the order writeToParcel wrote them. For each nullable Integer, a presence
     * byte of 0 restores null, and any other value means an int follows.
     */
    protected EasyLessonLezione(Parcel in) {
        nome = in.readString();
        ora_inizio = in.readString();
        ora_fine = in.readString();
        aula = in.readString();
        last_minute = in.readByte() != 0;
        prenotata = in.readByte() != 0;
        prenotabile = in.readByte() != 0;
        if (in.readByte() == 0) {
            entry_id = null;
        } else {
            entry_id = in.readInt();
        }
        if (in.readByte() == 0) {
            posto = null;
        } else {
            posto = in.readInt();
        }
        note = in.readString();
        preseneza_aula = in.readInt();
        posto_occupato = in.readString();
        sede = in.readString();
        giorno = in.readString();
        if(in.readByte() == 0) {
            EventoPrenotazione = null;
        }else{
            EventoPrenotazione=in.readInt();
        }
        if(in.readByte() == 0) {
            punteggio_badge_of_honour = null;
        }else{
            punteggio_badge_of_honour=in.readInt();
        }
        // The class loader is passed so readValue can resolve the type tag written by writeValue.
        // A null written on that side comes back as null here.
        capacita = (Integer) in.readValue(Integer.class.getClassLoader());
        presenti = (Integer) in.readValue(Integer.class.getClassLoader());
        isAccompagnatore = in.readByte() != 0;
        hasAccompagnatore = in.readByte() != 0;
    }
}
