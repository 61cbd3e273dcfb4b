"""Staff directory (Rubrica_url, Rubrica_url_lettere), a teacher's commitments (impegni.php, the
_ENTRY XML), a teacher's subjects (insegnamenti.php; leggi_corsi.php records the ones chosen) and the
teacher's message to the students of the chosen subjects (push_url/sendmessage, kept in INVIATI)."""
import datetime

from server import route, reply
from services.read_base import (DIDATTICA, DOCENTI, xml_el, escape, oggi, luogo, lezioni, eventi, GIORNI)

XML = 'text/xml; charset=utf-8'
SCELTI = {}  # user_id -> subject codes chosen with leggi_corsi.php
INVIATI = []  # messages sent with sendmessage


def ordinati():
    return sorted(DOCENTI.values(), key=lambda d: (d['cognome'], d['nome']))


@route('GET', r'/rubrica/rubrica\.xml')
def rubrica(req):
    # The app's parser needs whitespace between tags and Avvisi as the last child of each Docente.
    out = ['<?xml version="1.0" encoding="UTF-8"?>', '<Rubrica>']
    for d in ordinati():
        out.append('  ' + xml_el('Docente', {'Nome': d['nome'], 'Cognome': d['cognome'], 'Matricola': d['matricola'],
                                              'Ricevimento': d['ricevimento']}, False))
        for tag, k in (('Dipartimento', 'dipartimento'), ('Sede', 'sede'), ('Telefono', 'telefono'), ('Mail', 'mail'), ('Id_Url', 'id_url')):
            out.append('    <%s>%s</%s>' % (tag, escape(d[k]), tag))
        out.append('    <Avvisi>')
        for a in sorted(d['avvisi'], key=lambda a: a['giorni_fa']):
            quando = datetime.datetime.combine(oggi() - datetime.timedelta(days=a['giorni_fa']), datetime.time(9)).strftime('%Y-%m-%d %H:%M:%S')
            out += ['      ' + xml_el('Avviso', {'titolo': quando, 'url': a['url'], 'testo': a['testo'], 'modifica': quando, 'inizio': quando}, False),
                    '        <Testo>%s</Testo>' % escape(a['testo']), '      </Avviso>']
        out += ['    </Avvisi>', '  </Docente>']
    return reply(200, '\n'.join(out + ['</Rubrica>']), XML)


@route('GET', r'/rubrica/lettere\.xml')
def lettere(req):
    iniziali = sorted({d['cognome'][0].upper() for d in DOCENTI.values()})
    return reply(200, '<Lettere> %s </Lettere>' % ' '.join('<Iniziale>%s</Iniziale>' % i for i in iniziali), XML)


def docente_utente(user_id):
    return next((d for d in DOCENTI.values() if d['utente_id'] == str(user_id)), None)


@route('GET', r'/EasyCourse/Demo/impegni\.php')
def impegni(req):
    if not req.query.get('utente_id'):
        return reply(400, {'message': 'utente_id richiesto'})
    d = docente_utente(req.query['utente_id'])
    voci = []
    if d is not None:
        for ins in DIDATTICA['insegnamenti']:
            if d['matricola'] in ins['titolare'] + ins['ausiliari']:
                voci += [(l['data'], l['da'], l['a'], l['aula'], l['tipo'], ins['nome']) for l in lezioni(ins) if not l['annullata']]
        voci += [(e['data'], e['da'], e['a'], e['aula'], e['tipo'], e['nome']) for e in eventi() if e.get('docente') == d['matricola']]
    out = ['<?xml version="1.0" encoding="UTF-8"?>', '<impegni>']
    for n, (giorno, da, a, aula_id, tipo, nome) in enumerate(sorted(voci, key=lambda v: (v[0], v[1])), 1):
        aula, aula_id, sede = luogo(aula_id)
        out.append(xml_el('_ENTRY', {'Id': n, 'Da': da + ':00', 'A': a + ':00', 'Aula': aula, 'AulaID': aula_id, 'Tipo': tipo, 'Nome': nome,
                                     'Sede': sede, 'GiornoSettimana': GIORNI[giorno.weekday()], 'Giorno': giorno.isoformat()}))
    return reply(200, '\n'.join(out + ['</impegni>']), XML)


def corpo(req):
    try:
        body = req.json()
        return str(body['user_id']), [str(c) for c in body.get('codici') or []]
    except (ValueError, KeyError, TypeError, AttributeError):
        return None


@route('POST', r'/EasyCourse/Demo/insegnamenti\.php')
def insegnamenti_docente(req):
    b = corpo(req)
    if b is None:
        return reply(400, {'message': 'user_id richiesto'})
    d = docente_utente(b[0])
    corsi = [i for i in DIDATTICA['insegnamenti'] if d is not None and d['matricola'] in i['titolare'] + i['ausiliari']]
    if b[1]:
        corsi = [i for i in corsi if i['id'] in b[1]]
    return reply(200, {'corsi': [{'nome': i['nome'], 'codice': i['id']} for i in corsi], 'scelti': SCELTI.get(b[0], [])})


@route('POST', r'/leggi_corsi\.php')
def leggi_corsi(req):
    b = corpo(req)
    if b is None:
        return reply(400, {'message': 'user_id richiesto'})
    d = docente_utente(b[0])
    propri = {i['id'] for i in DIDATTICA['insegnamenti'] if d is not None and d['matricola'] in i['titolare'] + i['ausiliari']}
    if d is None or not set(b[1]) <= propri:
        return reply(403, {'result': 'error', 'message': 'insegnamenti non del docente'})
    SCELTI[b[0]] = b[1]
    return reply(200, {'result': 'ok', 'codici': b[1]})


@route('POST', r'/push/sendmessage')
def sendmessage(req):
    try:
        body = req.json()
        m = {k: str(body[k]).strip() for k in ('user_id', 'titolo', 'contenuto')}
    except (ValueError, KeyError, TypeError, AttributeError):
        return reply(400, {'message': 'user_id, titolo e contenuto richiesti'})
    if not m['titolo'] or not m['contenuto'] or not SCELTI.get(m['user_id']):
        return reply(422, {'message': 'titolo, contenuto e insegnamenti scelti richiesti'})
    INVIATI.append(dict(m, insegnamenti=SCELTI[m['user_id']]))
    return reply(200, {'result': 'ok', 'insegnamenti': SCELTI[m['user_id']]})
