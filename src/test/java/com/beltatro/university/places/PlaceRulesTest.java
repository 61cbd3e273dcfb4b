/*
 * Checks the place model without any screen: parsing the rooms XML into offices with rooms and
 * today's classes, the office queries for a room's class now and its classes today, and the study
 * room's distance in kilometres. The office queries are also checked on a copy rebuilt from a
 * Parcel. Each test builds its own data. The helper names reduces a class list to its names in
 * order, so assertions check both which classes come back and their sort order.
 */
package com.beltatro.university.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.beltatro.university.model.AulaStudio;
import com.beltatro.university.model.Class;
import com.beltatro.university.model.Office;
import com.beltatro.university.model.Room;
import com.beltatro.university.synchronization.XmlManagerMapRooms;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PlaceRulesTest {
    /**
     * Keeps the list order, so comparing against a fixed list also checks how the office sorted
     * the classes.
     */
    private static List<String> names(List<Class> classes) {
        List<String> out = new ArrayList<>();
        for (Class c : classes)
            out.add(c.getName());
        return out;
    }

    @Test
    public void roomsXml() {
        // Office 1 has two map elements, one room nested in a piano element and one room directly
        // under the office. Office 2 has no map. Room 11 gets two classes, given out of time
        // order, and one class names room 99, which no office has.
        List<Office> offices = XmlManagerMapRooms.getXml().parseAllInformation("<rooms>"
                + "<office id='1' name='Sede A' address='Via A 1'><map id='1' url='u0'/><map id='2' url='u1'/>"
                + "<piano><room id='10' code='x' capacity='50' name='Aula 10'/></piano><room id='11' name='Aula 11'/></office>"
                + "<office id='2' name='Sede B'><room id='20' name='Aula 20'/></office>"
                + "<class id='1' room='11' from='15:00:00' to='17:30:00' name='Fisica' teacher='Neri' type='Lezione'/>"
                + "<class id='2' room='11' from='08:15:00' to='10:00:00' name='Chimica'/>"
                + "<class id='3' room='99' from='08:00:00' to='09:00:00' name='Senza aula'/></rooms>");
        assertEquals(2, offices.size());
        Office a = offices.get(0), b = offices.get(1);
        // With two map elements the link expected is the second one's url, and an office with no
        // map gives an empty string rather than null.
        assertEquals("u1", a.getGoogle_link());
        assertEquals("", b.getGoogle_link());
        // The room inside piano is still listed, and it comes before the direct room, in document
        // order.
        assertEquals(Arrays.asList(10, 11), Arrays.asList(a.getRooms().get(0).getId(), a.getRooms().get(1).getId()));
        // A code attribute that is not a number ('x') is expected to come back as 0, while a
        // numeric capacity is parsed as given.
        assertEquals(0, a.getRooms().get(0).getCode());
        assertEquals(50, a.getRooms().get(0).getCapacity());
        List<Class> today = a.getClassesInRoomToday(11);
        // The XML lists Fisica (15:00) before Chimica (08:15), so this order shows the list is
        // sorted by start time.
        assertEquals(Arrays.asList("Chimica", "Fisica"), names(today));
        Class fisica = today.get(1);
        // The parsed class must point to the same Room instance that the office holds, not an
        // equal copy.
        assertSame(a.getRoomById(11), fisica.getRoom());
        // Seconds in the XML times are dropped when formatting: "15:00:00" and "17:30:00" become
        // "15:00-17:30".
        assertEquals("15:00-17:30", fisica.getOraInizioString(Locale.ITALY) + "-" + fisica.getOraFineString(Locale.ITALY));
        Calendar start = Calendar.getInstance();
        start.setTime(fisica.getOraInizio());
        // The XML gives only a time of day. The parsed start must fall on today's date, which is
        // what lets the today query match it.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
        // A class whose room id matches no room is not returned by either office.
        assertTrue(b.getClassesInRoomToday(99).isEmpty() && a.getClassesInRoomToday(99).isEmpty());
        // Truncated XML is expected to give an empty list of offices, not an exception.
        assertTrue(XmlManagerMapRooms.getXml().parseAllInformation("<rooms><office").isEmpty());
    }

    /**
     * Builds a class directly from epoch milliseconds, skipping the XML path.
     */
    private static Class event(Room room, String name, long from, long to) {
        Class c = new Class();
        c.setRoom(room);
        c.setName(name);
        c.setOraInizio(new Date(from));
        c.setOraFine(new Date(to));
        return c;
    }

    /**
     * Only the hour is set and the minutes are zeroed; seconds and milliseconds keep the current
     * clock's values.
     */
    private static long today(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void officeNowAndToday() {
        Office office = new Office();
        Room one = new Room(1), two = new Room(2);
        office.setRooms(new ArrayList<>(Arrays.asList(one, two)));
        // hour is 3 600 000 ms, used to place events relative to the current instant.
        long now = System.currentTimeMillis(), hour = 3_600_000;
        // Room one's classes are added out of order. Ieri is moved 24 hours back, so it falls on
        // yesterday and must be left out of today's list.
        office.addClass(event(one, "Pomeriggio", today(14), today(16)));
        office.addClass(event(one, "Mattina", today(8), today(10)));
        office.addClass(event(one, "Ieri", today(9) - 24 * hour, today(11) - 24 * hour));
        // Room two's three events: one ended 1 ms ago, one spans now, and one starts one second
        // from now. Only the middle one may count as now.
        office.addClass(event(two, "Finita", now - 2 * hour, now - 1));
        office.addClass(event(two, "In corso", now - hour, now + hour));
        office.addClass(event(two, "Dopo", now + 1000, now + hour));
        assertEquals(Arrays.asList("Mattina", "Pomeriggio"), names(office.getClassesInRoomToday(1)));
        assertEquals("In corso", office.getClassInRoomNow(2).getName());
        // Room 3 is not in the office, so no current class is found and the result is null.
        assertNull(office.getClassInRoomNow(3));

        // the rooms list gets the building through an Intent: the parcelled copy answers the same
        Parcel p = Parcel.obtain();
        office.writeToParcel(p, 0);
        // Rewinds the parcel to position 0, so that reading starts from the first value written.
        p.setDataPosition(0);
        Office copy = Office.CREATOR.createFromParcel(p);
        assertEquals("In corso", copy.getClassInRoomNow(2).getName());
        assertEquals(Arrays.asList("Mattina", "Pomeriggio"), names(copy.getClassesInRoomToday(1)));
        // After unparcelling, the classes must point to the copy's own Room objects, as the parsed
        // ones do in the XML test.
        assertSame(copy.getRoomById(1), copy.getClassesInRoomToday(1).get(0).getRoom());
    }

    @Test
    public void studyRoomDistanceInKm() throws Exception {
        // org.json accepts the single-quoted keys and values used here.
        AulaStudio aula = new AulaStudio(new JSONObject("{'id':1,'nome':'Sala','latitudine':45.4642,'longitudine':9.19}"));
        // The same point as the room's own position gives a distance of 0.
        aula.SetDistanza(45.4642, 9.19);
        assertEquals(0, aula.getDistanza(), 1e-9);
        aula.SetDistanza(41.9028, 12.4964);
        // The expected value is in kilometres (477, within 2), so a result in metres or miles
        // would fail.
        assertEquals(477, aula.getDistanza(), 2);
        aula.SetDistanza(-33.8688, 151.2093);
        // A point with a negative latitude and a large east longitude is expected to give about 16
        // 557 km, within 5.
        assertEquals(16_557, aula.getDistanza(), 5);
    }
}
