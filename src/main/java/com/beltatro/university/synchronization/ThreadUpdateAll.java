/*
 * Refreshes the timetable of every course shown in a list of OrarioNew objects by running a
 * ThreadDownloadTime for each Insegnamento in turn. It then stores the Common.modifiche_orario map
 * and the list, hands the list to Common.state and commits. A course whose download throws does
 * not stop the loop; only its name is gathered.
 */
package com.beltatro.university.synchronization;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyLog;
import com.beltatro.university.Common;
import com.beltatro.university.model.Insegnamento;
import com.beltatro.university.model.OrarioNew;
import com.beltatro.university.store.Store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ThreadUpdateAll extends ThreadDownload
{
	private ArrayList<OrarioNew> orari;
	private Context context;

	public ThreadUpdateAll(Context context, ArrayList<OrarioNew> orari) {
		super(context);
		Log.d(VolleyLog.TAG, "ThreadUpdateAllCostruttore:"+orari.size());
		this.orari = orari;
		this.context = context;
	}

	@Override
	public boolean execute() throws Exception
	{
		boolean error = false;
		// Reset before the downloads, so changes from an earlier run are not carried into the map
		// stored afterwards.
		Common.modifiche_orario = new HashMap<>();
		String to_show = "";
		Iterator<OrarioNew> iter = orari.iterator();
		while (iter.hasNext())
		{
			OrarioNew orario = iter.next();
			for (Insegnamento i : orario.getInsegnamentiDaMostrare())
			{
				try {
					new ThreadDownloadTime(context, i).execute();
				} catch (Exception e) {
					error = true;
					to_show += i.getName() + ", ";
				}
			}
		}

		Store.storeModifiche(Common.modifiche_orario, context);

		// Trims the trailing ", " left by the loop; for example "Analisi, Fisica, " becomes
		// "Analisi, Fisica".
		if (error && to_show.length() > 0)
			to_show = to_show.substring(0, to_show.length() - 2);

		Store.storeOrariNew(orari, context);
		Common.state.setOrariSalvati(orari);
		commit();
		return true;
	}

	@Override
	protected int getCommitValue() {
		return 2;
	}
}
