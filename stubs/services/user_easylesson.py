"""Stand-in for the lesson seat-booking service (url_easy_lesson): the student's profile of
teachings, the bookable lessons of the coming days, bookings (also for a companion), cancellations,
the declaration of presence and the honour points of events. Every call must carry in the header
Authorizations the SHA-256 of the fiscal code named by the call and the app's salt. The teachings
and their weekly lessons are those of the timetable (stubs/data/didattica.json, sedi.json,
docenti.json), the limits those of App/easylesson_config.json; events, seat limits and the seeded
students come from stubs/data/user_easylesson.json. Lessons are computed from today, profiles and
bookings are kept in memory."""
import datetime as dt, hashlib, hmac, threading
from server import route, reply, data

D = data('user_easylesson.json')
CONF = {k: int(data('easylesson_config.json')[k]) for k in
        ('ScadenzaDichiarazionePresenza', 'InsegnamentiExtracurricolari', 'EasylessonPreavvisoCancellazione')}
AULE = {a['id']: (a, s) for s in data('sedi.json')['sedi'] for a in s['aule']}
DOCENTI = {d['matricola']: d for d in data('docenti.json')}
ELENCO = [dict(i, evento=0) for i in data('didattica.json')['insegnamenti']] + [dict(e, evento=1) for e in D['eventi']]
CAT = {i['id']: i for i in ELENCO}
LOCK = threading.RLock()
EPOCA = 738000
STUDENTI, PREN = {}, {}  # PREN: (codice fiscale o cf-ACC, entry_id) -> {posto, presenza, posto_occupato}


def adesso():
    return dt.datetime.now()


def lunedi():
    oggi = dt.date.today()
    return oggi - dt.timedelta(days=oggi.weekday())


