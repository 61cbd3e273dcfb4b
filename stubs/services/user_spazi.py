"""Stand-in for the space-booking service (the booking and rooms hosts of the app, now the
string resources url_booking and url_demo_rooms): the user's bookings and the bookable spaces,
the week's grid of a room, a new booking and its cancellation. Calls carry the app's Basic
account. Spaces and seeded bookings come from stubs/data/user_spazi.json; bookings are kept in
memory, so a slot taken is refused to the next request."""
import base64, datetime as dt, threading
from server import route, reply, data

D = data('user_spazi.json')
AULE = {r['room_id']: (a, r) for a in D['aree'] for r in a['aule']}
LOCK = threading.Lock()
SETTIMANA = 7


def quando(giorno, ora):
    h, m = int(ora[:2]), int(ora[3:5])
    return dt.datetime.combine(giorno, dt.time()) + dt.timedelta(hours=h, minutes=m)


PRENOTAZIONI = [{'entry_id': 5001 + n, 'matricola': p['matricola'], 'room_id': p['room_id'], 'status': p['status'],
                 'name': p['nome'], 'gruppo': '',
                 'inizio': quando(dt.date.today() + dt.timedelta(days=p['giorno']), p['inizio']),
                 'fine': quando(dt.date.today() + dt.timedelta(days=p['giorno']), p['fine'])}
                for n, p in enumerate(D['prenotazioni'])]


def servizio(nome):
    def add(f):
        def g(req):
            try:
                conto = base64.b64decode(req.headers.get('Authorization', '').strip()[6:].strip()).decode('utf-8')
            except Exception:
                conto = ''
            if conto not in D['account_app']:
                return reply(401, {'result': 'error', 'message': 'Accesso negato', 'error_type': 'Accesso negato'})
            corpo = req.json() or {}
            with LOCK:
                return f(corpo, str(corpo.get('matricola') or ''))
        return route('POST', '/aule/Demo/' + nome)(g)
    return add


def secondi(t):
    return int(t.timestamp())


@servizio(r'ws_app_prenotazioni_spazi\.php')
def elenco(corpo, matricola):
    ora = dt.datetime.now()
    mie = sorted((p for p in PRENOTAZIONI if p['matricola'] == matricola and matricola and p['fine'] > ora), key=lambda p: p['inizio'])
    return reply(200, {'prenotazioni': [{'entry_id': p['entry_id'], 'start_time': secondi(p['inizio']), 'end_time': secondi(p['fine']),
                                         'room_id': p['room_id'], 'room_name': AULE[p['room_id']][1]['room_name'],
                                         'area_id': AULE[p['room_id']][0]['area_id'], 'area_name': AULE[p['room_id']][0]['area_name'],
                                         'status': p['status'], 'name': p['name']} for p in mie],
                       'spazi': [{'area_id': a['area_id'], 'area_name': a['area_name'],
                                  'aule': [{'room_id': r['room_id'], 'room_name': r['room_name']} for r in a['aule']]}
                                 for a in D['aree']]})


@servizio(r'ws_app_griglia_aula\.php')
def griglia(corpo, matricola):
    try:
        area, aula = AULE[int(corpo.get('aula'))]
    except (KeyError, TypeError, ValueError):
        return reply(404, {'result': 'error', 'message': 'Aula inesistente'})
    dal = dt.datetime.combine(dt.date.today(), dt.time())
    al = dal + dt.timedelta(days=SETTIMANA)
    return reply(200, {'prenotazioni': [{'start_time': secondi(p['inizio']), 'end_time': secondi(p['fine'])}
                                        for p in sorted(PRENOTAZIONI, key=lambda p: p['inizio'])
                                        if p['room_id'] == aula['room_id'] and dal <= p['inizio'] < al],
                       'griglia': {'inizio': aula['inizio'], 'fine': aula['fine'], 'risoluzione': str(aula['risoluzione'])}})


@servizio(r'ws_app_nuova_prenotazione\.php')
def nuova(corpo, matricola):
    errore = lambda m: reply(200, {'result': 'error', 'error_type': m})
    try:
        area, aula = AULE[int(corpo.get('aula'))]
        giorno = dt.datetime.strptime(corpo['giorno'], '%d-%m-%y').date()
        inizio, fine = quando(giorno, corpo['ora_inizio']), quando(giorno, corpo['ora_fine'])
    except (KeyError, TypeError, ValueError):
        return errore('Dati della prenotazione non validi')
    if fine <= inizio and corpo['ora_fine'].startswith('00:00'):
        fine += dt.timedelta(days=1)
    if not matricola:
        return errore('Utente non riconosciuto')
    if fine <= inizio:
        return errore("L'orario di fine deve seguire quello di inizio")
    if inizio <= dt.datetime.now() or giorno >= dt.date.today() + dt.timedelta(days=SETTIMANA):
        return errore('Si può prenotare solo da ora ai prossimi %d giorni' % (SETTIMANA - 1))
    if inizio < quando(giorno, aula['inizio']) or fine > quando(giorno, aula['fine']):
        return errore("Fuori dall'orario di apertura (%s-%s)" % (aula['inizio'][:5], aula['fine'][:5]))
    if any(p['room_id'] == aula['room_id'] and p['inizio'] < fine and inizio < p['fine'] for p in PRENOTAZIONI):
        return errore('Lo spazio è già prenotato in questa fascia oraria')
    p = {'entry_id': max([p['entry_id'] for p in PRENOTAZIONI] + [5000]) + 1, 'matricola': matricola, 'room_id': aula['room_id'],
         'status': 'DA_CONFERMARE', 'name': str(corpo.get('nome') or 'Prenotazione'), 'gruppo': corpo.get('gruppo') or '',
         'inizio': inizio, 'fine': fine}
    PRENOTAZIONI.append(p)
    return reply(200, {'result': 'success', 'entry_id': p['entry_id'], 'message': 'Prenotazione registrata'})


@servizio(r'ws_app_elimina_prenotazione\.php')
def elimina(corpo, matricola):
    p = next((p for p in PRENOTAZIONI if str(p['entry_id']) == str(corpo.get('entry_id')) and p['matricola'] == matricola), None)
    if not p or not matricola:
        return reply(200, {'result': 'error', 'message': 'Prenotazione non trovata'})
    PRENOTAZIONI.remove(p)
    return reply(200, {'result': 'success', 'message': 'Prenotazione eliminata'})
