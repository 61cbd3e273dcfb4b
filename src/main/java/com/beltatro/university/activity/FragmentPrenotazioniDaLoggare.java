package com.beltatro.university.activity;

import com.beltatro.university.Common;
import com.beltatro.university.R;

/** "Devi essere loggato" al posto delle prenotazioni; dopo il login si riaprono le prenotazioni. */
public class FragmentPrenotazioniDaLoggare extends FragmentLibrettoDaLoggare {

    public FragmentPrenotazioniDaLoggare() {
        titolo = R.string.prenotazioni;
        messaggio = R.string.da_loggare_prenotazioni;
    }

    @Override
    protected void apriDopoLogin() {
        Common.openPrenotazioni = true;
    }
}
