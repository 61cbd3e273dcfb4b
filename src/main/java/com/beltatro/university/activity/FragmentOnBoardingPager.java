/*
 * Renders one page of an onboarding pager, where the index chooses among nine slides numbered 0 to
 * 8, each with its own Lottie asset, title, question and HTML description. index is a public field
 * that the caller sets before the view is created; it is saved in the instance state so a
 * recreated page can recover it. The animation is hidden at creation and shown right away only if
 * setUserVisibleHint has already marked the page visible. Otherwise it appears when the hint later
 * turns true or when showAnimation is called, and hideAnimation removes it.
 */
package com.beltatro.university.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.beltatro.university.R;

public class FragmentOnBoardingPager extends Fragment {
    /**
     * Must be set, or restored from saved state, before onCreateView, because defineAnimation
     * unboxes it to an int and a null value throws there.
     */
    public Integer index;
    /**
     * Remembers the pager's visibility hint so that a view created later can apply it.
     */
    public boolean isVisibile;
    public TextView txt_title,txt_description,txt_question;
    private LottieAnimationView animationView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.onboard_layout, container, false);
        // Saved state is used only when no index was assigned from outside.
        if (index == null && savedInstanceState != null && savedInstanceState.containsKey("index")) {
            index = savedInstanceState.getInt("index");
        }
        animationView = view.findViewById(R.id.slider_image);
        txt_title = view.findViewById(R.id.slider_heading);
        txt_description = view.findViewById(R.id.textView15);
        txt_question = view.findViewById(R.id.slider_desc);

        defineAnimation();
        // INVISIBLE keeps the animation's layout space, unlike the GONE used by hideAnimation.
        animationView.setVisibility(View.INVISIBLE);
        if(isVisibile){
            animationView.setVisibility(View.VISIBLE);
        }
        txt_question.setVisibility(View.VISIBLE);
        txt_description.setVisibility(View.VISIBLE);

        return view;
    }

    public void showAnimation(){
        animationView.setVisibility(View.VISIBLE);
    }

    public void hideAnimation(){
        animationView.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A page whose index was never set saves nothing, so it has no index to restore either.
        if (index != null) {
            outState.putInt("index", index);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void defineAnimation(){
        // Values outside 0 to 8 match no case, which leaves the layout's default texts and an
        // empty description.
        final int index_int = index;
        String description = "";
        switch (index_int){
            case 0:
                animationView.setAnimation("Agenda_presonalizzata.json");
                txt_title.setText(getString(R.string.onb_lezioni));
                txt_question.setText(getString(R.string.onb_lezioni_question));
                description = getString(R.string.onboarding_lezioni);
                break;
            case 1:
                animationView.setAnimation("Agenda_esami.json");
                txt_title.setText(getString(R.string.onb_esami));
                txt_question.setText(getString(R.string.onb_esami_question));
                description = getString(R.string.onboarding_esami);
                break;
            case 2:
                animationView.setAnimation("Messaggi.json");
                txt_title.setText(getString(R.string.onb_messaggi));
                txt_question.setText(getString(R.string.onb_messaggi_question));
                description = getString(R.string.onboarding_messaggi);
                break;
            case 3:
                animationView.setAnimation("Occupazione_aula.json");
                txt_title.setText(getString(R.string.onb_aule));
                txt_question.setText(getString(R.string.onb_aule_question));
                description = getString(R.string.onboardin_aule);
                break;
            case 4:
                animationView.setAnimation("Rileva_Presenza.json");
                txt_title.setText(getString(R.string.onb_rileva));
                txt_question.setText(getString(R.string.onb_rileva_question));
                description = getString(R.string.onboarding_easybadge);
                break;
            case 5:
                animationView.setAnimation("Prenotazione_posto_a_lezione.json");
                txt_title.setText(getString(R.string.onb_easylesson));
                txt_question.setText(getString(R.string.onb_easylesson_question));
                description = getString(R.string.onboarding_easylesson);
                break;
            case 6:
                animationView.setAnimation("prenotazione_biblioteca.json");
                txt_title.setText(getString(R.string.onb_bilbioteche));
                txt_question.setText(getString(R.string.onb_biblioteche_question));
                description = getString(R.string.onboarding_biblioteche);
                break;
            case 7:
                animationView.setAnimation("Prenotazione_appuntamento.json");
                txt_title.setText(getString(R.string.onb_easyplanning));
                txt_question.setText(getString(R.string.onb_easyplanning_question));
                description = getString(R.string.onboarding_biblioteche);
                break;
            case 8:
                animationView.setAnimation("ok-sign.json");
                // The final slide has no title and drops its space from the layout entirely.
                txt_title.setVisibility(View.GONE);
                txt_question.setText(getString(R.string.grazie_attenzione));
                description = getString(R.string.onboarding_inizio);
                break;
        }
        // Each description string is parsed as HTML, so markup inside the string resources is
        // rendered as styled text.
        txt_description.setText(getSpannedText(description));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            if (animationView != null) {
                animationView.setVisibility(View.VISIBLE);
            }
            isVisibile = true;
        }else
        {
            isVisibile = false;
        }

    }

    private Spanned getSpannedText(String text) {
        // FROM_HTML_MODE_COMPACT needs API 24 or higher, so older devices fall back to the
        // single-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return   Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return  Html.fromHtml(text);
        }
    }
}
