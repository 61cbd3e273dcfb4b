/*
 * Parcelable model of one time slot: site, start and end times, a QR string, a date, and the
 * lesson bookings it contains. The JSON constructor parses the date, builds each booking with
 * EasyLessonLezione's JSON constructor, and then sets the booking's presence state from
 * PresenzaAula. The Parcel pair carries the date, strings and booking list in a fixed order. Each
 * booking in the list is written and read through EasyLessonLezione's own Parcelable methods.
 */
package com.beltatro.university.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EasyLessonSlot implements Parcelable {

    String sede;
    String ora_inizio;
    String ora_fine;
    String qr;
    Date data;
    ArrayList<EasyLessonLezione> prenotazioni;
    ArrayList<EasyLessonLezione> prenotazioni_unfiltered;

    public EasyLessonSlot(JSONObject res) throws JSONException {
        this.sede = res.getString("sede");
        this.ora_inizio = res.getString("ora_inizio");
        this.ora_fine = res.getString("ora_fine");
        this.qr = res.getString("qr");
        // The date must look like "05/03/2021", day first. If parsing fails, the stack trace is
        // printed and data stays null, but construction still completes.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        try {
            this.data = format.parse(res.getString("data"));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The list is created even when the key is absent, so getPrenotazioni returns an empty
        // list rather than null for a slot without bookings.
        prenotazioni = new ArrayList<EasyLessonLezione>();
        if (res.has("prenotazioni")) {
            JSONArray jsonArray = res.optJSONArray("prenotazioni");
            int n = jsonArray.length();
            for (int i = 0; i < n; ++i) {
                // Each booking is parsed inside its own try. A booking missing a required key is
                // silently skipped while the rest are still added, so the list can hold fewer
                // entries than the JSON array.
                try {
                    final JSONObject pren = jsonArray.getJSONObject(i);

                    EasyLessonLezione prenotazione = new EasyLessonLezione(pren);
                    // isNull is true both for a missing key and for an explicit JSON null. In
                    // those cases the booking keeps the default presence value of 2; true maps to
                    // 1 and false to 0.
                    if(!pren.isNull("PresenzaAula")){
                        if(pren.getBoolean("PresenzaAula")==true) prenotazione.setPreseneza_aula(1);
                        else prenotazione.setPreseneza_aula(0);
                    }
                    prenotazioni.add(prenotazione);
                } catch (Exception e) {
                }
            }
        }
    }


    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public String getSede() {
        return sede;
    }

    public void setSede(String sede) {
        this.sede = sede;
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

    public String getQr() {
        return qr;
    }

    public void setQr(String qr) {
        this.qr = qr;
    }

    public ArrayList<EasyLessonLezione> getPrenotazioni() {
        return prenotazioni;
    }

    public void setPrenotazioni(ArrayList<EasyLessonLezione> prenotazioni) {
        this.prenotazioni = prenotazioni;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The date goes in as a Serializable, which preserves null. The constructor below reads
        // the values back in this same order.
        dest.writeSerializable(data);
        dest.writeString(sede);
        dest.writeString(ora_inizio);
        dest.writeString(ora_fine);
        dest.writeString(qr);
        // writeTypedList calls each booking's writeToParcel. It pairs with createTypedArrayList
        // using EasyLessonLezione.CREATOR when reading.
        dest.writeTypedList(prenotazioni);
    }

    public static final Creator<EasyLessonSlot> CREATOR = new Creator<EasyLessonSlot>() {
        @Override
        public EasyLessonSlot createFromParcel(Parcel in) {
            return new EasyLessonSlot(in);
        }

        @Override
        public EasyLessonSlot[] newArray(int size) {
            return new EasyLessonSlot[size];
        }
    };

    protected EasyLessonSlot(Parcel in) {
        data = (Date) in.readSerializable();
        sede = in.readString();
        ora_inizio = in.readString();
        ora_fine = in.readString();
        qr = in.readString();
        prenotazioni = in.createTypedArrayList(EasyLessonLezione.CREATOR);
    }
}
