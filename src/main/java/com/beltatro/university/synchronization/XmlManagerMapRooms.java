/*
 * Turns an XML string into a list of Office objects, each holding its rooms and the URL of its
 * map, and attaches each class entry to the office that owns the class's room. parseAllInformation
 * builds a DOM tree, deserializes every office element found anywhere under the root, then
 * deserializes every class element and resolves its room id against those offices. The numeric
 * attributes are parsed one at a time, so a bad value gives that field its default instead of
 * failing the whole element. The single instance comes from getXml and keeps no parse state
 * between calls.
 */
package com.beltatro.university.synchronization;

import com.beltatro.university.model.Class;
import com.beltatro.university.model.Map;
import com.beltatro.university.model.Office;
import com.beltatro.university.model.Room;

import java.io.StringReader;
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

public class XmlManagerMapRooms {

	// tags
	private static String tag_office = "office";
	private static String tag_room = "room";
	private static String tag_class = "class";
	private static String tag_map = "map";

	private static String attribute_id = "id";
	private static String attribute_name = "name";
	private static String attribute_address = "address";
	private static String attribute_code = "code";
	private static String attribute_capacity = "capacity";
	private static String attribute_x = "coordX";
	private static String attribute_y = "coordY";
	private static String attribute_map_id = "map";
	private static String attribute_order = "order";
	private static String attribute_from = "from";
	private static String attribute_to = "to";
	private static String attribute_room = "room";
	private static String attribute_teacher = "teacher";
	private static String attribute_type = "type";
	private static String attribute_faculty = "faculty";
	private static String attribute_url = "url";
	private static String attribute_office = "office";
	private static String attribute_value = "value";

	private static XmlManagerMapRooms instance;

	/**
	 * The instance is created on the first call and the same one is returned afterward.
	 */
	public static XmlManagerMapRooms getXml() {
		if (instance == null) {
			instance = new XmlManagerMapRooms();
		}
		return instance;
	}

	/**
	 * Private, so the only way to get an instance is through getXml.
	 */
	private XmlManagerMapRooms() {

	}

	/**
	 * Parsing
	 */

