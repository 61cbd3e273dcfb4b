package com.beltatro.university.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.beltatro.university.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Onboarding slider. The pages come from the page_onboard string, one digit per page, followed by
 * a final page 8 that shows the start button.
 */
public class ActivityOnBoard extends AppCompatActivity {
    ViewPager viewPager;
    LinearLayout dotsLayout;
    int size;
    ArrayList<Integer> elements;
    int currentPos;
    Button letsGetStarted;
    Animation animation;
    Boolean[] assets;
    public ragmentPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView so the layout is measured without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//nasconde il notification bar sopra
        setContentView(R.layout.pager_onbording_layout);//definisce il layout che contiene la struttura

        assets = new Boolean[5]; //setto gli asset a 5 oggetti
        elements = new ArrayList<Integer>();//inizializzo l'array degli elementi da mostrare
        viewPager = (ViewPager) findViewById(R.id.slider); //inizializzo il viewpager
        dotsLayout = (LinearLayout) findViewById(R.id.dots);//inizializzo dotsLayout
        letsGetStarted = (Button) findViewById(R.id.get_started_btn);//inizializzo letsGetStarted

        letsGetStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //creo e visualizzo la lista di valori da visualizzare

        viewPager.addOnPageChangeListener(changeListener);
        dotsLayout.removeAllViews(); //svuoto il contenitore dei puntini
        String value = getResources().getString(R.string.page_onboard);//leggo la sequenza delle pagine da mostrare
        char[] chars = value.toCharArray(); //converto il valore in un array di caratteri
        for (char c : chars) {//ciclo sui caratteri
            // Each character should be a digit; for example "0312" gives pages 0, 3, 1, 2, then 8
            // is appended. A non-digit gives -1 or, for letters, a value of 10 or more.
            int iValue = Character.getNumericValue(c);//converto la cifra in numero
            elements.add(iValue);
        }
        // The closing page is always added, so size is at least 1 and addDots can always highlight
        // a dot.
        elements.add(8); //aggiungo la pagina finale

        size = elements.size(); //imposto la size
        addDots(0); //visualizzo i puntini
        // The adapter reads elements in its constructor, so it must be built after the loop above.
        adapter = new ragmentPagerAdapter(ActivityOnBoard.this, getSupportFragmentManager());  //creo un nuovo adattatore per interfacciare ViewPager
        viewPager.setAdapter(adapter);  //setto l'adattatore nel viewpager
        viewPager.setCurrentItem(0);//inizializzo i valori di visualizzazione
    }
    ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() { //cambio pagina
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        public void onPageSelected(int position) { //cosa fare quando viene selezionata una pagina
            addDots(position); //prendo il puntino nella posizione N
            currentPos = position;//imposto la posizione corrente
            letsGetStarted.setVisibility(View.INVISIBLE);//nascondo il button
            // The start button appears only on the last page, the one appended as 8.
            if (position == elements.size() - 1) {//se sono all'ultima pagina mostro il button con un'animazione
                animation = AnimationUtils.loadAnimation(ActivityOnBoard.this, R.anim.fab_scale_up);
                letsGetStarted.setAnimation(animation);
                letsGetStarted.setVisibility(View.VISIBLE);
            }
            // getItem returns the stored fragment and never creates a new one.
            FragmentOnBoardingPager fragment = (FragmentOnBoardingPager) adapter.getItem(position);//prendo il fragment della pagina
        }
        public void onPageScrollStateChanged(int state) {
        }
    };
    public void skip(View view) {
        finish();//chiudo l'onboarding
    }
    public void next(View view) {
        // On the last page currentPos + 1 is past the end; ViewPager clamps it, so the page does
        // not change.
        viewPager.setCurrentItem(currentPos +1);//passo alla pagina successiva
    }
    TextView[] dots;

    private void addDots(int position) {
        // All dots are rebuilt on every page change, and only the one at position is coloured.
        dots = new TextView[size]; //un punto per ogni pagina
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);//creo i View
            dots[i].setText(Html.fromHtml("&#8226;")); //visualizzo i punti
            dots[i].setTextSize(35);
            dotsLayout.addView(dots[i]);
        }
        if (dots.length > 0) {
            dots[position].setTextColor(getResources().getColor(R.color.main_darker));//evidenzio il punto della pagina corrente
        }
    }
    public class ragmentPagerAdapter extends FragmentPagerAdapter {

        private Context mContext; //definisco il contesto in cui impiegare tutti i metodi del caso richiesto
        private List<Fragment> mFragments = new ArrayList<>();//inizializzo il mio arraylist oggetti fragment

        public ragmentPagerAdapter(Context mContext, FragmentManager fragmentManager) {//definisco l'adattatore del ViewPager
            super(fragmentManager);
            this.mContext = mContext;

            // One fragment per element, created up front; index tells FragmentOnBoardingPager
            // which page content to show.
            for (int index : elements) {
                FragmentOnBoardingPager boardingFragment = new FragmentOnBoardingPager();
                boardingFragment.index = index;
                mFragments.add(boardingFragment); //ad ogni posizione del ViewPager, genero la relativa pagina
            }

        }

        @Override
        public int getItemPosition(Object object) { //le pagine vengono sempre ricreate
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int pos) { //ritorno il fragment della posizione
            return mFragments.get(pos);

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position; //l'id coincide con la posizione
        }
        @Override
        public int getCount() {
            return elements.size(); //una pagina per ogni elemento
        }
    }



}