def crea(n, giorno, k):
    ins = ELENCO[n]
    o = ins['lezioni'][k]
    ora = lambda s: dt.datetime.combine(giorno, dt.time(*map(int, s.split(':'))))
    aula, sede = AULE[o['aula']] if o['aula'] is not None else ({'nome': 'Aula virtuale', 'capienza': 0}, {'nome': 'Online'})
    return {'id': (n + 1) * 1000000 + (giorno.toordinal() - EPOCA) * 10 + k, 'ins': ins, 'giorno': giorno,
            'da': o['da'], 'a': o['a'], 'aula': aula['nome'], 'sede': sede['nome'],
            'capacita': min(aula['capienza'], D['posti'].get(ins['id'], aula['capienza'])), 'inizio': ora(o['da']), 'fine': ora(o['a']),
            'annullata': o.get('annullata_settimana') is not None and (giorno - lunedi()).days // 7 == o['annullata_settimana']}


def lezione(eid):
    n, resto = divmod(int(eid), 1000000)
    if not 1 <= n <= len(ELENCO):
        return None
    giorno, k = dt.date.fromordinal(resto // 10 + EPOCA), resto % 10
    orari = ELENCO[n - 1]['lezioni']
    return crea(n - 1, giorno, k) if k < len(orari) and giorno.isoweekday() == orari[k]['giorno'] else None


def lezioni(ids, dal, al):
    out = []
    for d in range((al - dal).days + 1):
        giorno = dal + dt.timedelta(days=d)
        for n, ins in enumerate(ELENCO):
            if ins['id'] in ids:
                out += [crea(n, giorno, k) for k, o in enumerate(ins['lezioni']) if giorno.isoweekday() == o['giorno']]
    return sorted((l for l in out if not l['annullata']), key=lambda l: (l['inizio'], l['ins']['nome']))


def profilo(s):
    eventi = [i['id'] for i in ELENCO if i['evento'] and i['corso'] == s.get('eventi_cdl')]
    return s['insegnamenti'] + s['extracurricolari'] + eventi


def presenti(eid):
    return sum(1 for k in PREN if k[1] == eid)


def prenota(cf, l, presenza=None, posto_occupato=''):
    occupati = {p['posto'] for k, p in PREN.items() if k[1] == l['id']}
    PREN[(cf, l['id'])] = {'posto': min(set(range(1, len(occupati) + 2)) - occupati), 'presenza': presenza,
                           'posto_occupato': posto_occupato}


def semina():
    ora, oggi = adesso(), dt.date.today()
    for s in D['studenti']:
        s = dict(s)
        for p in s.pop('prenotazioni'):
            if p['lezione'] < 0:
                lista = [l for l in lezioni(p['insegnamenti'], oggi - dt.timedelta(days=60), oggi) if l['inizio'] <= ora][::-1]
            else:
                lista = [l for l in lezioni(p['insegnamenti'], oggi, oggi + dt.timedelta(days=60)) if l['inizio'] > ora]
            l = lista[abs(p['lezione']) - 1]
            prenota(s['CodiceFiscale'], l, p.get('presenza'), p.get('posto', ''))
            if p.get('accompagnatore'):
                prenota(s['CodiceFiscale'] + '-ACC', l)
        STUDENTI[s['CodiceFiscale']] = s


semina()


def impronta(cf):
    return hashlib.sha256((cf + D['sale']).encode('utf-8')).hexdigest()


def servizio(metodo, nome, nel_percorso=False):
    """Registers a call; the fiscal code comes from the path or from the body's CodiceFiscale."""
    def add(f):
        def g(req):
            corpo = {} if nel_percorso else (req.json() or {})
            cf = req.match.group(1) if nel_percorso else str(corpo.get('CodiceFiscale', ''))
            if not cf or not hmac.compare_digest(req.headers.get('Authorizations', ''), impronta(cf)):
                return reply(401, {'result': 'Error', 'message': 'Autorizzazione non valida', 'Messaggio': 'Autorizzazione non valida'})
            with LOCK:
                return f(cf, corpo)
        return route(metodo, '/easylesson/' + nome + ('/([A-Za-z0-9-]+)' if nel_percorso else ''))(g)
    return add


def errore(status, msg):
    return reply(status, {'result': 'Error', 'message': msg, 'Messaggio': msg})


def json_lezione(l, cf, acc=False):
    p = PREN.get((cf + '-ACC' if acc else cf, l['id']))
    ins, ora, n = l['ins'], adesso(), presenti(l['id'])
    limite = dt.date.today() + dt.timedelta(days=D['giorni_prenotabili'])
    return {'entry_id': l['id'], 'nome': ins['nome'], 'ora_inizio': l['da'], 'ora_fine': l['a'],
            'aula': l['aula'], 'note': ins['nota'], 'capacita': l['capacita'], 'presenti': n,
            'prenotata': p is not None, 'last_minute': ora < l['inizio'] <= ora + dt.timedelta(hours=D['ore_last_minute']),
            'prenotabile': p is None and bool(ins['prenotabile']) and l['inizio'] > ora and l['giorno'] <= limite
                           and n < l['capacita'],
            'posto': p['posto'] if p else 0, 'PostoOccupato': p['posto_occupato'] if p else '',
            'PresenzaAula': p['presenza'] if p else None, 'EventoPrenotazione': ins['evento'],
            'punteggio_badge_of_honour': ins.get('peso_boh', 0), 'Accompagnatore': int(acc)}


def slot(cf, voci):
    out = {}
    for l, acc in voci:
        chiave = (l['giorno'], l['sede'], l['da'], l['a'])
        s = out.setdefault(chiave, {'sede': chiave[1], 'ora_inizio': chiave[2], 'ora_fine': chiave[3],
                                    'data': l['giorno'].strftime('%d/%m/%Y'), 'qr': '', 'prenotazioni': []})
        s['prenotazioni'].append(json_lezione(l, cf, acc))
        if (cf, l['id']) in PREN:
            s['qr'] = 'EL|%s|%s|%s' % (cf, l['giorno'].strftime('%Y%m%d'), chiave[2])
    return [out[k] for k in sorted(out, key=lambda k: (k[0], k[2], k[1]))]


@servizio('GET', 'lezioni_prenotabili', True)
def prenotabili(cf, _):
    s = STUDENTI.get(cf)
    if not s or not profilo(s):
        return reply(201, [])
    if s['sospeso']:
        return reply(301, {'message': 'Account sospeso'})
    oggi = dt.date.today()
    ora = adesso()
    voci = [(l, False) for l in lezioni(profilo(s), oggi, oggi + dt.timedelta(days=D['giorni_prenotabili'])) if l['fine'] > ora]
    return reply(200, slot(cf, voci))


@servizio('GET', 'lezioni_prenotate', True)
def prenotate(cf, _):
    s = STUDENTI.get(cf)
    if not s or not profilo(s):
        return reply(201, [])
    voci = [(lezione(e), c != cf) for c, e in PREN if c in (cf, cf + '-ACC')]
    return reply(200, slot(cf, sorted(voci, key=lambda v: (v[0]['inizio'], v[1]))))


@servizio('GET', 'autocertificazioni_presenti', True)
def da_dichiarare(cf, _):
    if cf not in STUDENTI:
        return reply(201, '0', 'text/plain; charset=utf-8')
    ora = adesso()
    dal = ora - dt.timedelta(days=CONF['ScadenzaDichiarazionePresenza'])
    n = sum(1 for (c, e), p in PREN.items() if c == cf and p['presenza'] is None and dal < lezione(e)['inizio'] <= ora)
    return reply(200, str(n), 'text/plain; charset=utf-8')


def registra(cf, corpo):
    s = STUDENTI.setdefault(cf, {'CodiceFiscale': cf, 'pd': None, 'cdl': None, 'insegnamenti': [], 'extracurricolari': [],
                                 'eventi_cdl': None, 'accompagnatore': False, 'sospeso': False})
    for k in ('matricola', 'NomeStudente', 'CognomeStudente', 'EmailStudente'):
        v = corpo.get(k, corpo.get(k.capitalize()))
        if v:
            s[k] = v
    return s


def pulisci(cf, s):
    ora, tenuti = adesso(), profilo(s)
    for c, e in list(PREN):
        l = lezione(e)
        if c in (cf, cf + '-ACC') and l['ins']['id'] not in tenuti and l['inizio'] > ora:
            del PREN[(c, e)]


@servizio('POST', 'salva_utente')
def salva_utente(cf, corpo):
    registra(cf, corpo)
    return reply(200, {'result': 'Success', 'message': 'Utente salvato'})


@servizio('GET', 'leggi_insegnamenti', True)
def leggi(cf, _):
    s = STUDENTI.get(cf)
    if not s:
        return reply(200, [])
    out = []
    for i in profilo(s):
        ins = CAT[i]
        out.append({'IdInsegnamento': i, 'Nome': ins['nome'], 'Nota': ins['nota'], 'Email': s.get('EmailStudente', ''),
                    'Extracurricolare': int(i in s['extracurricolari']), 'Prenotabile': int(ins['prenotabile']),
                    'Evento': ins['evento'], 'IdPeriodoDidattico': ins['periodo'], 'IdCorsoLaurea': ins['corso'],
                    'Docente': [{'Cognome': DOCENTI[m]['cognome'], 'Nome': DOCENTI[m]['nome']} for m in ins['titolare'] + ins['ausiliari']]})
    return reply(200, out)


@servizio('POST', 'salva_insegnamenti')
def salva_insegnamenti(cf, corpo):
    s = registra(cf, corpo)
    try:
        ids = [str(x) for x in corpo.get('insegnamenti', [])]
        pd, cdl = str(int(corpo['id_periodo_didattico'])), str(int(corpo['id_corso_laurea']))
    except (KeyError, TypeError, ValueError):
        return errore(400, 'Dati del profilo incompleti')
    propri = [i for i in ids if i in CAT and CAT[i]['corso'] == cdl and CAT[i]['periodo'] == pd and not CAT[i]['evento']]
    altri = [i for i in ids if i not in propri]
    if any(i not in s['extracurricolari'] for i in altri):
        return errore(400, 'Insegnamento non previsto dal corso di studio scelto')
    if not ids:
        s.update(insegnamenti=[], extracurricolari=[], pd=None, cdl=None)
    else:
        s.update(insegnamenti=propri, extracurricolari=altri, pd=pd, cdl=cdl)
    pulisci(cf, s)
    return reply(200, {'result': 'Success', 'message': 'Profilo salvato'})


@servizio('POST', 'salva_insegnamenti_eventi_prenotazione')
def salva_eventi(cf, corpo):
    s = registra(cf, corpo)
    cdl = str(corpo.get('cdl', '') or '')
    if cdl and not any(i['evento'] and i['corso'] == cdl for i in ELENCO):
        return errore(400, 'Nessun evento prenotabile per il corso scelto')
    s['eventi_cdl'] = cdl or None
    pulisci(cf, s)
    return reply(200, {'result': 'Success', 'message': 'Profilo salvato'})


@servizio('POST', 'salva_insegnamento_extracurricolare')
def aggiungi_extra(cf, corpo):
    s = STUDENTI.get(cf)
    try:
        i, pd, cdl = str(corpo['Corso']), str(int(corpo['id_periodo_didattico'])), str(int(corpo['id_corso_laurea']))
    except (KeyError, TypeError, ValueError):
        return errore(400, 'Dati incompleti')
    if not s:
        return errore(404, 'Studente non registrato')
    if i not in CAT or CAT[i]['corso'] != cdl or CAT[i]['periodo'] != pd or CAT[i]['evento']:
        return errore(400, 'Insegnamento inesistente')
    if i in profilo(s):
        return errore(400, "L'insegnamento è già nel profilo")
    if len(s['extracurricolari']) >= CONF['InsegnamentiExtracurricolari']:
        return reply(301, {'Messaggio': 'Limite di insegnamenti extracurricolari raggiunto'})
    s['extracurricolari'].append(i)
    return reply(200, {'result': 'Success', 'message': 'Insegnamento aggiunto'})


@servizio('POST', 'rimuovi_insegnamento_extracurricolare')
def rimuovi_extra(cf, corpo):
    s = STUDENTI.get(cf)
    i = str(corpo.get('Corso'))
    if not s or i not in s['extracurricolari']:
        return errore(404, "L'insegnamento non è tra gli extracurricolari del profilo")
    s['extracurricolari'].remove(i)
    pulisci(cf, s)
    return reply(200, {'result': 'Success', 'message': 'Insegnamento rimosso'})


def entries(corpo):
    try:
        return [int(e) for e in corpo.get('entry', [])]
    except (TypeError, ValueError):
        return []


@servizio('POST', 'salva_prenotazioni')
def salva_prenotazioni(cf, corpo):
    acc = cf.endswith('-ACC')
    s = STUDENTI.get(cf[:-4] if acc else cf)
    ids, ora = entries(corpo), adesso()
    limite = dt.date.today() + dt.timedelta(days=D['giorni_prenotabili'])
    if not s or not profilo(s) or not ids:
        return reply(200, {'result': 'Error', 'message': 'Nessuna lezione prenotabile: profilo assente'})
    if s['sospeso']:
        return reply(200, {'result': 'Error', 'message': 'Il tuo account è sospeso: non puoi prenotare'})
    if acc and not s['accompagnatore']:
        return reply(200, {'result': 'Error', 'message': 'Prenotazione per accompagnatore non consentita'})
    lista = []
    for e in ids:
        l = lezione(e)
        motivo = ('Lezione inesistente' if not l else
                  'Lezione non compresa nel tuo profilo' if l['ins']['id'] not in profilo(s) else
                  'Lezione non prenotabile' if not l['ins']['prenotabile'] or l['annullata'] else
                  'Lezione già iniziata' if l['inizio'] <= ora else
                  'Prenotazione non ancora aperta' if l['giorno'] > limite else
                  'Manca la prenotazione dello studente' if acc and (s['CodiceFiscale'], e) not in PREN else
                  'Lezione già prenotata' if (cf, e) in PREN else
                  'Lezione al completo' if presenti(e) >= l['capacita'] else None)
        if motivo:
            return reply(200, {'result': 'Error', 'message': '%s: <b>%s</b>' % (motivo, l['ins']['nome'] if l else e)})
        lista.append(l)
    righe = []
    for l in lista:
        prenota(cf, l)
        righe.append('<b>%s</b> del %s ore %s, posto %d' % (l['ins']['nome'], l['giorno'].strftime('%d/%m/%Y'),
                                                           l['da'], PREN[(cf, l['id'])]['posto']))
    return reply(200, {'result': 'Success', 'message': 'Prenotazione effettuata:<br>' + '<br>'.join(righe),
                       'studenteConPossibilitaDiAccompagnatore': s['accompagnatore'] and not acc})


@servizio('DELETE', 'cancella_prenotazioni')
def cancella_prenotazioni(cf, corpo):
    ids, ora = entries(corpo), adesso()
    for e in ids:
        if (cf, e) not in PREN:
            return errore(404, 'Prenotazione inesistente')
        if lezione(e)['inizio'] <= ora + dt.timedelta(minutes=CONF['EasylessonPreavvisoCancellazione']):
            return errore(400, 'Troppo tardi: la prenotazione si cancella fino a %d minuti prima della lezione'
                          % CONF['EasylessonPreavvisoCancellazione'])
    for e in set(ids):
        del PREN[(cf, e)]
        PREN.pop((cf + '-ACC', e), None)
    return reply(200, {'result': 'Success', 'message': 'Cancellazione effettuata'})


@servizio('POST', 'rileva_presenza')
def rileva_presenza(cf, corpo):
    try:
        e, stato = int(corpo['Entry']), int(corpo['Stato'])
    except (KeyError, TypeError, ValueError):
        return errore(400, 'Dati incompleti')
    p, ora = PREN.get((cf, e)), adesso()
    if not p:
        return errore(404, 'Lezione non prenotata')
    inizio = lezione(e)['inizio']
    if inizio > ora or inizio < ora - dt.timedelta(days=CONF['ScadenzaDichiarazionePresenza']):
        return errore(400, 'Dichiarazione non consentita per questa lezione')
    if p['presenza'] is not None:
        return errore(409, 'Presenza già dichiarata')
    p.update(presenza=stato == 1, posto_occupato=str(corpo.get('Posto', '')) if stato == 1 else '')
    return reply(200, {'result': 'Success', 'message': 'Dichiarazione registrata'})


@servizio('GET', 'get-punteggi-boh', True)
def punteggi(cf, _):
    s = STUDENTI.get(cf)
    attivita = [CAT[i] for i in profilo(s) if CAT[i].get('peso_boh')] if s else []
    if not attivita:
        return reply(201, {'totale_punti': 0, 'punteggio_target': D['punteggio_target'], 'lista_eventi': []})
    lista = []
    for ins in attivita:
        mie = sorted(((lezione(e), p) for (c, e), p in PREN.items() if c == cf and lezione(e)['ins'] is ins),
                     key=lambda x: x[0]['inizio'])
        fatte = sum(1 for _, p in mie if p['presenza'])
        lista.append({'nome_padre': ins['nome'], 'note': ins['nota'], 'peso': ins['peso_boh'],
                      'punti_ricevuti': ins['peso_boh'] if fatte >= ins['presenze_richieste'] else 0,
                      'eventi': [{'nome': ins['nome'], 'data': l['inizio'].strftime('%d/%m/%Y %H:%M'),
                                  'presente': int(bool(p['presenza']))} for l, p in mie]})
    return reply(200, {'totale_punti': sum(x['punti_ricevuti'] for x in lista), 'punteggio_target': D['punteggio_target'],
                       'lista_eventi': lista})
