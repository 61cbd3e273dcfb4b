/*
 * Holds process-wide static state that screens read and write directly: broadcast action and extra
 * keys, integer codes that name transfer jobs, the logged-in user and session data, and the item
 * currently selected on each screen. clean resets only the selection fields and the timetable
 * changes, and leaves session and cached data in place. Two helpers build room labels and
 * uppercase hex digests of strings. No field here is synchronized, so callers on different threads
 * get no ordering guarantees from this class.
 */
package com.beltatro.university;

import com.beltatro.university.model.Appello;
import com.beltatro.university.model.AulaStudio;
import com.beltatro.university.model.CarrieraEsse3;
import com.beltatro.university.model.Corso;
import com.beltatro.university.model.Docente;
import com.beltatro.university.model.ElementoLibretto;
import com.beltatro.university.model.Facolta;
import com.beltatro.university.model.Insegnamento;
import com.beltatro.university.model.Lezione;
import com.beltatro.university.model.Map;
import com.beltatro.university.model.NotificationMessage;
import com.beltatro.university.model.Office;
import com.beltatro.university.model.OrarioNew;
import com.beltatro.university.model.PeriodoDidattico;
import com.beltatro.university.model.Prenotazione;
import com.beltatro.university.model.Room;
import com.beltatro.university.model.State;
import com.beltatro.university.model.UtenteLoggato;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Common{

    /**
     * These are intent action and extra names used to broadcast the outcome of a network
     * operation; the sender and the receiver must use the same constant.
     */
    public static final String ACTION_DATA_DOWNLOADED =
            "ACTION_DATA_DOWNLOADED";

    public static final String ACTION_DATA_UPLOADED =
            "ACTION_DATA_DOWNLOADED";

    public static final String ACTION_NETOPERATION_OBJECT =
            "DOWNLOADED_OBJECT";

    public static final String ACTION_NETOPERATION_OK_VALUE =
            "DOWNLOADED_OK_VALUE";

    public static final String ACTION_CONNECTION_ERROR_VALUE =
            "ACTION_CONNECTION_ERROR_VALUE";

    public static final int DOWNLOAD_UNI = 0;
    public static final int DOWNLOAD_TIME = 1;
    public static final int DOWNLOAD_ALL = 2;
    public static final int DOWNLOAD_NOTIFICATIONS = 3;
    public static final int DOWNLOAD_NOTIFICATION_DETAIL = 4;
    public static final int UPLOAD_PROFILE = 4;


    public static String active_directory;
    public static String pushUrl;


    public static String credenziali;
    public static String urlDownload;

    public static UtenteLoggato utenteLoggato;
    public static HashMap login;
    public static HashMap<String, ArrayList<String>> modifiche_orario;
    public static boolean failed_login;
    public static boolean openLessonPresenze;
    public static boolean openLesson;
    public static boolean openProfilo;
    public static boolean openShowBadge;
    public static boolean openAgenda;
    public static boolean openEsami;
    public static boolean openLibretto;
    public static boolean openPrenotazioni;
    public static boolean openAulaStudio;
    public static boolean openRilevazione;
    public static boolean openWebview;
    public static boolean settingsModify;

    public static OrarioNew currentOrario;
    public static double latitudine;
    public static double longitudine;
    /**
     * userId and ultimoIdNotificaPush start as empty strings rather than null, so string methods
     * can be called on them before any value is set.
     */
    public static String userId = "";


    public static PeriodoDidattico selectedPeriod;
    public static Room selectedRoom;
    public static Facolta selectedFaculty;
    public static Map selectedMap;
    public static NotificationMessage selectedMessage;
    public static Insegnamento insegnamento;
    public static Lezione lezione;
    public static Office sede;
    public static Docente docente;
    public static ArrayList<Docente> list_docenti;
    public static ArrayList<ElementoLibretto> elementi_libretto;
    public static JSONArray libretto;
    public static ArrayList<String> lettere;
    public static ArrayList<Prenotazione> prenotazioni;
    public static ArrayList<AulaStudio> aule_studio;

    public static State state;


    public static ArrayList<Prenotazione> esiti;
    public static String ultimoIdNotificaPush = "";

    public static ArrayList<Lezione> impegni_docente;
    public static JSONObject feedback;
    public static HashMap<Corso, ArrayList<Appello>> mapAppelli;
    public static String nome_completo;
    public static boolean hasExam;
    public static Number media_ponderata30;
    public static Number media_ponderata110;
    public static ArrayList<CarrieraEsse3> carriere;
    public static long timestamp = 0;
    public static long timestamp_entries = 0;
    public static String message_fail;
    public static JSONObject corsi;
    public static JSONObject lezioni;
    public static boolean Iscrizione;
    public static boolean all;
    /**
     * showLezioni and course default to true; every other boolean flag here starts false until it
     * is set.
     */
    public static boolean showLezioni = true;
    public static boolean course = true;
    public static String matricola;
    public static int page_to_open;


    /**
     * Clears the current selections and the pending timetable changes; the logged-in user, the
     * login map and the downloaded lists remain, so calling this does not log the user out.
     */
    public static void clean() {
        selectedFaculty = null;
        selectedMap = null;
        selectedPeriod = null;
        selectedRoom = null;
        selectedMessage = null;
        insegnamento = null;
        lezione = null;
        modifiche_orario = null;
    }


    public static String getNomeAula(String nomeAula) {
        // The prefix test lowercases with the default locale, but the returned name keeps the
        // caller's casing: "Lab 3" comes back unchanged, while "12" becomes "Aula 12". A null name
        // throws NullPointerException.
        String returned_name = nomeAula.toLowerCase(Locale.getDefault());
        if(returned_name.startsWith("aula") || returned_name.startsWith("lab") || returned_name.startsWith("sala") || returned_name.startsWith("studio") || returned_name.startsWith("room")){
            returned_name = nomeAula;

        }else{
            returned_name = "Aula " + nomeAula;
        }
        return returned_name;
    }


        /**
         * Returns the SHA-256 digest of the string's bytes, encoded in the platform default
         * charset, as 64 uppercase hex digits.
         */
        public static String getHash(String word) {
            MessageDigest md = null;
            try {
                md = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            assert md != null;
            // reset clears any earlier input, so the digest covers only this word.
            md.reset();
            byte[] buffer = word.getBytes();
            md.update(buffer);
            byte[] digest = md.digest();

            String hexStr = "";
            hexStr = bin2hex(digest);

            return hexStr;
        }

        static String bin2hex(byte[] data) {
            // A BigInteger with signum 1 reads the bytes as a positive number, and the width
            // data.length * 2 pads with leading zeros, so a 20-byte digest whose first byte is
            // 0x0A yields 40 digits starting with "0A" rather than 39.
            return String.format("%0" + (data.length * 2) + "X", new BigInteger(1, data));
        }
    /**
     * Works like getHash but uses SHA-1, giving 40 uppercase hex digits.
     */
    public static String getHash1(String word){
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        assert md != null;
        md.reset();
        byte[] buffer = word.getBytes();
        md.update(buffer);
        byte[] digest = md.digest();

        return bin2hex(digest);
    }

}
