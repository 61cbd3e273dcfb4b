/*
 * Parcelable model of a study room built from one server JSON object. The JSON constructor reads
 * each field with a default, then builds the event list and sorts it. SetDistanza stores a
 * distance from a given position, which travels through the parcel together with the other fields.
 * The parcel constructor must read the fields in exactly the order writeToParcel writes them.
 */
package com.beltatro.university.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A study room from the study-rooms server. JSON keys: id, nome, sede, descrizione, aula_studio,
 * capienza, posti_occupati, occupazione, latitudine, longitudine, orario_settimanale,
 * prossime_aperture, eventi (EventoAulaStudio objects).
 */
public class AulaStudio implements Parcelable {

	private int id;
	private String name;
	private String sede;
	private String descrizione;
	/**
	 * Public and writable from outside; false when the key is missing.
	 */
	public boolean aula_studio;
	private int capienza;
	private int posti_occupati;
	private String occupazione;
	private double latitudine;
	private double longitudine;
	private String orario_settimanale;
	private String prossime_aperture;
	private ArrayList<EventoAulaStudio> eventi = new ArrayList<EventoAulaStudio>();
	private double distanza;

	public AulaStudio(JSONObject json) throws JSONException {
		// Only id and nome are required: getInt and getString throw JSONException when either is
		// missing, which fails the whole room. The other keys fall back to "", 0 or false.
		id = json.getInt("id");
		name = json.getString("nome");
		sede = json.optString("sede", "");
		// isNull is checked first so that a JSON null description becomes a Java null.
		descrizione = json.isNull("descrizione") ? null : json.optString("descrizione", null);
		aula_studio = json.optBoolean("aula_studio", false);
		capienza = json.optInt("capienza", 0);
		posti_occupati = json.optInt("posti_occupati", 0);
		// A JSON null or a missing key both give "", so this field is never null after parsing.
		occupazione = json.isNull("occupazione") ? "" : json.optString("occupazione", "");
		latitudine = json.optDouble("latitudine", 0);
		longitudine = json.optDouble("longitudine", 0);
		orario_settimanale = json.optString("orario_settimanale", "");
		prossime_aperture = json.optString("prossime_aperture", "");
		// A missing or non-array eventi leaves the list empty; a non-object element makes
		// getJSONObject throw.
		JSONArray list = json.optJSONArray("eventi");
		if (list != null)
			for (int i = 0; i < list.length(); i++)
				eventi.add(new EventoAulaStudio(list.getJSONObject(i)));
		// In date order, then by start time, so the detail screen writes one heading per day.
		Collections.sort(eventi, new Comparator<EventoAulaStudio>() {
			@Override
			public int compare(EventoAulaStudio a, EventoAulaStudio b) {
				// Two events with different non-null days are ordered by day; when the days match
				// or either day is null, they are ordered by start time alone. getOra_inizio must
				// be non-null, otherwise compareTo throws NullPointerException.
				if (a.getGiorno() != null && b.getGiorno() != null && !a.getGiorno().equals(b.getGiorno()))
					return a.getGiorno().compareTo(b.getGiorno());
				return a.getOra_inizio().compareTo(b.getOra_inizio());
			}
		});
	}

	/**
	 * The order here mirrors writeToParcel field for field; a field added to one method must be
	 * added to the other at the same position, or every later value is read from the wrong bytes.
	 */
	protected AulaStudio(Parcel in) {
		id = in.readInt();
		name = in.readString();
		sede = in.readString();
		descrizione = in.readString();
		// The boolean travels as an int, 1 or 0, matching writeToParcel.
		aula_studio = in.readInt() != 0;
		capienza = in.readInt();
		posti_occupati = in.readInt();
		occupazione = in.readString();
		latitudine = in.readDouble();
		longitudine = in.readDouble();
		orario_settimanale = in.readString();
		prossime_aperture = in.readString();
		// eventi is already an empty list from its field initializer, so readTypedList fills it in
		// place.
		in.readTypedList(eventi, EventoAulaStudio.CREATOR);
		distanza = in.readDouble();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSede() {
		return sede;
	}

	/** May be null, or the text "null". */
	public String getDescrizione() {
		return descrizione;
	}

	public int getCapienza() {
		return capienza;
	}

	public int getPosti_occupati() {
		return posti_occupati;
	}

	/** Never null. */
	public String getOccupazione() {
		return occupazione;
	}

	public double getLatitudine() {
		return latitudine;
	}

	public double getLongitudine() {
		return longitudine;
	}

	public String getOrario_settimanale() {
		return orario_settimanale;
	}

	public String getProssime_aperture() {
		return prossime_aperture;
	}

	/** In date order; never null. */
	public ArrayList<EventoAulaStudio> getEventi() {
		return eventi;
	}

	/** Great-circle distance in km from the given position to this room. */
	public void SetDistanza(double lat, double lon) {
		// Positions are in degrees; the result is stored rather than returned, and getDistanza
		// returns 0 until this is called.
		double dLat = Math.toRadians(latitudine - lat);
		double dLon = Math.toRadians(longitudine - lon);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(latitudine))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Haversine with an Earth radius of 6371 km; for two points one degree of latitude apart
		// on the same meridian, a is about 7.6e-5 and the result is about 111.2 km.
		distanza = 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	public double getDistanza() {
		return distanza;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(sede);
		dest.writeString(descrizione);
		dest.writeInt(aula_studio ? 1 : 0);
		dest.writeInt(capienza);
		dest.writeInt(posti_occupati);
		dest.writeString(occupazione);
		dest.writeDouble(latitudine);
		dest.writeDouble(longitudine);
		dest.writeString(orario_settimanale);
		dest.writeString(prossime_aperture);
		// Each EventoAulaStudio writes itself; the parcel constructor reads them back with
		// EventoAulaStudio.CREATOR.
		dest.writeTypedList(eventi);
		dest.writeDouble(distanza);
	}

	public static final Creator<AulaStudio> CREATOR = new Creator<AulaStudio>() {
		@Override
		public AulaStudio createFromParcel(Parcel in) {
			return new AulaStudio(in);
		}

		@Override
		public AulaStudio[] newArray(int size) {
			return new AulaStudio[size];
		}
	};
}