	public ArrayList<Office> parseAllInformation(String xmlFile) {
		Document doc = null;
		DocumentBuilder builder;
		ArrayList<Office> returnArray = new ArrayList<Office>();
		// Any exception in parsing or deserializing is caught below and printed, and the offices
		// added before the failure are still returned; a document that does not parse gives an
		// empty list.
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// external entities and DTDs are not loaded, where the parser supports it
			try {
				// All three features are set inside one try, so once one is rejected the rest are
				// not attempted, and the empty catch lets parsing go on with the factory's
				// defaults.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (Exception e) {
			}
			builder = factory.newDocumentBuilder();
			InputSource is = new InputSource();
			// The argument is read as XML text through a StringReader, not opened as a path.
			is.setCharacterStream(new StringReader(xmlFile));
			doc = builder.parse(is);

			Element docEl = doc.getDocumentElement();
			// getElementsByTagName searches all descendants of the root in document order, so
			// office elements at any depth are included.
			NodeList nl = docEl.getElementsByTagName(tag_office);
			for (int i = 0; i < nl.getLength(); i++) {
				Element el = (Element) nl.item(i);
				Office office = deserializeOffice(el);
				for (Room room : office.getRooms()) {
				}
				returnArray.add(office);
			}

			ArrayList<Class> classes = new ArrayList<Class>();
			// Class elements are likewise collected from anywhere in the document, including
			// inside office elements.
			nl = docEl.getElementsByTagName(tag_class);
			for (int i = 0; i < nl.getLength(); i++) {
				Element el = (Element) nl.item(i);
				Class clazz = deserializeClass(el);
				for (Office office : returnArray) {
					// The class holds a placeholder Room that has only an id. For room="12", the
					// first office whose getRoomById(12) is non-null supplies the real Room and
					// receives the class, and the break keeps a class in at most one office even
					// if that id repeats. A class whose room is found in no office keeps its
					// placeholder.
					Room room = office.getRoomById(clazz.getRoom().getId());
					if (room != null) {
						clazz.setRoom(room);
						office.addClass(clazz);
						break;
					}
				}
				classes.add(clazz);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnArray;
	}

	private Office deserializeOffice(Element el) {
		Office office = new Office();
		office.setName(el.getAttribute(attribute_name));
		office.setAddress(el.getAttribute(attribute_address));

		int office_id = -1;
		try {
			office_id = Integer.parseInt(el.getAttribute(attribute_id));
		} catch (Exception e) {
		}

		ArrayList<Map> mappe = new ArrayList<Map>();
		// Each map element overwrites the office's link, so with two maps the second one's URL is
		// kept.
		NodeList mapList = el.getElementsByTagName(tag_map);
		for (int i = 0; i < mapList.getLength(); i++) {
			Map mappa = deserializeMap((Element) mapList.item(i));
			office.setGoogle_link(mappa.getUrl());
		}

		ArrayList<Room> rooms = new ArrayList<Room>();
		NodeList roomList = el.getElementsByTagName(tag_room);
		for (int i = 0; i < roomList.getLength(); i++) {
			Room room = deserializeRoom((Element) roomList.item(i));
			// Each room gets a back-reference to its office before it is stored, so a class linked
			// later can reach its office through the room.
			room.setOffice(office);
			rooms.add(room);
		}
		office.setRooms(rooms);

		return office;
	}

	private Room deserializeRoom(Element el) {
		Room room = new Room();
		// Each field starts at 0. A missing attribute yields an empty string from getAttribute and
		// a non-numeric one fails too, and the NumberFormatException leaves that field at 0.
		int room_id = 0, code = 0, capacity = 0, coord_x = 0, coord_y = 0, map_id = 0, order = 0;
		try {
			room_id = Integer.parseInt(el.getAttribute(attribute_id));
		} catch (NumberFormatException e) {
		}
		try {
			code = Integer.parseInt(el.getAttribute(attribute_code));
		} catch (NumberFormatException e) {
		}
		try {
			capacity = Integer.parseInt(el.getAttribute(attribute_capacity));
		} catch (NumberFormatException e) {
		}
		try {
			coord_x = Integer.parseInt(el.getAttribute(attribute_x));
		} catch (NumberFormatException e) {
		}
		try {
			coord_y = Integer.parseInt(el.getAttribute(attribute_y));
		} catch (NumberFormatException e) {
		}
		try {
			map_id = Integer.parseInt(el.getAttribute(attribute_map_id));
		} catch (NumberFormatException e) {
		}
		try {
			order = Integer.parseInt(el.getAttribute(attribute_order));
		} catch (NumberFormatException e) {
		}
		room.setId(room_id);
		room.setCode(code);
		room.setCapacity(capacity);
		room.setName(el.getAttribute(attribute_name));
		room.setOrder(order);
		return room;
	}

	private Class deserializeClass(Element el) {

		int class_id = 0, room_id = 0, course_id = -1, office_id = 0;
		// If an attribute does not parse, start or end stays at the moment this method ran.
		Date start = new Date();
		Date end = new Date();
		Class clazz = new Class();
		try {
			class_id = Integer.parseInt(el.getAttribute(attribute_id));
		} catch (Exception e) {
		}
		// currentDate

		GregorianCalendar currentTime = new GregorianCalendar();
		try {
			start = new SimpleDateFormat("HH:mm:ss", Locale.US).parse(el.getAttribute(attribute_from));
			Calendar tempCal = Calendar.getInstance();
			tempCal.setTime(start);
			currentTime.set(Calendar.HOUR_OF_DAY, tempCal.get(Calendar.HOUR_OF_DAY));
			currentTime.set(Calendar.MINUTE, tempCal.get(Calendar.MINUTE));
			start = currentTime.getTime();
		} catch (Exception e) {
		}
		try {
			end = new SimpleDateFormat("HH:mm:ss", Locale.US).parse(el.getAttribute(attribute_to));
			Calendar tempCal = Calendar.getInstance();
			tempCal.setTime(end);
			// currentTime is reused for the end time. start has already been taken out with
			// getTime, so changing the calendar here leaves start as it was.
			currentTime.set(Calendar.HOUR_OF_DAY, tempCal.get(Calendar.HOUR_OF_DAY));
			currentTime.set(Calendar.MINUTE, tempCal.get(Calendar.MINUTE));
			end = currentTime.getTime();
		} catch (Exception e) {
		}
		try {
			room_id = Integer.parseInt(el.getAttribute(attribute_room));
		} catch (Exception e) {
		}
		try {
			course_id = Integer.parseInt(el.getAttribute(attribute_faculty));
		} catch (Exception e) {
		}
		try {
			office_id = Integer.parseInt(el.getAttribute(attribute_office));
		} catch (Exception e) {
		}

		clazz.setId(class_id);
		clazz.setOraInizio(start);
		clazz.setOraFine(end);
		clazz.setIdOffice(office_id);
		// The Room carries only the id and is replaced in parseAllInformation when an office owns
		// a room with that id.
		clazz.setRoom(new Room(room_id));
		clazz.setName(el.getAttribute(attribute_name));
		clazz.setTeacher(el.getAttribute(attribute_teacher));
		clazz.setType(el.getAttribute(attribute_type));

		return clazz;
	}

	private Map deserializeMap(Element el) {
		String name = el.getAttribute(attribute_name);
		String url = el.getAttribute(attribute_url);
		int id = 0;
		try {
			// A missing or non-numeric id leaves the map id at 0.
			id = Integer.parseInt(el.getAttribute(attribute_id));
		} catch (Exception e) {
		}
		Map mappa = new Map(id, name, url);
		return mappa;
	}

}
