/*
 * Keeps app data across launches by writing each kind of data to its own file in the app's private
 * files directory and reading it back later. Every store/load pair shares one file name: the store
 * writes the object with Java serialization, and the load reads it back and casts it. Loaders
 * catch every failure and return a newly built default, except loadUtente, which returns null. Two
 * image helpers write bitmaps as PNG: one into a directory named by a string resource, and the
 * other into a fixed profile file that loadFoto decodes. The class holds no in-memory state, so a
 * load returns whatever the last matching store wrote.
 */
package com.beltatro.university.store;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.volley.VolleyLog;
import com.beltatro.university.R;
import com.beltatro.university.model.NotificationMessage;
import com.beltatro.university.model.Orario;
import com.beltatro.university.model.OrarioNew;
import com.beltatro.university.model.ServiceMessage;
import com.beltatro.university.model.State;
import com.beltatro.university.model.Universita;
import com.beltatro.university.model.UtenteLoggato;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Store {


    /**
     * Relative name that openFileOutput and openFileInput resolve inside the app's files
     * directory. storeStatus and loadStatus both depend on it, so renaming it leaves earlier saves
     * unread.
     */
    private static String statusFilePath = "state";

    /**
     * Opening with MODE_PRIVATE and no append flag truncates the file first, so each call replaces
     * the previous State. The State graph must be Serializable: if writeObject throws, the
     * exception is printed and the file is left without a complete object, so the next loadStatus
     * falls back to a new State.
     */
    public static void storeStatus(State status, Context c){
        try{
            FileOutputStream fos = c.openFileOutput(statusFilePath, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(status);
            os.flush();
            os.close();
            fos.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The default State is built first so it can be returned when the file is missing (first
     * launch), unreadable, or written by an incompatible class version. Null comes back only if
     * null itself was stored, because readObject returns null and the cast accepts it.
     */
    public static State loadStatus(Context c){
        State status = new State();
        try(FileInputStream fis = c.openFileInput(statusFilePath);
            ObjectInputStream is = new ObjectInputStream(fis)){
            // readObject returns Object, so a file holding another type fails this cast with
            // ClassCastException, and the catch turns that into the default.
            status = (State) is.readObject();
            is.close();
            fis.close();
            return status;
        }catch (Exception e){
            e.printStackTrace();
            return status;
        }
    }

    /**
     * Backs storeUni and loadUni, which hold a single Universita object.
     */
    private static String roomsOccupationFilePath = "uni";

    public static void storeUni(Universita uni, Context c){
        try{
            FileOutputStream fos = c.openFileOutput(roomsOccupationFilePath, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(uni);
            os.flush();
            os.close();
            fos.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Follows the same fallback rule as loadStatus: any read or deserialization failure yields a
     * newly constructed Universita.
     */
    public static Universita loadUni(Context c){
        Universita uni = new Universita();
        try(FileInputStream fis = c.openFileInput(roomsOccupationFilePath);
            ObjectInputStream is = new ObjectInputStream(fis)){
            uni = (Universita) is.readObject();
            is.close();
            fis.close();
            return uni;
        }catch (Exception e){
            e.printStackTrace();
            return uni;
        }
    }

    private static String OrariSalvatiFilePath = "orari";

    /**
     * The list is written as one object, so Orario must be Serializable. An empty list round-trips
     * as an empty list.
     */
    public static void storeOrari(ArrayList<Orario> orari, Context c){
        try{
            FileOutputStream fos = c.openFileOutput(OrariSalvatiFilePath, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(orari);
            os.flush();
            os.close();
            fos.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static ArrayList<Orario> loadOrari(Context c){
        ArrayList<Orario> orari = new ArrayList<>();
        try(FileInputStream fis = c.openFileInput(OrariSalvatiFilePath);
            ObjectInputStream is = new ObjectInputStream(fis)){
            // The cast is unchecked: at runtime only the ArrayList type is verified, so elements
            // of another class would show up later as ClassCastException in the caller, outside
            // this catch.
            orari = (ArrayList<Orario>) is.readObject();
            is.close();
            fis.close();
            return orari;
        }catch (Exception e){
            e.printStackTrace();
            return orari;
        }
    }


    /**
     * Compresses the bitmap to PNG in memory, writes the bytes to imgName inside the directory
     * named by the path_images resource, and returns the file's absolute path. Any failure returns
     * an empty string with nothing printed, so callers must test for an empty string, not null.
     */
    public static String saveImgToFileBmp(String imgName, Bitmap bmp, Context c){
        String path = c.getString(R.string.path_images);
        try{

            File rep = new File(path);

            // mkdir creates only the last path element, so this works only when the parent
            // directories already exist. If they don't, createNewFile throws and the method
            // returns an empty string.
            if(!rep.exists()) rep.mkdir();

            File img = new File(path,imgName);
            if(!img.exists()) img.createNewFile();

            FileOutputStream fos = new FileOutputStream(img);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the compressor ignores the quality value 70; the output depends
            // only on the pixels.
            bmp.compress(Bitmap.CompressFormat.PNG, 70, bos);
            byte[] bitmapdata = bos.toByteArray();
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
            return img.getAbsolutePath();
        }catch (Exception e){
            return "";
        }
    }

    private static String NotificationFilePath = "notifiche";

    /**
     * The whole map goes out in one write and replaces the earlier file. To add a single
     * notification, a caller must load the map, change it and store it again in full.
     */
    public static void storeNotification(Map<String,NotificationMessage> notifications, Context c){
        try{
            FileOutputStream fos = c.openFileOutput(NotificationFilePath, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(notifications);
            os.flush();
            os.close();
            fos.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static Map<String,NotificationMessage> loadNotification(Context c){
        Map<String,NotificationMessage> notifiche = new HashMap<>();
        try(FileInputStream fis = c.openFileInput(NotificationFilePath);
            ObjectInputStream is = new ObjectInputStream(fis)){
            // Like the other collection loaders, this cast checks only the outer Map type; keys
            // and values are not verified here.
            notifiche = (Map<String,NotificationMessage>) is.readObject();
            is.close();
            fis.close();
            return notifiche;
        }catch (Exception e){
            e.printStackTrace();
            return notifiche;
        }
    }

    private static String ServiceMessageFilePath = "messaggio";

    /**
     * storeELMessage stores the same ServiceMessage type under a different file name, so the two
     * messages are kept apart and writing one leaves the other intact.
     */
    public static void storeServiceMessage(ServiceMessage message, Context c){
        try{
            FileOutputStream fos = c.openFileOutput(ServiceMessageFilePath, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(message);
            os.flush();
            os.close();
            fos.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static ServiceMessage loadServiceMessage(Context c){
        ServiceMessage message = new ServiceMessage();
        try(FileInputStream fis = c.openFileInput(ServiceMessageFilePath);
            ObjectInputStream is = new ObjectInputStream(fis)){
            message = (ServiceMessage) is.readObject();
            is.close();
            fis.close();
            return message;
        }catch (Exception e){
            e.printStackTrace();
            return message;
        }
    }

    /**
     * The caller chooses the file name, so several independent lists can be kept, and
     * loadFavortite must be given the same name. For example, storing under "a" and loading from
     * "b" returns an empty list. openFileOutput rejects names containing a path separator; that
     * exception is caught and printed.
     */
    public static void storeFavortite(ArrayList lista, Context c,String path){
        try{

            FileOutputStream fos = c.openFileOutput(path, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(lista);
            os.flush();
            os.close();
            fos.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The list is raw, so no element type is checked here and callers cast each element
     * themselves.
     */
    public static ArrayList loadFavortite(Context c, String path){
        ArrayList lista = new ArrayList();
        try(FileInputStream fis = c.openFileInput(path);
            ObjectInputStream is = new ObjectInputStream(fis)){
            lista = (ArrayList) is.readObject();
            is.close();
            fis.close();
            return lista;
        }catch (Exception e){
            e.printStackTrace();
            return lista;
        }
    }



    private static String ModificheFilePath = "modifiche";

    /**
     * The nested map of string lists is written as one graph. Passing null writes a null
     * reference, and loadModifiche then returns null instead of an empty map.
     */
    public static void storeModifiche(HashMap<String, ArrayList<String>> modifiche, Context c){
        try{
            FileOutputStream fos = c.openFileOutput(ModificheFilePath, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(modifiche);
            os.flush();
            os.close();
            fos.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static HashMap<String, ArrayList<String>> loadModifiche(Context c){
        HashMap<String, ArrayList<String>> modifiche = new HashMap<>();
        try(FileInputStream fis = c.openFileInput(ModificheFilePath);
            ObjectInputStream is = new ObjectInputStream(fis)){
            modifiche = (HashMap<String, ArrayList<String>>) is.readObject();
            is.close();
            fis.close();
            return modifiche;
        }catch (Exception e){
            e.printStackTrace();
            return modifiche;
        }
    }

    private static String EntriesFilePath = "entries";

    /**
     * Keeps a raw list like the favourites helpers, but at a fixed file name.
     */
    public static  void storeEntries(ArrayList ent,Context c){
        try{
            FileOutputStream fos = c.openFileOutput(EntriesFilePath, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(ent);
            os.flush();
            os.close();
            fos.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static ArrayList loadEntries(Context c){
        ArrayList entries = new ArrayList();
        try(FileInputStream fis = c.openFileInput(EntriesFilePath);
            ObjectInputStream is = new ObjectInputStream(fis)){
            entries = (ArrayList) is.readObject();
            is.close();
            fis.close();
            return entries;
        }catch (Exception e){
            e.printStackTrace();
            return entries;
        }
    }

    private static String utenteFilePath = "ul";

    /**
     * A null user is written as a null reference rather than deleting the file, so loadUtente
     * returns null after storeUtente(null). The two log lines only tell these cases apart in the
     * log, under Volley's tag.
     */
    public static  void storeUtente(UtenteLoggato user, Context c){
        try{
            if(user!=null)
                Log.d(VolleyLog.TAG,"Logging");
            else
                Log.d(VolleyLog.TAG,"Store slogging");
            FileOutputStream fos = c.openFileOutput(utenteFilePath, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(user);
            os.flush();
            os.close();
            fos.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other loaders, a failure returns null and discards the UtenteLoggato built first.
     * Null therefore means one of three things: nothing was stored, null was stored, or the file
     * could not be read.
     */
    public static UtenteLoggato loadUtente(Context c){
        UtenteLoggato user = new UtenteLoggato();
        try(FileInputStream fis = c.openFileInput(utenteFilePath);
            ObjectInputStream is = new ObjectInputStream(fis)){
            user = (UtenteLoggato) is.readObject();
            is.close();
            fis.close();
            return user;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    private static String loginFilePath = "log";

    private static String ELMessageFilePath = "easylesson_messaggio";

    public static void storeELMessage(ServiceMessage message, Context c){
        try{
            FileOutputStream fos = c.openFileOutput(ELMessageFilePath, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(message);
            os.flush();
            os.close();
            fos.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static ServiceMessage loadELMessage(Context c){
        ServiceMessage message = new ServiceMessage();
        try(FileInputStream fis = c.openFileInput(ELMessageFilePath);
            ObjectInputStream is = new ObjectInputStream(fis)){
            message = (ServiceMessage) is.readObject();
            is.close();
            fis.close();
            return message;
        }catch (Exception e){
            e.printStackTrace();
            return message;
        }
    }

    private static String OrariSalvatiFilePathNew = "orari_new";

    /**
     * OrarioNew lists live in their own file, apart from the Orario lists used by storeOrari, so
     * both formats can be stored side by side.
     */
    public static void storeOrariNew(ArrayList<OrarioNew> orari, Context c){
        try{
            FileOutputStream fos = c.openFileOutput(OrariSalvatiFilePathNew, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(orari);
            os.flush();
            os.close();
            fos.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static ArrayList<OrarioNew> loadOrariNew(Context c){
        ArrayList<OrarioNew> orari = new ArrayList<>();
        try(FileInputStream fis = c.openFileInput(OrariSalvatiFilePathNew);
            ObjectInputStream is = new ObjectInputStream(fis)){
            orari = (ArrayList<OrarioNew>) is.readObject();
            is.close();
            fis.close();
            return orari;
        }catch (Exception e){
            e.printStackTrace();
            return orari;
        }
    }

    private static String EsamiFilePathNew = "esami";

    /**
     * Takes the same OrarioNew element type as storeOrariNew but writes to a separate file, so the
     * two lists never overwrite each other.
     */
    public static void storeEsami(ArrayList<OrarioNew> orari, Context c){
        try{
            FileOutputStream fos = c.openFileOutput(EsamiFilePathNew, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(orari);
            os.flush();
            os.close();
            fos.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static ArrayList<OrarioNew> loadEsami(Context c){
        ArrayList<OrarioNew> esami = new ArrayList<>();
        try(FileInputStream fis = c.openFileInput(EsamiFilePathNew);
            ObjectInputStream is = new ObjectInputStream(fis)){
            esami = (ArrayList<OrarioNew>) is.readObject();
            is.close();
            fis.close();
            return esami;
        }catch (Exception e){
            e.printStackTrace();
            return esami;
        }
    }

    private static String FotoFilePathNew = "foto_profilo";

    /**
     * Writes the bitmap as full-quality PNG into profile.jpg in the app's files directory. The
     * extension does not change the format, and loadFoto detects the format from the bytes.
     */
    public static void storeFoto(Bitmap img,Context context){
        ContextWrapper cw = new ContextWrapper(context);
        File mypath=new File(context.getFilesDir(), "profile.jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            img.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs whether compress succeeded or threw, so the stream is closed on both paths.
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static Bitmap loadFoto(Context c){
        // Uses the same fixed name as storeFoto, and that shared name is the only link between the
        // two methods.
        File f=new File(c.getFilesDir(), "profile.jpg");
        // A missing file throws FileNotFoundException, which is an IOException, so the catch below
        // covers first use and the method then returns null.
        try (FileInputStream fis = new FileInputStream(f)) {
            // decodeStream returns null when the bytes are not a decodable image, so a null result
            // means either no file or an unreadable one. The input stream opened here is closed
            // when the block exits.
            Bitmap b = BitmapFactory.decodeStream(fis);
            return b;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
