/*
 * Shows the contact details of the teacher stored in Common.docente. onCreateView binds the text
 * views and calls SetDataDocente, which copies each field that is not null. Mail, phone and link
 * are made non-clickable when they are null or empty, and the reception block is hidden in the
 * same cases.
 */
package com.beltatro.university.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.Docente;

public class FragmentRiferimentoDocente extends Fragment {

    Docente docente;
    TextView textNome;
    TextView textCognome;
    TextView textMail;
    TextView textTelefono;
    TextView textDipartimento;
    TextView textRicevimento;
    TextView textSede;
    TextView textLink;

    LinearLayout layout_ricevimento;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.riferimenti_docente,container,false);

        // Read once when the view is created, so Common.docente must be set before this fragment
        // is shown. Later changes to it are not reflected.
        docente = Common.docente;

        textMail = (TextView)v.findViewById(R.id.text_mail);
        textTelefono = (TextView)v.findViewById(R.id.text_telefono);
        textDipartimento = (TextView)v.findViewById(R.id.text_dip);
        textRicevimento = (TextView)v.findViewById(R.id.text_ricevimento);
        textSede = (TextView)v.findViewById(R.id.text_sede);
        textLink = (TextView)v.findViewById(R.id.text_link);
        layout_ricevimento = (LinearLayout) v.findViewById(R.id.layout_ricevimento);


        SetDataDocente();


        return v;
    }

    /**
     * Null checks are needed because any field of Docente may be null. A null field leaves that
     * view's layout text as it is.
     */
    private void SetDataDocente(){
        if(docente.getMail1() != null){
            textMail.setText(docente.getMail1());
            if(docente.getMail1().isEmpty()){
                textMail.setClickable(false);
            }
        }
        else{
            textMail.setClickable(false);
        }
        if(docente.getTelefonoFisso() != null){
            textTelefono.setText(docente.getTelefonoFisso());
            if(docente.getTelefonoFisso().isEmpty()){
                textTelefono.setClickable(false);
            }
        }
        else{
            textTelefono.setClickable(false);
        }
        if(docente.getdipartimento() != null){
            textDipartimento.setText(docente.getdipartimento());
        }
        if(docente.getricevimento() != null){
            textRicevimento.setText(docente.getricevimento());
            // An empty reception text hides the whole block, label included, as a null one does.
            if(docente.getricevimento().equals("")){
                layout_ricevimento.setVisibility(View.GONE);
            }
        }
        else{
            layout_ricevimento.setVisibility(View.GONE);
        }
        if(docente.getSede() != null){
            textSede.setText(docente.getSede());
        }
        if(docente.getLink() != null){
            // Shows a fixed label instead of the address itself. Clickability is then taken away
            // only when the link is empty.
            textLink.setText("Vai alla pagina del docente");
            if(docente.getLink().isEmpty()){
                textLink.setClickable(false);
            }
        }
        else{
            textLink.setClickable(false);
        }

    }
}
