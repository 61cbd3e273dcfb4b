/*
 * Parcelable model of a study-room event with a name, a day and start and end times. It is built
 * directly from values, from a JSON object, or from a Parcel. The JSON constructor shortens the
 * times to hours and minutes and parses the day into a Date. writeToParcel and the Parcel
 * constructor must handle the four fields in the same order.
 */
package com.beltatro.university.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EventoAulaStudio implements Parcelable {

    Date giorno;
    String ora_inizio;
    String ora_fine;
    String nome;

    public EventoAulaStudio(String nome, Date giorno, String ora_inizio, String ora_fine){
        this.nome=nome;
        this.giorno=giorno;
        this.ora_inizio=ora_inizio;
        this.ora_fine=ora_fine;
    }


    public EventoAulaStudio(JSONObject res) throws JSONException {
        this.nome=res.getString("nome");
        // Keeps the first five characters, so a value of "09:30:00" becomes "09:30". A string
        // shorter than five characters throws StringIndexOutOfBoundsException, not JSONException.
        this.ora_inizio=res.getString("ora_inizio").substring(0,5); //prendo solo hh:mm
        this.ora_fine=res.getString("ora_fine").substring(0,5);
        // The day must look like "2021-03-05". If parsing fails, the stack trace is printed and
        // giorno stays null while the rest of the object is kept.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            this.giorno = format.parse(res.getString("giorno"));

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public String getNome(){
        return this.nome;
    }

    public void setNome(String nome){
        this.nome=nome;
    }

    public Date getGiorno() {
        return giorno;
    }

    public void setGiorno(Date giorno) {
        this.giorno = giorno;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nome);
        dest.writeString(ora_inizio);
        dest.writeString(ora_fine);
        // The Date is written last as a Serializable, which preserves null. The Parcel constructor
        // reads it back last, after the three strings.
        dest.writeSerializable(giorno);

    }

    /**
     * Android requires this static CREATOR field to rebuild instances from a Parcel. It delegates
     * to the protected Parcel constructor.
     */
    public static final Creator<EventoAulaStudio> CREATOR = new Creator<EventoAulaStudio>() {
        @Override
        public EventoAulaStudio createFromParcel(Parcel in) {
            return new EventoAulaStudio(in);
        }

        @Override
        public EventoAulaStudio[] newArray(int size) {
            return new EventoAulaStudio[size];
        }
    };

    protected EventoAulaStudio(Parcel in) {
        nome = in.readString();
        ora_inizio=in.readString();
        ora_fine=in.readString();
        giorno = (Date) in.readSerializable();

    }

}
