"""Stand-in for the study-room service (url_aule_studio): the list of rooms with their live
occupancy, and the seat a device holds, claimed by scanning the room's code and released again.
A seat is found by the device Token, else by the Matricola. Rooms come from
stubs/data/user_aulestudio.json; claims are kept in memory and change the occupancy."""
import datetime as dt, threading
from server import route, reply, data

D = data('user_aulestudio.json')
AULE = {a['id']: a for a in D['aule']}
GIORNI = ['Lunedì', 'Martedì', 'Mercoledì', 'Giovedì', 'Venerdì', 'Sabato', 'Domenica']
LOCK = threading.Lock()
POSTI = []  # {'aula': id, 'Token': str|None, 'Matricola': str|None}


def orario(a, giorno):
    h = a['orario'].get(str(giorno.isoweekday()))
    if not h:
        return None
    ora = lambda s: dt.datetime.combine(giorno, dt.time()) + dt.timedelta(hours=int(s[:2]), minutes=int(s[3:]))
    return ora(h[0]), ora(h[1])


def eventi(a, giorno):
    out = []
    for e in a.get('eventi', []):
        d = dt.date.today() + dt.timedelta(days=e['giorno'])
        if giorno is None or d == giorno:
            out.append(dict(e, giorno=d.isoformat()))
    return sorted(out, key=lambda e: (e['giorno'], e['ora_inizio']))


def occupazione(a, ora):
    h = orario(a, ora.date())
    if not h or not h[0] <= ora < h[1]:
        return 'Chiusa'
    if a['aula_studio']:
        return 'Aperta fino alle ' + h[1].strftime('%H:%M') if h[1].date() == ora.date() else 'Aperta'
    for e in eventi(a, ora.date()):
        if e['ora_inizio'] <= ora.strftime('%H:%M:%S') < e['ora_fine']:
            return 'Occupata fino alle %s (%s)' % (e['ora_fine'][:5], e['nome'])
    return 'Libera'


def aula(a):
    ora, oggi = dt.datetime.now(), dt.date.today()
    settimana = ['%s %s-%s' % (GIORNI[int(g) - 1], h[0], h[1]) for g, h in sorted(a['orario'].items())]
    aperture = []
    for n in range(14):
        h = orario(a, oggi + dt.timedelta(days=n))
        if h and h[1] > ora and len(aperture) < 3:
            aperture.append('%s %s-%s' % (h[0].strftime('%d/%m/%Y'), h[0].strftime('%H:%M'),
                                          '24:00' if h[1].date() > h[0].date() else h[1].strftime('%H:%M')))
    return {'id': a['id'], 'nome': a['nome'], 'sede': a['sede'], 'descrizione': a['descrizione'],
            'aula_studio': a['aula_studio'], 'capienza': a['capienza'],
            'posti_occupati': a['posti_occupati'] + sum(1 for p in POSTI if p['aula'] == a['id']),
            'occupazione': occupazione(a, ora), 'latitudine': a['latitudine'], 'longitudine': a['longitudine'],
            'orario_settimanale': '\n'.join(settimana), 'prossime_aperture': '\n'.join(aperture),
            'eventi': eventi(a, None)}


def posto_di(corpo):
    token, matricola = corpo.get('Token'), corpo.get('Matricola')
    return (next((p for p in POSTI if token and p['Token'] == token), None)
            or next((p for p in POSTI if matricola and p['Matricola'] == matricola), None))


@route('GET', '/aulestudio/lista_aule_new')
def lista(req):
    with LOCK:
        return reply(200, [aula(a) for a in D['aule']])


@route('POST', '/aulestudio/aula_occupata')
def occupata(req):
    with LOCK:
        p = posto_di(req.json() or {})
        if not p:
            return reply(200, {'error_code': '1', 'message': 'Nessun posto occupato'})
        return reply(200, {'error_code': '0', 'message': '', 'aula': aula(AULE[p['aula']]), 'minuti_notifica': D['minuti_notifica']})


@route('POST', '/aulestudio/occupa_aula')
def occupa(req):
    corpo = req.json() or {}
    codice = str(corpo.get('Codice', '')).strip()
    a = next((x for x in D['aule'] if x['codice'] == codice), None)
    with LOCK:
        # the app reads aula before error_code, so an unknown code still gets an (empty) room
        esito = lambda c, m, x: reply(200, {'error_code': c, 'message': m, 'aula': aula(x) if x else {'id': 0, 'nome': ''},
                                            'minuti_notifica': D['minuti_notifica']})
        if not corpo.get('Token') and not corpo.get('Matricola'):
            return esito('1', 'Dispositivo non riconosciuto', a)
        if not a:
            return esito('1', 'Codice non valido: non corrisponde a nessuna aula studio', None)
        p = posto_di(corpo)
        if p:
            return esito('1', 'Stai già occupando un posto in aula "%s": liberalo prima' % AULE[p['aula']]['nome'], AULE[p['aula']])
        if not a['aula_studio']:
            return esito('1', "In quest'aula non si registra il posto", a)
        if occupazione(a, dt.datetime.now()) == 'Chiusa':
            return esito('1', "L'aula è chiusa", a)
        if aula(a)['posti_occupati'] >= a['capienza']:
            return esito('1', "L'aula è piena: nessun posto libero", a)
        POSTI.append({'aula': a['id'], 'Token': corpo.get('Token'), 'Matricola': corpo.get('Matricola')})
        return esito('0', 'Posto registrato in aula "%s" (%s)' % (a['nome'], a['sede']), a)


@route('POST', '/aulestudio/libera_aula')
def libera(req):
    corpo = req.json() or {}
    with LOCK:
        p = posto_di(corpo)
        if not p or str(p['aula']) != str(corpo.get('IdAula')):
            return reply(200, {'error_code': '1', 'message': 'Nessun posto da liberare in questa aula'})
        POSTI.remove(p)
        return reply(200, {'error_code': '0', 'message': 'Posto liberato'})
