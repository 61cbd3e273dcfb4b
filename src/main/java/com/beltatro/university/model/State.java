/*
 * Keeps the app's serializable state: the university with its faculties and offices, the privacy
 * flag, teachers, the timetables the user saved, and notification messages keyed by message id.
 * Lookups walk the university's faculties or offices, so setUniversity must be called before them.
 * Notifications are synced from a list with setNotificationMessages, pruned by
 * cleanupNotificationMessages and read sorted through getNotificationMessages. A deleted message
 * keeps its id in the map with a null value, and the other notification methods skip or keep those
 * entries.
 */
package com.beltatro.university.model;

import android.util.Log;

import com.android.volley.VolleyLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class State implements Serializable {

	private static final long serialVersionUID = -7789892966116817719L;
	private Universita university;
	private boolean privacyChecked = false;
	public boolean isPrivacyChecked() {
		return privacyChecked;
	}

	public void setPrivacyChecked(final boolean privacyChecked) {
		this.privacyChecked = privacyChecked;
	}

	public ArrayList<Docente> docenti = new ArrayList<Docente>();

	//Gli orari aggiunti dall'utente
	public ArrayList<OrarioNew> orariSalvati = new ArrayList<OrarioNew>(); 
	
	/**
	 * Map from message id to message; a null value marks a message that was deleted or expired.
	 */
	private java.util.Map<String, NotificationMessage> notificationMessages = new HashMap<String, NotificationMessage>();
	
	public ArrayList<OrarioNew> getOrariSalvati() {
		return orariSalvati;
	}

	public void setOrariSalvati(final ArrayList<OrarioNew> orariSalvati) {
		// Logs under the Volley tag; a null list would throw here before it is stored.
		Log.d(VolleyLog.TAG,"setOrariSalvati:"+orariSalvati.size());
		this.orariSalvati = orariSalvati;
	}

	public void addOrario(final OrarioNew orarioSalvato) {
		orariSalvati.add(orarioSalvato);
	}


	/**
	 * Scans every period of every faculty without stopping early, so if ids repeat the last match
	 * wins. When no period matches, a new default PeriodoDidattico is returned instead of null.
	 */
	public PeriodoDidattico GetPeriodoDidatticoFromId(final int id)
	{
		PeriodoDidattico ritornare = new PeriodoDidattico();
		Iterator<Facolta> cicloStampa=this.university.getFaculties().iterator();
		while(cicloStampa.hasNext())
		{
			Facolta itTemp=cicloStampa.next();
			Iterator<PeriodoDidattico> cicloPD = itTemp.getPeriodiDidattici().iterator();
			while(cicloPD.hasNext())
			{
				PeriodoDidattico tempPD = cicloPD.next();
				if (tempPD.getId() == id)
					ritornare = tempPD;
			}
		}
		return ritornare;
	}
	
	public Universita getUniversity() {
		return university;
	}


	public void setUniversity(final Universita university) {
		this.university = university;
	}

	

	public ArrayList<Office> getAllOffices() {
		return this.university.getOffices();
	}


	/**
	 * Asks each office in order for the class now in the given room and returns the first non-null
	 * answer, or null when no office reports one.
	 */
	public Class getAttivitaInAula(final int roomId) {
		Iterator<Office> it = this.university.getOffices().iterator();
		while (it.hasNext()) {
			Class insegnamento = it.next().getClassInRoomNow(roomId);
			if (insegnamento != null)
				return insegnamento;
		}
		return null;
	}
	
	/**
	 * Builds one JSON object per subject of each saved timetable, skipping subjects with no app
	 * code or whose faculty is "0". Year, degree course and period come from the timetable,
	 * faculty, code and course year from the subject, and curriculum is always an empty string.
	 */
	public JSONArray getNotificationsProfile() throws JSONException
	{
		JSONArray ritornare = new JSONArray();
		Iterator<OrarioNew> itOrari = this.orariSalvati.iterator();
		while (itOrari.hasNext())
		{
			OrarioNew curr = itOrari.next();
			Iterator<Insegnamento> itInsegnamenti = curr.getInsegnamentiDaMostrare().iterator();
			while (itInsegnamenti.hasNext())
			{
				Insegnamento currIns = itInsegnamenti.next();
				
				JSONObject oggettoDaAggiungere = new JSONObject();
				
				if ((currIns.getCodice_app() != null) && (!currIns.facolta.equals("0"))) {
					oggettoDaAggiungere.put("anno_accademico", curr.getAnnoAccademico());
					oggettoDaAggiungere.put("facolta", currIns.facolta);
					oggettoDaAggiungere.put("insegnamento", currIns.getCodice_app());
					oggettoDaAggiungere.put("corso_di_laurea", curr.getCds_codice());
					oggettoDaAggiungere.put("anno_corso", currIns.anno);
					oggettoDaAggiungere.put("curriculum", "");
					oggettoDaAggiungere.put("periodo_didattico", curr.getPd_id());
					ritornare.put(oggettoDaAggiungere);
				}
			}
		}
		
		return ritornare;
	}
	
	/**
	 * Expired messages are first collected and then deleted after the scan, so the map is not
	 * changed while its values are iterated. Deleting keeps the id with a null value, and entries
	 * that are null or have no expiry date are left alone.
	 */
	public void cleanupNotificationMessages() {
		List<NotificationMessage> toDelete = new ArrayList<NotificationMessage>();
		if (this.notificationMessages == null)
			this.notificationMessages = new HashMap<String, NotificationMessage>();
		
		Date now = new Date();
		for(NotificationMessage nm : this.notificationMessages.values()) {
			if (nm == null) continue;
			Date expDate = nm.getExpirationDate();
			if (expDate == null) continue;
			
			if (expDate.before(now)) {
				toDelete.add(nm);
			}
		}
		
		for(NotificationMessage nm : toDelete) {
			this.deleteMessage(nm);
		}
	}
	
	/**
	 * Adds only ids not yet in the map, so existing entries, including null ones for deleted
	 * messages, are not replaced and a deleted message is not brought back. Then every key missing
	 * from c is removed. Example: map {a, b} and list {b, c} end as {b, c}.
	 */
	public void setNotificationMessages(final ArrayList<NotificationMessage> c) {
		
		for(final NotificationMessage nm : c) {
			String messageId = nm.getMessageId();
			if (!this.notificationMessages.containsKey(messageId))
				this.notificationMessages.put(messageId, nm);
		}
		
		// Iterates over a copy of the keys because the loop removes entries from the map.
		ArrayList<String> keySet = new ArrayList<String>(this.notificationMessages.keySet());
		for(final String k : keySet) {
			boolean found = false;
			for(final NotificationMessage nm : c)
			{
				if (k.compareTo(nm.getMessageId()) == 0)
					found = true;
			}

			if (!found)
				this.notificationMessages.remove(k);
		}
	}
	
	/**
	 * Returns a new list without null entries and messages whose expiry is already past; messages
	 * with no expiry are kept. The list is sorted by creation date, oldest first.
	 */
	public Collection<NotificationMessage> getNotificationMessages() {
		Date now = new Date();

		
		ArrayList<NotificationMessage> toOrder = new ArrayList<NotificationMessage>();
		for(NotificationMessage nm : this.notificationMessages.values()) {
			if (nm == null) continue;
			if (nm.getExpirationDate() == null || now.before(nm.getExpirationDate())) {
				toOrder.add(nm);
			}
		}
		
		Collections.sort(toOrder, new Comparator<NotificationMessage> () {
			@Override
			public int compare(NotificationMessage lhs, NotificationMessage rhs) {
				return lhs.getCreationDate().compareTo(rhs.getCreationDate());
			}});
		
		return toOrder;
	}
	
	/**
	 * Returns the live map, so changes made by the caller change this state.
	 */
	public java.util.Map<String, NotificationMessage> GetNotificationMap()
	{
		return this.notificationMessages;
	}
	
	public void SetNotificationMap(final java.util.Map<String, NotificationMessage> setting)
	{
		this.notificationMessages = setting;
	}
	
	/**
	 * Inserts or replaces by message id, which also restores an id that was marked deleted.
	 */
	public NotificationMessage updateMessage(final NotificationMessage nm) {	
		this.notificationMessages.put(nm.getMessageId(), nm);
		return nm;
	}
	
	public void deleteMessage (NotificationMessage nm) {
		// the id stays in the map with a null value
		this.notificationMessages.put(nm.getMessageId(),null);
	}
	
}
