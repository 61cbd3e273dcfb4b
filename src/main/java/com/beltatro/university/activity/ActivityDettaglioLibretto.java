/*
 * Shows the details of one transcript entry, which arrives in the Intent under "ElementoLibretto",
 * and lists its related exam sessions, bookings, outcomes and timetable events in collapsible
 * sections. onCreate fills the detail fields and builds four RecyclerViews over field lists. It
 * then fills three of those lists by filtering the static collections in Common on matching course
 * ids. Each section header flips a boolean flag, swaps its arrow icon and shows or hides its list.
 * Tapping an event row calls onItemClick, which opens ActivityListaInsegnamentiLezioni with a
 * shared-element transition.
 */
package com.beltatro.university.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.Adapter.MyCoursesRecyclerViewAdapter;
import com.beltatro.university.Adapter.MyPrenotazioniRecyclerViewAdapter;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.Appello;
import com.beltatro.university.model.Corso;
import com.beltatro.university.model.ElementoLibretto;
import com.beltatro.university.model.Insegnamento;
import com.beltatro.university.model.OrarioNew;
import com.beltatro.university.model.Prenotazione;
import com.beltatro.university.store.Store;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements the courses adapter's click listener so that the events list can call back into
 * onItemClick.
 */
public class ActivityDettaglioLibretto extends AppCompatActivity implements MyCoursesRecyclerViewAdapter.ListItemClickListener {

  private Toolbar myToolbar;

  private RecyclerView rw_appelli, rw_prenotazioni, rw_esiti,rw_eventi;
  /**
   * One expansion flag per collapsible section; each header's click listener reads it, flips it
   * and picks the expand_more or expand_less icon to match.
   */
  private boolean isExpandedAppelli,isExpandedPrenotazioni,isExpandedEsiti,isExpandedDettagli,isExpandedEventi;
  /**
   * Entry read from the Intent in onCreate; every section filter compares against its cds and ad
   * ids, and the events list uses its combined code.
   */
  ElementoLibretto insegnamento;

  /**
   * These lists are handed to their adapters first and only filled later in onCreate, so each fill
   * is followed by notifyDataSetChanged on the matching adapter.
   */
  private ArrayList<Prenotazione> appelli;
  private ArrayList<Prenotazione> prenotazioni;
  private ArrayList<Prenotazione> esiti;
  private ArrayList<Insegnamento> eventi;

  private MyPrenotazioniRecyclerViewAdapter adapter_appelli,adapter_prenotazioni,adapter_esiti;
  private MyCoursesRecyclerViewAdapter adapter_eventi;

  private ProgressDialog progressDialog;

  ListView lv;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    isExpandedAppelli = false;
    appelli = new ArrayList<>();
    isExpandedPrenotazioni = false;
    prenotazioni = new ArrayList<>();
    isExpandedEsiti = false;
    esiti = new ArrayList<>();
    isExpandedDettagli = false;
    isExpandedEventi = false;
    eventi = new ArrayList<>();

    setContentView(R.layout.activity_dettaglio_libretto);

    lv = findViewById(R.id.list);

    // The Intent must carry a serializable ElementoLibretto under this key; getSerializableExtra
    // returns null otherwise, and the following getNome call would then throw a
    // NullPointerException.
    insegnamento = (ElementoLibretto) getIntent().getSerializableExtra("ElementoLibretto");

    Locale current;

    Configuration configuration = getResources().getConfiguration();
    current = configuration.locale;

    //Settaggio dati insegnamento
    TextView nome_view = (TextView) findViewById(R.id.nome_data);
    nome_view.setText(insegnamento.getNome());

    TextView stato_view = (TextView) findViewById(R.id.stato_data);
    stato_view.setText(insegnamento.getStatoDes());

    // The result and pass-date rows are shown only when the status description is exactly
    // "Superata"; any other status hides both rows.
    if (insegnamento.getStatoDes().equals("Superata")) {
      findViewById(R.id.layout_risultato).setVisibility(View.VISIBLE);
      findViewById(R.id.layout_data_superamento).setVisibility(View.VISIBLE);
      TextView risultato_view = (TextView) findViewById(R.id.risultato_data);
      risultato_view.setText(insegnamento.getVoto());

      TextView data_view = (TextView) findViewById(R.id.data_superamento_data);
      data_view.setText((insegnamento.getDataSuperamento()));
    } else {
      findViewById(R.id.layout_risultato).setVisibility(View.GONE);
      findViewById(R.id.layout_data_superamento).setVisibility(View.GONE);
    }

    TextView credti_view = (TextView) findViewById(R.id.crediti_data);
    // Integer.toString is needed because setText(int) would treat the number as a string resource
    // id.
    credti_view.setText(Integer.toString(insegnamento.getCrediti()));

