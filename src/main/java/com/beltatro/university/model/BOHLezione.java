package com.beltatro.university.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event of a BOHSlot. JSON keys: nome, data (shown as given), presente (1 when attended).
 */
public class BOHLezione {

	private final String nome;
	private final String data;
	private final int presente;

	public BOHLezione(JSONObject json) throws JSONException {
		nome = json.getString("nome");
		data = json.optString("data", "");
		presente = json.optInt("presente", 0);
	}

	public String getNome() {
		return nome;
	}

	public String getData() {
		return data;
	}

	public int isPresente() {
		return presente;
	}
}
