/*
 * Downloads and parses the university description. When updateFileMap is set, it also downloads
 * the room-map XML and links each map to a known local file. The result becomes the shared state's
 * university, and the state is stored before committing with value 0. When the map data is not
 * fetched or comes back empty, the offices already in the state are carried over. An empty
 * university response is reported as a connection error without committing. execute returns true
 * on every path that does not throw.
 */
package com.beltatro.university.synchronization;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyLog;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.Office;
import com.beltatro.university.model.Universita;
import com.beltatro.university.store.Store;

import java.util.ArrayList;

public class ThreadDownloadUniAndMap extends ThreadDownload {

    private Context context;
    private String url;
    private boolean updateFileMap;

    public ThreadDownloadUniAndMap(Context context, String url, boolean updateFileMap) {
        super(context);
        this.context = context;
        this.url = url;
        this.updateFileMap = updateFileMap;
    }

    @Override
    public boolean execute() throws Exception {
        String xmlResponse = downloadXml(url);
        if (!xmlResponse.equals("")) {
            Universita uni = XmlManagerUni.parseUni(xmlResponse);

            if (updateFileMap) {

                // The map address comes from the newly parsed university, not from the one in the
                // state.
                xmlResponse = downloadXml(uni.getUrlMapRooms());
                if (!xmlResponse.equals("")) {

                    ArrayList<Office> offices = XmlManagerMapRooms.getXml().parseAllInformation(
                            xmlResponse);
                    uni.setOffices(offices);


                    //associate the downloaded maps to their local files
                    try{
                        for (Office office: offices){
                            for (com.beltatro.university.model.Map map: office.getMaps()){
                                // Paths are looked up on the university still in the state, which
                                // is the previous one because uni is installed only further down;
                                // a null path leaves the map as parsed.
                                String localPath  = Common.state.getUniversity().getUrlFileMap(map.getId());
                                if (localPath!=null)
                                    map.setFileLocal(localPath);
                            }
                        }
                    }catch (Exception ex){

                    }
                } else
                    uni.setOffices(Common.state.getAllOffices());
            } else
                uni.setOffices(Common.state.getAllOffices());



            // Set before storeStatus so that the stored state contains the new university.
            Common.state.setUniversity(uni);
            Store.storeStatus(Common.state, context);


            commit();

        } else {
            Log.d(VolleyLog.TAG, "Errore connessione5");
            manageException(new Exception(
                    context.getString(R.string.erroreConnessione)));

        }

        return true;
    }

    @Override
    protected int getCommitValue() {
        return 0;
    }

}