    TextView cdl_view = (TextView) findViewById(R.id.cdl_data);
    cdl_view.setText(insegnamento.getCdS());

    TextView anno_view = (TextView) findViewById(R.id.anno_data);
    anno_view.setText(Integer.toString(insegnamento.getAnnoCorso()));

    TextView tipo_view = (TextView) findViewById(R.id.tipo_data);
    tipo_view.setText(insegnamento.getTipoEsame());

    //Recycler view degli appelli e delle prenotazioni
    LinearLayoutManager layoutManagerA = new LinearLayoutManager(this);
    LinearLayoutManager layoutManagerP = new LinearLayoutManager(this);
    LinearLayoutManager layoutManagerE = new LinearLayoutManager(this);
    LinearLayoutManager layoutManagerEv = new LinearLayoutManager(this);

    rw_appelli = (RecyclerView) findViewById(R.id.rw_appelli);
    rw_appelli.setLayoutManager(layoutManagerA);
    // The same adapter class serves three sections, told apart only by the string tag passed as
    // the third argument.
    adapter_appelli = new MyPrenotazioniRecyclerViewAdapter(this, appelli, "Appello");
    rw_appelli.setAdapter(adapter_appelli);

    rw_prenotazioni = (RecyclerView) findViewById(R.id.rw_prenotazioni);
    rw_prenotazioni.setLayoutManager(layoutManagerP);
    adapter_prenotazioni = new MyPrenotazioniRecyclerViewAdapter(this, prenotazioni, "Prenotazione");
    rw_prenotazioni.setAdapter(adapter_prenotazioni);

    rw_esiti = (RecyclerView) findViewById(R.id.rw_esiti);
    rw_esiti.setLayoutManager(layoutManagerE);
    adapter_esiti = new MyPrenotazioniRecyclerViewAdapter(this, esiti, "Esito");
    rw_esiti.setAdapter(adapter_esiti);

    rw_eventi = (RecyclerView) findViewById(R.id.rw_eventi);
    rw_eventi.setLayoutManager(layoutManagerEv);

    // Events are loaded synchronously from the stored timetables and filtered by the entry's
    // combined code, replacing the empty list set at the top; the adapter is built after this so
    // that it gets the filtered list.
    eventi = getInsegnamenti(insegnamento.getCodiceCombinato());
    adapter_eventi = new MyCoursesRecyclerViewAdapter(eventi, this, this, eventi, false);
    rw_eventi.setAdapter(adapter_eventi);

    //Setting della toolbar
    myToolbar = findViewById(R.id.toolbar);
    setSupportActionBar(myToolbar);
    // The action bar's own title is turned off and the course name is set on the toolbar instead.
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    myToolbar.setTitle(insegnamento.getNome());
    myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
    getSupportActionBar().setHomeActionContentDescription("Back");
    getWindow().setStatusBarColor(getResources().getColor(R.color.main_darker));

    myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    // Setto l'expandeable view per i dettagli del corso
    final View title_dettagli = findViewById(R.id.title_dettagli);
    final CardView layout_dettagli = (CardView) findViewById(R.id.layout_dettagli);

    final ImageView imageViewDettagli = (ImageView) title_dettagli.findViewById(R.id.image);
    imageViewDettagli.setImageDrawable(getResources().getDrawable(R.drawable.expand_more));

    TextView textView_title_dettagli = (TextView) title_dettagli.findViewById(R.id.textView_cell_group);
    textView_title_dettagli.setTypeface(Typeface.DEFAULT_BOLD);
    textView_title_dettagli.setText(getResources().getString(R.string.dettagli));

