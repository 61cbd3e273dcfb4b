/*
 * Downloads the room-map XML for the university held in the shared state, parses it into offices
 * and attaches them to that university, then links each map to a local file path when one is
 * known. The university is stored back and commit runs whatever the download returned;
 * getCommitValue reports 0.
 */
package com.beltatro.university.synchronization;

import android.content.Context;

import com.beltatro.university.Common;
import com.beltatro.university.model.Office;
import com.beltatro.university.model.Universita;

import java.util.ArrayList;

public class ThreadDownloadMap extends ThreadDownload {

	private Context context;

	public ThreadDownloadMap(Context context, boolean forceAllApi) {
		super(context);

		this.context = context;
	}

	@Override
	public boolean execute() throws Exception {

		Universita uni = Common.state.getUniversity();
		String xmlString = downloadXml(uni.getUrlMapRooms());
		
		// An empty response leaves the offices as they were, but the university is still stored
		// back and commit still runs.
		if (!xmlString.equals("")) {

			ArrayList<Office> offices = XmlManagerMapRooms.getXml().parseAllInformation(
					xmlString);
			
			uni.setOffices(offices);

			//associate the downloaded maps to their local files
			try{
				for (Office office: offices){
					for (com.beltatro.university.model.Map map: office.getMaps()){
						String localPath  = Common.state.getUniversity().getUrlFileMap(map.getId());
						// A null path means no local file is known, so that map keeps the file
						// setting it was parsed with.
						if (localPath!=null)
							map.setFileLocal(localPath);
					}
				}
			}
			catch (Exception ex){

			}

		}
		Common.state.setUniversity(uni);

		commit();
		
		return true;
	}

	@Override
	protected int getCommitValue() {
		return 0;
	}

}
