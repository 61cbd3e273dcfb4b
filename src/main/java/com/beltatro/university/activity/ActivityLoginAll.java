/*
 * Switches one screen between a fragment container and a shared login form. mostraFragment hides
 * the form and shows a fragment. changeFragment removes the current fragment and adapts the form
 * to the chosen mode. A teacher code is accepted as it stands into Common.userId. A student's
 * credentials go to ActivityTryLoginEsse3, and the outcome returns in onActivityResult. setResult
 * is called only from salvaModalita, so a caller receives RESULT_OK only after a mode has been
 * saved.
 */
package com.beltatro.university.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.beltatro.university.Common;
import com.beltatro.university.R;

/**
 * Accesso all'app. Extra "Modalita": "DaZero" mostra la scelta iniziale (FragmentSceltaIniziale),
 * "Studente" il login esse3 (ActivityTryLoginEsse3), "Docente" il codice docente e poi la sua agenda.
 * Con RESULT_OK la modalita' scelta torna come data Uri; ogni uscita da "DaZero" salva "Modalita".
 */
public class ActivityLoginAll extends AppCompatActivity {

    /**
     * Request code that identifies the ActivityTryLoginEsse3 result in onActivityResult.
     */
    private static final int LOGIN_ESSE3 = 1;

    private String modalita;
    /**
     * True only when the activity was started with "DaZero". It enables the special back-button
     * handling in onBackPressed.
     */
    private boolean daZero;
    private View layoutLogin;
    private EditText username, password;
    private CheckBox secondLogin;
    private TextView messaggio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_all);
        findViewById(R.id.webview).setVisibility(View.GONE);
        layoutLogin = findViewById(R.id.layout_login);
        username = findViewById(R.id.edit_username);
        password = findViewById(R.id.edit_password);
        secondLogin = findViewById(R.id.check_second_login);
        messaggio = findViewById(R.id.textView_login_messaggio);
        findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAccedi();
            }
        });

        String richiesta = getIntent().getStringExtra("Modalita");
        daZero = "DaZero".equals(richiesta);
        // With no "Modalita" extra the initial choice is shown too, but daZero stays false, so
        // back leaves the screen normally.
        if (daZero || richiesta == null)
            mostraFragment(new FragmentSceltaIniziale());
        else
            changeFragment(richiesta);
    }

    private void mostraFragment(Fragment fragment) {
        layoutLogin.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_login, fragment).commitAllowingStateLoss();
    }

    /** Passa dalla scelta iniziale al modulo di accesso di "Docente" o "Studente". */
    public void changeFragment(String modalita) {
        this.modalita = modalita;
        Fragment corrente = getSupportFragmentManager().findFragmentById(R.id.container_login);
        if (corrente != null)
            getSupportFragmentManager().beginTransaction().remove(corrente).commitAllowingStateLoss();
        boolean docente = modalita.equals("Docente");
        ((TextView) findViewById(R.id.textView_login_titolo)).setText(docente ? R.string.login_titolo_docente : R.string.login_titolo_studente);
        username.setHint(docente ? R.string.login_hint_docente : R.string.login_hint_username);
        password.setVisibility(docente ? View.GONE : View.VISIBLE);
        // The extra checkbox appears only for students, and only when the esse3_url_iulm string
        // resource is not empty.
        secondLogin.setVisibility(!docente && !getString(R.string.esse3_url_iulm).equals("") ? View.VISIBLE : View.GONE);
        messaggio.setText("");
        layoutLogin.setVisibility(View.VISIBLE);
    }

    /** Accesso come ospite: nessuna autenticazione. */
    public void returnOspite() {
        salvaModalita("Ospite");
        finish();
    }

    private void salvaModalita(String m) {
        // The preferences file is named after the package. "UserId" is written only for teachers,
        // taken from Common.userId, which must already hold the code.
        SharedPreferences.Editor editor = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putString("Modalita", m);
        if (m.equals("Docente"))
            editor.putString("UserId", Common.userId);
        editor.apply();
        // The mode goes back as the result's data Uri; for example, "Ospite" is parsed as a Uri.
        setResult(RESULT_OK, new Intent().setData(Uri.parse(m)));
    }

    private void onClickAccedi() {
        String user = username.getText().toString().trim();
        // A blank or space-only username is ignored, with no message.
        if (user.equals(""))
            return;
        if (modalita.equals("Docente")) {
            Common.userId = user;
            salvaModalita("Docente");
            mostraFragment(new FragmentAgendaDocente());
            return;
        }
        // Cleared before each attempt so that a message left by an earlier failure is not shown
        // for this one.
        Common.message_fail = "";
        Intent intent = new Intent(this, ActivityTryLoginEsse3.class);
        intent.putExtra("Username", user);
        intent.putExtra("Password", password.getText().toString());
        intent.putExtra("second_login", secondLogin.isChecked());
        startActivityForResult(intent, LOGIN_ESSE3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != LOGIN_ESSE3)
            return;
        // Any result other than RESULT_OK counts as a failure, including leaving the login screen
        // with back. A non-empty Common.message_fail is preferred over the generic error text.
        if (resultCode == RESULT_OK) {
            salvaModalita("Studente");
            finish();
        } else if (Common.message_fail != null && !Common.message_fail.equals("")) {
            messaggio.setText(Common.message_fail);
        } else {
            messaggio.setText(R.string.errore_login);
        }
    }

    @Override
    public void onBackPressed() {
        // In "DaZero" mode, back on the form returns to the initial choice, and back on the
        // initial choice leaves as a guest, saving "Ospite". In any other state, for example while
        // FragmentAgendaDocente is shown, back behaves normally.
        if (daZero && layoutLogin.getVisibility() == View.VISIBLE)
            mostraFragment(new FragmentSceltaIniziale());
        else if (daZero && getSupportFragmentManager().findFragmentById(R.id.container_login) instanceof FragmentSceltaIniziale)
            returnOspite();
        else
            super.onBackPressed();
    }
}
