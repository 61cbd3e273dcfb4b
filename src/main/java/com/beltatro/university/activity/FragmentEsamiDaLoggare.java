package com.beltatro.university.activity;

import com.beltatro.university.Common;
import com.beltatro.university.R;

/** "Devi essere loggato" al posto degli appelli; dopo il login si riaprono gli esami. */
public class FragmentEsamiDaLoggare extends FragmentLibrettoDaLoggare {

    public FragmentEsamiDaLoggare() {
        titolo = R.string.esami;
        messaggio = R.string.da_loggare_esami;
    }

    @Override
    protected void apriDopoLogin() {
        Common.openEsami = true;
    }
}
