/*
 * Shows EasyLessonLezione items as attendance rows inflated from cell_lezione_easylesson. Each
 * bind sets the room with its site, the day with start and end times, and the lesson name. It then
 * either shows a green action button for a rilevazione entry or shows a text summary of what the
 * student declared. A tap anywhere on a row hands its lesson to the GestisciPrenotazioniListener
 * given to the constructor; this adapter reports user actions in no other way.
 */
package com.beltatro.university.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.R;
import com.beltatro.university.model.EasyLessonLezione;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyEasyLessonGestisciLezioneViewAdapter extends RecyclerView.Adapter<
        MyEasyLessonGestisciLezioneViewAdapter.ViewHolder> {


    private Context context;
    /**
     * Displayed as given: the adapter neither copies nor edits this list, so whoever owns it must
     * call the notify methods after changing it.
     */
    private List<EasyLessonLezione> mDataset;
    private final MyEasyLessonGestisciLezioneViewAdapter.GestisciPrenotazioniListener mOnClickListener;
    private LayoutInflater inflater_main;

    public MyEasyLessonGestisciLezioneViewAdapter(List<EasyLessonLezione> mDataset, Context con,
                                                  MyEasyLessonGestisciLezioneViewAdapter.GestisciPrenotazioniListener listener) {
        inflater_main = LayoutInflater.from(con);
        this.context = con;
        this.mDataset = mDataset;
        mOnClickListener = listener;
    }

    @NonNull
    @Override
    public MyEasyLessonGestisciLezioneViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_lezione_easylesson, parent, false);
        return new MyEasyLessonGestisciLezioneViewAdapter.ViewHolder(view);
    }



    @Override
    public void onBindViewHolder(@NonNull MyEasyLessonGestisciLezioneViewAdapter.ViewHolder holder, int position) {

        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.ITALIAN);
        final EasyLessonLezione lezione = mDataset.get(position);
        // The site goes in brackets after the room: room A1 at site X gives "A1 [X]".
        holder.aula.setText(lezione.getAula() + " ["+lezione.getSede()+"]");
        holder.data.setText(lezione.getGiorno() + " " + (lezione.getOra_inizio()) + " - " + (lezione.getOra_fine()));
        holder.nome.setText(lezione.getNome());
        ArrayList<String> entries = new ArrayList<>();
        // A presence code of 2 shows the GESTISCI button and hides the seat line. Any other code
        // hides the button and describes the declaration instead, with 0 meaning the student
        // declared not attending.
        if(lezione.getPreseneza_aula()==2){ //entry di rilevazione
            holder.button.setVisibility(View.VISIBLE);
            holder.button.setText("GESTISCI");
            holder.button.setTextColor(Color.parseColor("#228B22"));

            holder.left_image.setImageDrawable(context.getResources().getDrawable(R.drawable.insert_rileva));
            holder.posti.setVisibility(View.GONE);
        }else {
            holder.posti.setVisibility(View.VISIBLE);
            holder.button.setVisibility(View.GONE);
            holder.left_image.setImageDrawable(context.getResources().getDrawable(R.drawable.check_icon));

            if (lezione.getPreseneza_aula()== 0){
                holder.posti.setText("Hai dichiarato di NON aver partecipato alla lezione");
            }else{
                // A null or empty seat gives the plain "attended" text; otherwise the seat is
                // appended to the same sentence.
                if(lezione.getPosto_occupato()==null || lezione.getPosto_occupato().equals("")){
                    holder.posti.setText("Hai dichiarato di aver partecipato alla lezione");
                }else{
                    holder.posti.setText("Hai dichiarato di aver partecipato alla lezione e di esserti seduto al posto "+lezione.getPosto_occupato());
                }
            }
        }


        // The whole cell reports the lesson whatever its presence code; the button gets no
        // listener of its own in this adapter.
        holder.cellview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnClickListener.GestisciPresenza(lezione);

            }
        });
        // The note icon is hidden on every bind in this list.
        holder.note.setVisibility(View.GONE);

    }




    @Override
    public int getItemCount() {
        return mDataset.size();
    }



    public interface  GestisciPrenotazioniListener{

        void GestisciPresenza(EasyLessonLezione lez);

    }

    /**
     * Holds the views of one cell, looked up once. Its own onClick is empty; clicks are wired on
     * cellview during each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nome;
        public TextView data;
        public TextView aula;
        public Button button;
        public ConstraintLayout cellview;
        public TextView posti;
        public ImageView left_image;
        public ImageView note;
        public ViewHolder(View itemView) {
            super(itemView);
            nome = itemView.findViewById(R.id.nome);
            data = itemView.findViewById(R.id.data);
            aula = itemView.findViewById(R.id.aula);
            button = itemView.findViewById(R.id.action_button);
            cellview = itemView.findViewById(R.id.cl);
            posti = itemView.findViewById(R.id.posti);
            left_image = itemView.findViewById(R.id.primary_action);
            note = itemView.findViewById(R.id.note);


        }

        @Override
        public void onClick(View view) {
        }
    }

}
