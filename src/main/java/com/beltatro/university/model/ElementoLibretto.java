/*
 * Serializable data holder for one study-plan entry. It stores the course name, mode, year,
 * credits, grade, honours and passed flags, numeric and string identifiers, pass date, status
 * description, exam type and degree programme. The setters store values as given with no
 * validation or cross-checking. Nothing here keeps lode or superato consistent with Voto.
 */
package com.beltatro.university.model;

import java.io.Serializable;

public class ElementoLibretto implements Serializable {
    /**
     * These three counters are public and have no accessors, so callers read and update them
     * directly. All start at zero; num_appelli gets that from Java's int default.
     */
    public int num_appelli;
    public int num_prenotazioni= 0;
    public int num_esiti= 0;
    String Nome;
    String Modalita;
    int AnnoCorso;
    int AAsup;
    int crediti;
    /**
     * The grade is kept as text, not a number, so the class itself never parses or compares
     * grades.
     */
    String Voto;
    boolean lode;
    boolean superato;
    /**
     * The adsceId identifier is a string, while cdsId and adId next to it are ints.
     */
    String adsceId;
    int cdsId;
    int adId;
    String DataSuperamento;
    String StatoDes;
    String TipoEsame;
    String CdS;
    String CodiceCombinato;

    public String getNome() {
        return Nome;
    }

    public String getModalita() {
        return Modalita;
    }

    public int getAnnoCorso() {
        return AnnoCorso;
    }

    public int getAAsup() {
        return AAsup;
    }

    public int getCrediti() {
        return crediti;
    }

    public String getVoto() {
        return Voto;
    }

    public boolean isLode() {
        return lode;
    }

    public boolean isSuperato() {
        return superato;
    }

    public String getAdsceId() {
        return adsceId;
    }

    public String getDataSuperamento() {
        return DataSuperamento;
    }

    public String getStatoDes() {
        return StatoDes;
    }

    public String getTipoEsame() {
        return TipoEsame;
    }

    public void setAAsup(int AAsup) {
        this.AAsup = AAsup;
    }

    public void setAdsceId(String adsceId) {
        this.adsceId = adsceId;
    }

    public void setAnnoCorso(int annoCorso) {
        AnnoCorso = annoCorso;
    }

    public void setCrediti(int crediti) {
        this.crediti = crediti;
    }

    public void setDataSuperamento(String dataSuperamento) {
        DataSuperamento = dataSuperamento;
    }

    public void setLode(boolean lode) {
        this.lode = lode;
    }

    public void setNome(String nome) {
        Nome = nome;
    }

    public void setStatoDes(String statoDes) {
        StatoDes = statoDes;
    }

    public void setSuperato(boolean superato) {
        this.superato = superato;
    }

    public void setTipoEsame(String tipoEsame) {
        TipoEsame = tipoEsame;
    }

    public void setVoto(String voto) {
        Voto = voto;
    }

    public void setModalita(String modalita) {
        Modalita = modalita;
    }

    public void setCdS(String cdS) {
        CdS = cdS;
    }

    public String getCdS() {
        return CdS;
    }

    public int getCdsId() {
        return cdsId;
    }

    public void setCdsId(int cdsId) {
        this.cdsId = cdsId;
    }

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public String getCodiceCombinato() {
        return CodiceCombinato;
    }

    public void setCodiceCombinato(String codiceCombinato) {
        CodiceCombinato = codiceCombinato;
    }
}