    title_dettagli.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Collapsing hides the details card and restores the expand_more arrow; expanding does the
        // reverse.
        if (isExpandedDettagli) {
          imageViewDettagli.setImageDrawable(getResources().getDrawable(R.drawable.expand_more));
          isExpandedDettagli = false;
          layout_dettagli.setVisibility(View.GONE);
        } else {
          imageViewDettagli.setImageDrawable(getResources().getDrawable(R.drawable.expand_less));
          isExpandedDettagli = true;
          layout_dettagli.setVisibility(View.VISIBLE);
        }
      }
    });

    //Aggiunta expendeable view per gli eventi.
    final View title_eventi = findViewById(R.id.title_eventi);

    final ImageView imageViewLezioni = (ImageView) title_eventi.findViewById(R.id.image);
    imageViewLezioni.setImageDrawable(getResources().getDrawable(R.drawable.expand_more));

    final TextView textView_title_eventi = (TextView) title_eventi.findViewById(R.id.textView_cell_group);
    textView_title_eventi.setTypeface(Typeface.DEFAULT_BOLD);
    textView_title_eventi.setText(getResources().getString(R.string.eventi_in_profilo));

    // Dims the events header when no timetable event matched the entry's combined code.
    if (eventi.size() == 0) {
      title_eventi.setAlpha(0.3f);
      title_eventi.setClickable(false);
    }

    title_eventi.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isExpandedEventi) {
          imageViewLezioni.setImageDrawable(getResources().getDrawable(R.drawable.expand_more));
          isExpandedEventi = false;

          rw_eventi.setVisibility(View.GONE);
        } else {
          imageViewLezioni.setImageDrawable(getResources().getDrawable(R.drawable.expand_less));
          isExpandedEventi = true;

          rw_eventi.setVisibility(View.VISIBLE);
        }
      }
    });


    // Setto l'expandeable view per gli appelli
    final View title_appelli = findViewById(R.id.title_appelli);
    final View title_prenotazioni = findViewById(R.id.title_prenotazioni);
    final View title_esiti = findViewById(R.id.title_esiti);

    // For a passed exam, onCreate ends here. The session, booking and outcome headers are hidden,
    // and their icons, listeners, filtering and counts are never set up, so those lists stay
    // empty; the details and events sections configured above still work.
    if(insegnamento.isSuperato()){

      title_appelli.setVisibility(View.GONE);
      title_prenotazioni.setVisibility(View.GONE);
      title_esiti.setVisibility(View.GONE);

      return;
    }

    final ImageView imageViewAppelli = (ImageView) title_appelli.findViewById(R.id.image);
    imageViewAppelli.setImageDrawable(getResources().getDrawable(R.drawable.expand_more));

    final TextView textView_title_appelli = (TextView) title_appelli.findViewById(R.id.textView_cell_group);
    textView_title_appelli.setTypeface(Typeface.DEFAULT_BOLD);
    textView_title_appelli.setText(getResources().getString(R.string.appelli));

    final ImageView imageViewPrenotazioni = (ImageView) title_prenotazioni.findViewById(R.id.image);
    imageViewPrenotazioni.setImageDrawable(getResources().getDrawable(R.drawable.expand_more));

    final TextView textView_title_prenotazioni = (TextView) title_prenotazioni.findViewById(R.id.textView_cell_group);
    textView_title_prenotazioni.setTypeface(Typeface.DEFAULT_BOLD);
    textView_title_prenotazioni.setText(getResources().getString(R.string.prenotazioni));

    final ImageView imageViewEsiti = (ImageView) title_esiti.findViewById(R.id.image);
    imageViewEsiti.setImageDrawable(getResources().getDrawable(R.drawable.expand_more));

    final TextView textView_title_esiti = (TextView) title_esiti.findViewById(R.id.textView_cell_group);
    textView_title_esiti.setTypeface(Typeface.DEFAULT_BOLD);
    textView_title_esiti.setText(getResources().getString(R.string.esiti));

    title_appelli.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (isExpandedAppelli) {
          imageViewAppelli.setImageDrawable(getResources().getDrawable(R.drawable.expand_more));
          isExpandedAppelli = false;

          rw_appelli.setVisibility(View.GONE);
        } else {
          imageViewAppelli.setImageDrawable(getResources().getDrawable(R.drawable.expand_less));
          isExpandedAppelli = true;

          rw_appelli.setVisibility(View.VISIBLE);
        }
      }
    });

    title_prenotazioni.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (isExpandedPrenotazioni) {
          imageViewPrenotazioni.setImageDrawable(getResources().getDrawable(R.drawable.expand_more));
          isExpandedPrenotazioni = false;

          rw_prenotazioni.setVisibility(View.GONE);
        } else {
          imageViewPrenotazioni.setImageDrawable(getResources().getDrawable(R.drawable.expand_less));
          isExpandedPrenotazioni = true;

          rw_prenotazioni.setVisibility(View.VISIBLE);
        }
      }
    });

    title_esiti.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (isExpandedEsiti) {
          imageViewEsiti.setImageDrawable(getResources().getDrawable(R.drawable.expand_more));
          isExpandedEsiti = false;

          rw_esiti.setVisibility(View.GONE);
        } else {
          imageViewEsiti.setImageDrawable(getResources().getDrawable(R.drawable.expand_less));
          isExpandedEsiti = true;

          rw_esiti.setVisibility(View.VISIBLE);
        }
      }
    });


    // Each Appello in every list of the map is wrapped as a Prenotazione and kept only when its
    // course has the same cds id and ad id as the entry. For example, with cds 10 and ad 5, a
    // session with cds 10 and ad 5 is kept, while one with cds 10 and ad 6 is dropped.
    if (Common.mapAppelli != null) {
      appelli.clear();

      for (ArrayList<Appello> list_a : Common.mapAppelli.values()) {

        for (Appello a : list_a) {
          Prenotazione p_temp = new Prenotazione(a);

          Corso corso_temp = a.getCorso();

          if (insegnamento.getCdsId() == corso_temp.getCdsId()
                  && insegnamento.getAdId() == corso_temp.getAdId()) {
            appelli.add(p_temp);
          }


        }
      }
    }
    // An empty section is dimmed to 0.3 alpha and made non-clickable, so it cannot be expanded.
    // Otherwise the header shows the count; for example, 3 matches give the title text followed by
    // " (3)".
    if (appelli.size() == 0) {
      title_appelli.setAlpha(0.3f);
      title_appelli.setClickable(false);
    } else {
      textView_title_appelli.setText(getResources().getString(R.string.appelli) + " (" + Integer.toString(appelli.size()) + ")");
    }
    //appelli aggiunti
    adapter_appelli.notifyDataSetChanged();

    // Bookings are taken from Common.prenotazioni as they are, without wrapping. Each one must
    // have an appello with a course, because getA().getCorso() is dereferenced with no null check.
    if (Common.prenotazioni != null) {

      for (Prenotazione p : Common.prenotazioni) {

        Corso corso_temp = p.getA().getCorso();
        if (insegnamento.getCdsId() == corso_temp.getCdsId()
                && insegnamento.getAdId() == corso_temp.getAdId()) {
          prenotazioni.add(p);
        }
      }
    }

    if (prenotazioni.size() == 0) {
      title_prenotazioni.setAlpha(0.3f);
      title_prenotazioni.setClickable(false);
    } else {
      textView_title_prenotazioni.setText(getResources().getString(R.string.prenotazioni) + " (" + Integer.toString(prenotazioni.size()) + ")");
    }
    adapter_prenotazioni.notifyDataSetChanged();

    // Outcomes are filtered by the same cds and ad id rule, and each needs a non-null appello and
    // course.
    if (Common.esiti != null) {

      for (Prenotazione esito : Common.esiti) {

        Corso corso_temp = esito.getA().getCorso();
        if (insegnamento.getCdsId() == corso_temp.getCdsId()
                && insegnamento.getAdId() == corso_temp.getAdId()) {
          esiti.add(esito);
        }
      }
    }
    if (esiti.size() == 0) {
      title_esiti.setAlpha(0.3f);
      title_esiti.setClickable(false);
    } else {
      textView_title_esiti.setText(getResources().getString(R.string.esiti) + " (" + Integer.toString(esiti.size()) + ")");
    }
    adapter_esiti.notifyDataSetChanged();

    // When the app name resource equals this fixed value, the three exam-related headers are
    // hidden after filtering, even though their lists have already been filled and counted.
    if(getResources().getString(R.string.app_name).equals("UniPR Mobile")){
      title_appelli.setVisibility(View.GONE);
      title_prenotazioni.setVisibility(View.GONE);
      title_esiti.setVisibility(View.GONE);
    }

  }

  @Override
  public void onItemClick(Insegnamento insegnamento,View clickView) {

    Intent nextActivity = new Intent(this, ActivityListaInsegnamentiLezioni.class);

    //Transizione al dettaglio dell'insegnamento.
    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, clickView, "profile");

    nextActivity.putExtra("Insegnamento", insegnamento);
    startActivity(nextActivity, options.toBundle());
  }

  /**
   * The lifecycle overrides only call super.
   */
  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * Public with a single View parameter, so it can be bound from a layout's onClick attribute; it
   * closes the screen like the toolbar arrow does.
   */
  public void onClickBack(View v) {
    finish();
  }

  /**
   * Walks every stored timetable and every item it shows, and stamps each visited item with that
   * timetable's label, whether or not it matches. Items with a null combined code are skipped.
   * Matches are collected in timetable order with no de-duplication, so an item reached through
   * two timetables is added twice.
   */
  private ArrayList<Insegnamento> getInsegnamenti(String codice_combinato) {
    //Cicla nei vari orari e aggiunge la relativa etichetta
    ArrayList<Insegnamento> insegnamenti_ret = new ArrayList<>();

    ArrayList<OrarioNew> orari = Store.loadOrariNew(this);

    for (OrarioNew arr : orari) {
      for (Insegnamento i : arr.getInsegnamentiDaMostrare()) {
        i.setLabel_profilo(arr.getEtichetta());
        if (i.getCodice_combinato() != null && i.getCodice_combinato().equals(codice_combinato))
          insegnamenti_ret.add(i);
      }
    }
    return insegnamenti_ret;
  }

  /**
   * Shows a dialog after a booking (esito true) or a cancellation (esito false).
   */
  public void FinitaIscrizione(boolean esito) {
    // Only a message is set on the dialog, with no title and no buttons.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(esito ? R.string.prenotazione_riuscita_libretto : R.string.cancellazione_riuscita_libretto);
    builder.show();
  }

}
