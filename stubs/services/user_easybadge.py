"""Stand-in for the attendance service named by <EasyBadge ws> in the university config
(http://127.0.0.1:18080/easybadge/ws, or .../easybadge/TimbratureApi from which the app derives
.../corso_iscritti and .../timbrature). The three calls are told apart by the body: action
CreateFromJSON records an attendance for the code of a lesson held today, {Matricola} answers
the student's courses with the attendance figures, {Matricola, Corsi} the lessons of those
courses; a lesson counts as held from its day on. Courses and lessons come from
stubs/data/user_easybadge.json (days counted from today); attendances are kept in memory."""
import base64, datetime as dt, threading
from server import route, reply, data

D = data('user_easybadge.json')
LOCK = threading.Lock()
LEZIONI = {}  # codice lezione -> (corso, lezione, inizio, fine)
for c in D['corsi']:
    for l in c['lezioni']:
        giorno = dt.datetime.combine(dt.date.today() + dt.timedelta(days=l['giorno']), dt.time())
        ora = lambda s: giorno + dt.timedelta(hours=int(s[:2]), minutes=int(s[3:]))
        LEZIONI[l['codice']] = (c, l, ora(l['inizio']), ora(l['fine']))
ISCRITTI = {m: set(v) for m, v in D['iscritti'].items()}
PRESENZE = {(p['matricola'], p['codice_lezione']): {'posto': p['posto'], 'quando': LEZIONI[p['codice_lezione']][2] + dt.timedelta(minutes=5)}
            for p in D['presenze']}
FMT = '%Y-%m-%d %H:%M:%S'


def minuti(inizio, fine):
    return int((fine - inizio).total_seconds() // 60)


def registra(corpo):
    matricola = str(corpo.get('matricola_studente') or '').strip()
    codice = str(corpo.get('codice_lezione') or '').strip().upper()
    if not matricola:
        return {'result': 'ko', 'message': 'Matricola mancante'}
    if codice not in LEZIONI:
        return {'result': 'ko', 'message': 'Codice lezione non valido'}
    c, l, inizio, fine = LEZIONI[codice]
    if inizio.date() != dt.date.today():
        return {'result': 'ko', 'message': 'Il codice non vale oggi: la lezione è del ' + inizio.strftime('%d/%m/%Y')}
    if (matricola, codice) in PRESENZE:
        return {'result': 'ko', 'message': 'Presenza già registrata per questa lezione'}
    PRESENZE[(matricola, codice)] = {'posto': str(corpo.get('posto') or ''), 'quando': dt.datetime.now().replace(microsecond=0)}
    ISCRITTI.setdefault(matricola, set()).add(c['codice'])
    return {'result': 'ok', 'message': 'Presenza registrata: %s del %s ore %s' % (c['nome'], inizio.strftime('%d/%m/%Y'), l['inizio'])}


def corsi(matricola):
    oggi, out = dt.date.today(), {}
    for c in D['corsi']:
        if c['codice'] not in ISCRITTI.get(matricola, ()):
            continue
        lezioni = [LEZIONI[l['codice']] for l in c['lezioni']]
        svolte = sum(minuti(i, f) for _, _, i, f in lezioni if i.date() <= oggi)
        fatte = sum(minuti(i, f) for _, l, i, f in lezioni if (matricola, l['codice']) in PRESENZE)
        perc = round(100.0 * fatte / svolte, 1) if svolte else 0.0
        stato = 'frequentante' if perc >= c['soglia'] else 'in_frequenza' if any(i.date() > oggi for _, _, i, _ in lezioni) else 'non_frequentante'
        out.setdefault(c['titolo'], []).append({'codice': c['codice'], 'nome': c['nome'], 'Percentuale': perc, 'Frequentate': fatte,
                                                'OreFatte': svolte, 'percentuale_conseguimento': round(min(1.0, fatte / c['monte_ore']), 2),
                                                'Stato': stato})
    return {matricola: out}


def timbrature(matricola, codici):
    oggi, out = dt.date.today(), []
    for c in D['corsi']:
        if c['codice'] in codici:
            for l in c['lezioni']:
                _, _, inizio, fine = LEZIONI[l['codice']]
                p = PRESENZE.get((matricola, l['codice']))
                out.append({'svolta': '1' if inizio.date() <= oggi else '0', 'Presenza': '1' if p else '0', 'inizio': inizio.strftime(FMT),
                            'fine': fine.strftime(FMT), 'Timestamp': p['quando'].strftime(FMT) if p else '', 'Modulo': l['modulo']})
    return {matricola: sorted(out, key=lambda x: x['inizio'])}


@route('POST', '/easybadge/(ws|TimbratureApi|corso_iscritti|timbrature)')
def ws(req):
    try:
        conto = base64.b64decode(req.headers.get('Authorization', '').strip()[6:].strip()).decode('utf-8')
    except Exception:
        conto = ''
    if conto != D['account']:
        return reply(401, {'result': 'ko', 'message': 'Accesso negato'})
    corpo = req.json() or {}
    with LOCK:
        if corpo.get('action') == 'CreateFromJSON':
            return reply(200, registra(corpo))
        matricola = str(corpo.get('Matricola') or '')
        if 'Corsi' in corpo:
            return reply(200, timbrature(matricola, {str(x.get('codice')) for x in corpo['Corsi']}))
        return reply(200, corsi(matricola))
