/*
 * Turns an XML string of _ENTRY elements into Lezione objects, one per element found anywhere
 * under the root, reading room, type, name, site, day and start and end times from attributes.
 * getXml hands out a lazily created shared instance, and each constructor call replaces it. A
 * failure to parse the string yields an empty list; a failure partway through the entries returns
 * those already built.
 */
package com.beltatro.university.synchronization;

import com.beltatro.university.model.Lezione;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlManagerEventi {
	private static XmlManagerEventi instance;
	private static String tag_office = "office";
	private static String tag_room = "room";
	/**
	 * Parses the Giorno attribute joined with a time; parsing stops once the pattern is matched,
	 * so a time such as "08:30:00" is read as 08:30.
	 */
	private static SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyyy-MM-dd HH:mm", Locale.US);

	public static XmlManagerEventi getXml(){
		if(instance == null)
			instance = new XmlManagerEventi();
		return instance;
	}

	public XmlManagerEventi(){
		instance = this;
	}

	public ArrayList<Lezione> parseAllInformation(String xmlString) {

		ArrayList<Lezione> data_list = new ArrayList<Lezione>();

		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xmlString));

			Document doc = builder.parse(is);
			Element element = doc.getDocumentElement();
			NodeList nl = element.getElementsByTagName("_ENTRY");
			for (int i=0 ; i<nl.getLength() ; i++)
				data_list.add(deserializeClass((Element)nl.item(i)));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return data_list;
	}

	/**
	 * costruisce una lezione a partire dagli attributi di un elemento _ENTRY
	 */
	private Lezione deserializeClass(Element ele) {

		Lezione lez = new Lezione();
		Date inizio = new Date();
		Date fine = new Date();

		Integer id = - 1;
		String room = new String();
		String type = new String();
		String site = new String();
		String name = new String();
		
		try {
			// This id is replaced by the AulaID value below before it is used.
			id = Integer.parseInt(ele.getAttribute("Id"));
		}
		catch (Exception e) {
		}
		
		// Estraggo l'ora di inizio
		GregorianCalendar greg = new GregorianCalendar();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
			Date tmp = sdf.parse(ele.getAttribute("Da"));
			Calendar tmpcal = Calendar.getInstance();
			tmpcal.setTime(tmp);
			greg.set(GregorianCalendar.HOUR_OF_DAY, tmpcal.get(Calendar.HOUR_OF_DAY));
			greg.set(GregorianCalendar.MINUTE, tmpcal.get(Calendar.MINUTE));
			inizio = greg.getTime();
		} catch (Exception e1) {
		}
		
		// Estraggo l'ora di fine
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
			Date tmp = sdf.parse(ele.getAttribute("A"));
			Calendar tmpcal = Calendar.getInstance();
			tmpcal.setTime(tmp);
			greg.set(GregorianCalendar.HOUR_OF_DAY, tmpcal.get(Calendar.HOUR_OF_DAY));
			greg.set(GregorianCalendar.MINUTE, tmpcal.get(Calendar.MINUTE));
			fine = greg.getTime();
		} catch (Exception e1) {
		}
		
		try {
			// DOM getAttribute returns "" for a missing attribute, so these fields become empty
			// strings rather than null.
			room = ele.getAttribute("Aula");
		}
		catch (Exception e) {
		}
		
		try {
			// A missing or non-numeric AulaID gives -1 as the room id passed to setRoom.
			id = Integer.parseInt(ele.getAttribute("AulaID"));
		}
		catch (Exception e) {
			id = -1;
		}
		
		lez.setRoom(room, id);
		
		try {
			type = ele.getAttribute("Tipo");
		}
		catch (Exception e) {
		}
		lez.setTipologia(type);
		
		try {	
			name = ele.getAttribute("Nome");
		}
		catch (Exception e) {
		}
		lez.setTitolo(name);
		
		try {
			site = ele.getAttribute("Sede");
		}
		catch(Exception e){
		}
		
		lez.setSede(site);
		lez.setTipoEsame("");
		lez.setNumeroAppello("");
		
		String giorno = ele.getAttribute("GiornoSettimana");
		lez.setNomeGiorno(giorno);
		String data = ele.getAttribute("Giorno");
		String time_da = ele.getAttribute("Da");
		// A missing Da or A becomes "00:00", so the combined string still has a time part.
		if(time_da.length() == 0){
			time_da = "00:00";
		}
		String time_a = ele.getAttribute("A");
		if(time_a.length() == 0){
			time_a = "00:00";
		}
		
		// If the combined string does not parse, for example with an empty Giorno, the setter is
		// not called and the Lezione keeps its default start time; the same holds for the end time
		// below.
		try {
			lez.setStartTime(sdfDateTime.parse(data+" "+time_da));
		} catch (ParseException e) {
		}
		try {
			lez.setEndTime(sdfDateTime.parse(data+" "+time_a));
		} catch (ParseException e) {
		}
		
		return lez;	
	}
}
