/*
 * Immutable model built from one JSON object. Every field is final and set once in the
 * constructor, and the events are parsed into BOHLezione objects in their array order, without
 * sorting.
 */
package com.beltatro.university.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A badge-of-honour activity. JSON keys: nome_padre, peso, punti_ricevuti, note (optional),
 * eventi (BOHLezione objects).
 */
public class BOHSlot {

	private final String nome_padre;
	private final int peso;
	private final int punti_ricevuti;
	private final String note;
	private final ArrayList<BOHLezione> eventi = new ArrayList<BOHLezione>();

	public BOHSlot(JSONObject json) throws JSONException {
		// nome_padre is required, and getString throws JSONException without it; peso and
		// punti_ricevuti default to 0.
		nome_padre = json.getString("nome_padre");
		peso = json.optInt("peso", 0);
		punti_ricevuti = json.optInt("punti_ricevuti", 0);
		// Both a JSON null and a missing note become "".
		note = json.isNull("note") ? "" : json.optString("note", "");
		JSONArray list = json.optJSONArray("eventi");
		// A missing eventi leaves the list empty; one malformed element throws and fails the whole
		// slot.
		if (list != null)
			for (int i = 0; i < list.length(); i++)
				eventi.add(new BOHLezione(list.getJSONObject(i)));
	}

	public String getNome_padre() {
		return nome_padre;
	}

	public int getPeso() {
		return peso;
	}

	public int getPunti_ricevuti() {
		return punti_ricevuti;
	}

	/** Never null. */
	public String getNote() {
		return note;
	}

	/**
	 * Returns the internal list, so changes made by the caller affect this slot.
	 */
	public ArrayList<BOHLezione> getEventi() {
		return eventi;
	}
}
