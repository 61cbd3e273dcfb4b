/*
 * Pull-parses XML about lecturers into a DocenteParseData: getNomiDocenti turns every Docente
 * element into a Docente, getDocente returns the first one with a given Matricola, and getLettere
 * gathers the text of Iniziale elements. Both Docente readers take name, matricola and ricevimento
 * from attributes. They then set department, site, phone, mail and link from child element text,
 * and finally add one Avviso per Avviso element inside an Avvisi block. The static text field
 * carries element text from a TEXT event to the following END_TAG and is shared by every call.
 */
package com.beltatro.university.synchronization;

import com.beltatro.university.model.Avviso;
import com.beltatro.university.model.Docente;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlManagerDocente {

	private static SimpleDateFormat sdfDateTime = new SimpleDateFormat("dd-MM-yyyy HH:mm",Locale.US);

	/**
	 * Last text read; the Docente readers store whitespace-only text as "", while getLettere keeps
	 * it as read.
	 */
	private static String text;
	private static Docente docente=null;

	/**
	 * Returns all lecturers in document order in docenti, leaving the other fields null; any
	 * parser error is thrown to the caller.
	 */
	public static DocenteParseData getNomiDocenti(String str) throws Exception{
		
        ArrayList<Docente> list=new ArrayList<Docente>();
		XmlPullParserFactory factory=null;
		XmlPullParser xpp=null;
		
		factory=XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		xpp=factory.newPullParser();
		xpp.setInput(new StringReader(str));
		
		
		int event_type=xpp.getEventType();
		while(event_type!=XmlPullParser.END_DOCUMENT){
			// Each Docente start tag yields exactly one entry, which is added even when it has no
			// Avvisi block.
			if(event_type == XmlPullParser.START_TAG && xpp.getName().equals("Docente")){
				String itag= xpp.getAttributeValue(null, "Cognome");
				Docente di=new Docente();
				di.setNome(xpp.getAttributeValue(null, "Nome"));
				di.setCognome(xpp.getAttributeValue(null, "Cognome"));
				di.setmatricola(xpp.getAttributeValue(null, "Matricola"));
				di.setricevimento(xpp.getAttributeValue(null, "Ricevimento"));
				// From here the loop reads child elements until the Avvisi tag or the Docente end
				// tag; text is stored on
				// TEXT events and assigned to the field of the last opened tag when that tag
				// closes.
				event_type=xpp.nextTag();
				itag=xpp.getName();
				while(!itag.equals("Avvisi") && !(event_type==XmlPullParser.END_TAG && xpp.getName().equals("Docente"))){
					if(event_type==XmlPullParser.START_TAG){
						itag=xpp.getName();
					}
					else if(event_type==XmlPullParser.TEXT){
						text=xpp.getText();
						if (text.trim().length() == 0) {
					         text = "";
						}
					}
					else if(event_type==XmlPullParser.END_TAG){
						
						// Example: for <Sede>Roma</Sede>, the START sets itag to "Sede", the TEXT
						// sets text to "Roma", and the END calls setSede("Roma"); tags not listed
						// here are read but ignored.
						if(itag.equals("Dipartimento")){
							di.setdipartimento(text);}
						if(itag.equals("Sede")){
							di.setSede(text);}
						if(itag.equals("Telefono")){
							di.setTelefonoFisso(text);}
						if(itag.equals("Mail")){
							di.setMail1(text);}
						if(itag.equals("Id_Url")){
							di.setLink(text);}
					}
					
					event_type=xpp.next();
				}
				// Reached only when the child loop stopped on the Avvisi tag; nextTag moves to its
				// first child, and the loop below runs while that child is an Avviso.
				if(itag.equals("Avvisi")){
					event_type=xpp.nextTag();
					itag=xpp.getName();
					
					while(itag.equals("Avviso")){
						Avviso a=new Avviso();
						a.setData_avviso(xpp.getAttributeValue(null, "titolo"));
						a.setUrl(xpp.getAttributeValue(null, "url"));
						a.setTesto(xpp.getAttributeValue(null, "testo"));
						a.setModifica(xpp.getAttributeValue(null, "modifica"));
						a.setFineValidita(xpp.getAttributeValue(null, "inizio"));					
						di.addList_avvisi(a);
						event_type=xpp.nextTag();
						itag=xpp.getName();
						// An Avviso without children ends here; its end tag is skipped.
						if(event_type==XmlPullParser.END_TAG && itag.equals("Avviso")){
							event_type=xpp.nextTag();
							itag=xpp.getName();
						}
						// A Testo child is stepped over with a fixed run of three next() and two
						// nextTag() calls, so this relies on the exact event layout around Testo;
						// itag then names the tag reached, and any tag other than Avviso ends the
						// loop.
						if(itag.equals("Testo")){
							event_type=xpp.next();	
							event_type=xpp.next();
							event_type=xpp.next();	
							event_type=xpp.nextTag();	
							event_type=xpp.nextTag();	
							itag=xpp.getName();
							itag=xpp.getName();
						}
						
					}
				}
				list.add(di);
			}
			// Moves past the current event; after a Docente was read, this continues from wherever
			// the inner loops stopped.
			event_type=xpp.next();
		}
        DocenteParseData data = new DocenteParseData();
        data.docenti = list;
        return data;
	}

	/**
	 * With an empty s, it adds a Docente whose Cognome starts with ch, compared in lower case, so
	 * only a lower-case ch can match; an empty Cognome makes charAt(0) throw. Otherwise it tests
	 * "Cognome Nome" against s with a case-sensitive contains, and it adds the lecturer only if no
	 * listed entry has the same full name. For example, s "Ner" matches Cognome "Neri" whatever
	 * the Nome. The first branch copies Matricola; the second copies the mail and phone attributes
	 * instead.
	 */
	private static void DocentiStartTag(ArrayList<Docente> list, XmlPullParser xpp, char ch, String s){
		
		if(xpp.getName().equals("Docente")){
			String itag= xpp.getAttributeValue(null, "Cognome");
			
			if(s.isEmpty())
			{
				if(itag.toLowerCase().charAt(0)==ch)
				{
					itag=xpp.getAttributeValue(null, "Nome");
					Docente di=new Docente();
					di.setNome(xpp.getAttributeValue(null, "Nome"));
					di.setCognome(xpp.getAttributeValue(null, "Cognome"));
					di.setmatricola(xpp.getAttributeValue(null, "Matricola"));
					list.add(di);
				}
			}
			else
			{
				itag= itag + " " + xpp.getAttributeValue(null, "Nome");
				if(itag.contains(s))
				{
					boolean trovato=false;
					for(Docente ir: list){
						String tmp=ir.getCognome()+" " +ir.getNome();
						
						
						if(tmp.equals(itag))trovato=true;
					}
					if(trovato==false){
							Docente di=new Docente();
							di.setNome(xpp.getAttributeValue(null, "Nome"));
							di.setCognome(xpp.getAttributeValue(null, "Cognome"));
							di.setMail1(xpp.getAttributeValue(null, "Mail1"));
							di.setMail2(xpp.getAttributeValue(null, "Mail2"));
							di.setTelefonoFisso(xpp.getAttributeValue(null, "Fisso"));
							di.setCellulare(xpp.getAttributeValue(null, "Cellulare"));
							list.add(di);
						}
				}
			}
		}
	}
	/**
	 * Scans for the first Docente whose Matricola attribute equals matr, parses it as
	 * getNomiDocenti does and returns at once with it in doc; with no match, doc stays null. A
	 * Docente element without a Matricola attribute makes equals throw, since getAttributeValue
	 * returns null for it.
	 */
	public static DocenteParseData getDocente(String str, String matr) throws Exception
	{
        Docente doc = new Docente();
		XmlPullParserFactory factory=null;
		XmlPullParser xpp=null;
		factory=XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		xpp=factory.newPullParser();
		xpp.setInput(new StringReader(str));
		
        DocenteParseData data = new DocenteParseData();
		for(int event_type=xpp.getEventType(); event_type!=XmlPullParser.END_DOCUMENT; event_type=xpp.next())
        {
            if(event_type == XmlPullParser.START_TAG && xpp.getName().equals("Docente") && xpp.getAttributeValue(null, "Matricola").equals(matr))
            {
                Docente di=new Docente();
                di.setNome(xpp.getAttributeValue(null, "Nome"));
                di.setCognome(xpp.getAttributeValue(null, "Cognome"));
                di.setmatricola(xpp.getAttributeValue(null, "Matricola"));
                di.setricevimento(xpp.getAttributeValue(null, "Ricevimento"));
                event_type=xpp.nextTag();
                String itag=xpp.getName();
                while(!itag.equals("Avvisi") && !(event_type==XmlPullParser.END_TAG && xpp.getName().equals("Docente")))
                {
                    if(event_type==XmlPullParser.START_TAG){
                        itag=xpp.getName();
                    }
                    else if(event_type==XmlPullParser.TEXT)
                    {
                        text=xpp.getText();
                        if (text.trim().length() == 0) {
                            text = "";
                        }
                    }
                    else if(event_type==XmlPullParser.END_TAG)
                    {

                        if(itag.equals("Dipartimento")){
                            di.setdipartimento(text);}
                        if(itag.equals("Sede")){
                            di.setSede(text);}
                        if(itag.equals("Telefono")){
                            di.setTelefonoFisso(text);}
                        if(itag.equals("Mail")){
                            di.setMail1(text);}
                        if(itag.equals("Id_Url")){
                            di.setLink(text);}
                    }

                    event_type=xpp.next();
                }
                if(itag.equals("Avvisi"))
                {
                    event_type=xpp.nextTag();
                    itag=xpp.getName();

                    while(itag.equals("Avviso"))
                    {
                        Avviso a=new Avviso();
                        a.setData_avviso(xpp.getAttributeValue(null, "titolo"));
                        a.setUrl(xpp.getAttributeValue(null, "url"));
                        a.setTesto(xpp.getAttributeValue(null, "testo"));
                        a.setModifica(xpp.getAttributeValue(null, "modifica"));
                        a.setFineValidita(xpp.getAttributeValue(null, "inizio"));
                        di.addList_avvisi(a);
                        event_type=xpp.nextTag();
                        itag=xpp.getName();
                        if(event_type==XmlPullParser.END_TAG && itag.equals("Avviso")){
                            event_type=xpp.nextTag();
                            itag=xpp.getName();
                        }
                        if(itag.equals("Testo")){
                            event_type=xpp.next();
                            event_type=xpp.next();
                            event_type=xpp.next();
                            event_type=xpp.nextTag();
                            event_type=xpp.nextTag();
                            itag=xpp.getName();
                            itag=xpp.getName();
                        }

                    }
                }
                data.doc = di;
                return data;
            }
        }
		return data;
	}
	
	/**
	 * Fills di from a DocenteTitolare element only when "Cognome Nome" equals s exactly; any other
	 * element or name leaves di untouched.
	 */
	private static void DocentiFindTag(Docente di, XmlPullParser xpp, String s)
	{
        if(xpp.getName().equals("DocenteTitolare"))
        {
            String itag= xpp.getAttributeValue(null, "Cognome");
            itag= itag + " " + xpp.getAttributeValue(null, "Nome");
            if(s.equals(itag))
            {
                di.setNome(xpp.getAttributeValue(null, "Nome"));
                di.setCognome(xpp.getAttributeValue(null, "Cognome"));
                di.setMail1(xpp.getAttributeValue(null, "Mail1"));
                di.setMail2(xpp.getAttributeValue(null, "Mail2"));
                di.setTelefonoFisso(xpp.getAttributeValue(null, "Fisso"));
                di.setCellulare(xpp.getAttributeValue(null, "Cellulare"));
            }
        }
	}

	/**
	 * Collects into lettere the text current at each END_TAG seen while the last opened tag is
	 * Iniziale; the other fields stay null.
	 */
	public static DocenteParseData getLettere(String str) throws Exception
	{
		ArrayList<String> list=new ArrayList<String>();
		XmlPullParserFactory factory=null;
		XmlPullParser xpp=null;
		
		factory=XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		xpp=factory.newPullParser();
		xpp.setInput(new StringReader(str));
		String tag= new String();

        DocenteParseData data = new DocenteParseData();
		for(int event_type=xpp.getEventType(); event_type!=XmlPullParser.END_DOCUMENT; event_type=xpp.next())
		{
			if(event_type==XmlPullParser.START_TAG){
				tag=xpp.getName(); 
			}
			else if(event_type==XmlPullParser.TEXT)
			{
				text=xpp.getText();
			}
			else if(event_type==XmlPullParser.END_TAG)
			{
				// tag keeps the last opened name, so the parent's closing tag counts too:
				// <X><Iniziale>A</Iniziale><Iniziale>B</Iniziale></X> gives A, B, B before the
				// last entry is dropped below.
				if(tag.equals("Iniziale"))
				{
					list.add(text);
				}
			}
		}
		// Drops the last entry; an input with no Iniziale makes the list empty, and nothing is
		// removed.
		if(!list.isEmpty())
			list.remove(list.size()-1);

        data.lettere = list;
        return data;
	}

    /**
     * Result holder: each public method fills one field and leaves the others null.
     */
    public static class DocenteParseData
    {
        public Docente doc;
        public ArrayList<Docente> docenti;
        public ArrayList<String> lettere;
    }
}
