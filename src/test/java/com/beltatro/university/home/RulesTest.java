/*
 * Robolectric tests cover rules below the screens: parsing the university configuration XML,
 * parsing message lists and merging them into State, building the profiles sent for messages,
 * storing and loading through Store, and confirming push tokens only after an accepted upload.
 * Most tests call the parsers and State directly with hand-made input; the token test starts
 * StubServer and a fresh process and sets Common.state to an empty State before uploading.
 */
package com.beltatro.university.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.StubServer;
import com.beltatro.university.gcm.TokenKeeper;
import com.beltatro.university.model.Insegnamento;
import com.beltatro.university.model.NotificationMessage;
import com.beltatro.university.model.OrarioNew;
import com.beltatro.university.model.PeriodoDidattico;
import com.beltatro.university.model.ServiceMessage;
import com.beltatro.university.model.State;
import com.beltatro.university.model.Universita;
import com.beltatro.university.model.UtenteLoggato;
import com.beltatro.university.store.Store;
import com.beltatro.university.synchronization.JSONManagerNotifications;
import com.beltatro.university.synchronization.ThreadUploadProfile;
import com.beltatro.university.synchronization.XmlManagerUni;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void configParseKeepsGoingPastBadValues() throws Exception {
        // Several attributes hold values that cannot be read as numbers or dates (x, domani, no,
        // febbraio); parsing must skip each one and go on.
        Universita uni = XmlManagerUni.parseUni("<config><university universityName=\"Ateneo\" universityCode=\"AT\"/>"
                + "<appVersion version=\"x\" message=\"m\"/>"
                + "<serviceMessageNew version=\"2\" timestamp=\"5\" message=\"Manutenzione\" show=\"1\" expirationDate=\"domani\"/>"
                + "<EasyBadge ws=\"http://127.0.0.1/b\" granularita=\"no\"/><aule visibile=\"1\"/><profiliagenda visibile=\"0\"/>"
                + "<faculty name=\"Scienze\" notificationService=\"1\"><academicYear name=\"2025/2026\"/>"
                + "<didacticPeriod id=\"3\" name=\"Primo semestre\" start_date=\"2025-10-01\" end_date=\"2026-01-31\"/>"
                + "<examSession id=\"4\" name=\"Invernale\" start_date=\"febbraio\"/></faculty></config>");
        assertEquals("Ateneo", uni.getName());
        // An unreadable version gives 0 and an unreadable granularita falls back to 20.
        assertEquals(0, uni.getAppVersion());
        assertEquals(20, uni.getGranularita());
        assertEquals("http://127.0.0.1/b", uni.getwsBadge());
        // visibile 1 turns aule on and visibile 0 turns profiloagenda off.
        assertTrue(uni.aule);
        assertFalse(uni.profiloagenda);
        ServiceMessage sm = uni.getServiceMessage();
        assertEquals("Manutenzione", sm.getServiceMessage());
        assertNull("a bad date leaves no expiry", sm.getServiceExpiration());
        assertTrue(sm.isServiceShow());
        List<PeriodoDidattico> periods = uni.getFaculties().get(0).getPeriodiDidattici();
        // The didactic period and the exam session both become PeriodoDidattico entries in
        // document order, the session kept despite its bad start date and given the academicYear
        // name.
        assertEquals(2, periods.size());
        assertTrue(periods.get(0).isCoursePeriod());
        assertEquals("2025/2026", periods.get(1).getAnnoAccademico());
        assertTrue(periods.get(1).isExamPeriod());

        sm = XmlManagerUni.parseUni("<config><serviceMessageNew version=\"2\" show=\"0\" message=\"x\" expirationDate=\"2030-05-04\"/></config>")
                .getServiceMessage();
        // A date-only expiry is set to 23:59 of that day, so the message lasts through it; show 0
        // does not stop the date being read.
        assertEquals("2030-05-04 23:59", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(sm.getServiceExpiration()));
        // A serviceMessageNew with version 1 yields no service message, while version 2 above did.
        assertNull(XmlManagerUni.parseUni("<config><serviceMessageNew version=\"1\" show=\"1\"/></config>").getServiceMessage());
    }

    private static String item(String id, String created, String expires, String profile) {
        // The id is pasted raw, so callers pass 7 for a JSON number or a quoted 8 for a string;
        // contenuto is JSON null, and profili is added only when a profile is given.
        return "{\"id_messaggio\":" + id + ",\"titolo\":\"T\",\"tipologia\":\"Avviso\",\"data_creazione\":\"" + created
                + "\",\"data_scadenza\":\"" + expires + "\",\"contenuto\":null" + (profile == null ? "" : ",\"profili\":[" + profile + "]") + "}";
    }

    private static ArrayList<NotificationMessage> parse(String... items) throws JSONException {
        // Wraps the items under messaggi, the shape parseNotificationsList reads.
        return JSONManagerNotifications.parseNotificationsList(new JSONObject("{\"messaggi\":[" + String.join(",", items) + "]}"));
    }

    private static List<String> ids(Collection<NotificationMessage> messages) {
        List<String> out = new ArrayList<>();
        for (NotificationMessage m : messages)
            out.add(m.getMessageId());
        return out;
    }

    @Test
    public void notificationRepliesAndStateRules() throws Exception {
        // Target fields shared by the profiles below; an empty curriculum is accepted.
        String target = "\"facolta\":\"1\",\"anno_accademico\":\"2025\",\"corso_di_laurea\":\"10\",\"anno_corso\":\"1\",\"curriculum\":\"\",\"insegnamento\":\"EC101\"";
        ArrayList<NotificationMessage> first = parse(
                item("7", "02/02/2020 10:00", "01/02/2099 10:00", "{" + target + ",\"periodo_didattico\":\"3\"}"),
                item("\"8\"", "01/02/2020 10:00", "01/02/2099 10:00", "{" + target + ",\"sessione\":\"5\"}"),
                item("\"9\"", "03/02/2020 10:00", "01/02/2020 10:00", null));
        // Numeric and string ids both come out as strings, in reply order.
        assertEquals(List.of("7", "8", "9"), ids(first));
        assertNull(first.get(0).getContents());
        assertFalse(first.get(0).hasDetails());
        // The academic year id joins the period or session id, the year and courses or exams: 3,
        // 2025 and courses give 32025courses; 5, 2025 and exams give 52025exams.
        assertEquals("32025courses", first.get(0).getDeepLinking().getAcademicYearId());
        assertEquals("52025exams", first.get(1).getDeepLinking().getAcademicYearId());
        // A profile lacking the remaining target fields makes the whole list parse throw
        // JSONException.
        assertThrows(JSONException.class, () -> parse(item("1", "01/02/2020 10:00", "01/02/2099 10:00", "{\"facolta\":\"1\",\"anno_accademico\":\"2025\"}")));
        // The same null contenuto gives hasDetails true once no profili array is present, so the
        // profile, not the content, made it false for message 7.
        assertTrue(JSONManagerNotifications.parseNotification(new JSONObject(item("1", "01/02/2020 10:00", "01/02/2099 10:00", null))).hasDetails());

        State state = new State();
        state.setNotificationMessages(first);
        // Expired 9 is left out and the rest are ordered by creation, so 8, created 01/02/2020,
        // precedes 7, created 02/02/2020.
        assertEquals("unexpired ones, oldest first", List.of("8", "7"), ids(state.getNotificationMessages()));
        // Cleanup turns the expired entry into a null value under its id instead of removing it.
        state.cleanupNotificationMessages();
        assertTrue(state.GetNotificationMap().containsKey("9") && state.GetNotificationMap().get("9") == null);
        first.get(0).setRead(true);
        // Deleting 8 likewise leaves a null under its key.
        state.deleteMessage(first.get(1));

        // the next reply: 7 again keeps its read mark, deleted 8 stays deleted, 9 is gone, 10 is new
        state.setNotificationMessages(parse(item("7", "02/02/2020 10:00", "01/02/2099 10:00", null),
                item("8", "01/02/2020 10:00", "01/02/2099 10:00", null), item("10", "04/02/2020 10:00", "01/02/2099 10:00", null)));
        Map<String, NotificationMessage> map = state.GetNotificationMap();
        // Size 3 counts 7, the null for 8 and the new 10; the null left for 9 is dropped because 9
        // is absent from this reply.
        assertEquals(3, map.size());
        assertTrue(map.get("7").isRead());
        assertNull(map.get("8"));
        // Only live, undeleted messages are listed, oldest first.
        assertEquals(List.of("7", "10"), ids(state.getNotificationMessages()));
    }

    @Test
    public void profilesSentForMessagesSkipTeachingsWithoutCode() throws Exception {
        OrarioNew profile = new OrarioNew();
        profile.setAnnoAccademico("2025");
        profile.setCds_codice("L31-INF");
        profile.setPd_id("3");
        // Three teachings: EC101 with facolta 1, EC102 with facolta 0 and one with no codice_app;
        // only EC101 is sent.
        for (String[] t : new String[][]{{"EC101", "1"}, {"EC102", "0"}, {null, "1"}}) {
            Insegnamento i = new Insegnamento();
            i.setCodice_app(t[0]);
            i.facolta = t[1];
            i.anno = "1";
            profile.addInsegnamentoOrario(i);
        }
        State state = new State();
        state.addOrario(profile);
        // Each kept teaching becomes one JSON profile carrying the teaching code, course code and
        // period id.
        JSONArray sent = state.getNotificationsProfile();
        assertEquals(1, sent.length());
        JSONObject p = sent.getJSONObject(0);
        assertEquals("EC101", p.getString("insegnamento"));
        assertEquals("L31-INF", p.getString("corso_di_laurea"));
        assertEquals("3", p.getString("periodo_didattico"));
        // curriculum is sent as an empty string rather than left out.
        assertEquals("", p.getString("curriculum"));
    }

    @Test
    public void storeRoundTrips() throws Exception {
        Context c = Home.app();
        // On a fresh store there is no user, yet loadUni still returns a university.
        assertNull("nothing stored: no user", Store.loadUtente(c));
        assertNotNull(Store.loadUni(c));
        Map<String, NotificationMessage> map = new HashMap<>();
        NotificationMessage read = new NotificationMessage("1");
        read.setRead(true);
        map.put("1", read);
        // A null value marks a deleted message; the round trip must keep its key.
        map.put("2", null);
        Store.storeNotification(map, c);
        Map<String, NotificationMessage> back = Store.loadNotification(c);
        assertTrue(back.get("1").isRead());
        assertTrue(back.containsKey("2") && back.get("2") == null);

        UtenteLoggato user = new UtenteLoggato();
        user.setNome("Sofia");
        user.setCredenziali("c29maWEubWFyY2hldHRpOlNvZmlhLjIwMjQ=");
        Store.storeUtente(user, c);
        // The credentials string comes back unchanged.
        assertEquals("c29maWEubWFyY2hldHRpOlNvZmlhLjIwMjQ=", Store.loadUtente(c).getCredenziali());
        // Storing null is how logout clears the saved user.
        Store.storeUtente(null, c);
        assertNull("logged out", Store.loadUtente(c));

        ServiceMessage sm = new ServiceMessage();
        sm.setVersion(2);
        sm.setShown(true);
        Store.storeServiceMessage(sm, c);
        // The shown flag survives the round trip.
        assertTrue(Store.loadServiceMessage(c).isShown());
    }

    private static JSONObject tokenFields(Context c) throws JSONException {
        JSONObject o = new JSONObject();
        // addTokenInfoParameters writes token, platform and, only while a backup exists, old_token
        // into the object.
        TokenKeeper.addTokenInfoParameters(c, o);
        return o;
    }

    @Test
    public void pushTokenConfirmedOnlyByAcceptedUpload() throws Exception {
        StubServer.start();
        Screens.freshProcess();
        Context c = Home.app();
        Common.state = new State();
        String push = c.getString(R.string.push_url);
        // setNewToken makes the token pending: it is sent as token, while getOldToken stays null
        // until an upload is accepted.
        TokenKeeper.setNewToken(c, "tok-A");
        assertEquals("tok-A", tokenFields(c).getString("token"));
        assertFalse(tokenFields(c).has("old_token"));
        assertEquals("android", tokenFields(c).getString("platform"));
        assertNull(TokenKeeper.getOldToken(c));
        // An accepted upload confirms the pending token, which becomes the old one.
        assertTrue(new ThreadUploadProfile(c, push).execute());
        assertEquals("tok-A", TokenKeeper.getOldToken(c));

        TokenKeeper.setNewToken(c, "tok-B");
        // A refused upload leaves the confirmed token as it was, so tok-B is still sent as token
        // with tok-A as old_token.
        assertFalse(new ThreadUploadProfile(c, push + "/nessuno").execute());
        assertEquals("refused: still pending", "tok-A", TokenKeeper.getOldToken(c));
        assertEquals("tok-B", tokenFields(c).getString("token"));
        assertEquals("tok-A", tokenFields(c).getString("old_token"));
        assertTrue(new ThreadUploadProfile(c, push).execute());
        assertEquals("tok-B", TokenKeeper.getOldToken(c));
        // After tok-B is confirmed, tok-A stays as the backup old_token until removeBackupToken
        // clears it.
        assertEquals("the replaced one is kept as backup", "tok-A", tokenFields(c).getString("old_token"));
        TokenKeeper.removeBackupToken(c);
        assertFalse(tokenFields(c).has("old_token"));
    }
}
