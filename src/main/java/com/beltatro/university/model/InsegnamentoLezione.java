/*
 * Pairs a Lezione with an Insegnamento so both travel as one serializable object; the constructor
 * stores the two references as given and either can be replaced later through its setter.
 */
package com.beltatro.university.model;

import java.io.Serializable;

public class InsegnamentoLezione implements Serializable {
	private static final long serialVersionUID = -4034536983291735216L;

	private Lezione lezione;
    private Insegnamento insegnamento;

    public InsegnamentoLezione(Lezione lezione, Insegnamento insegnamento) {
        this.lezione = lezione;
        this.insegnamento = insegnamento;
    }

    public Lezione getLezione() {
        return lezione;
    }

    public void setLezione(Lezione lezione) {
        this.lezione = lezione;
    }

    public Insegnamento getInsegnamento() {
        return insegnamento;
    }

    public void setInsegnamento(Insegnamento insegnamento) {
        this.insegnamento = insegnamento;
    }
}
