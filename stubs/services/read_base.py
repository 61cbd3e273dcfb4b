"""Shared helpers of the university's read services (stubs/services/read_*.py): the data in
stubs/data/ and the dates computed from today. Registers no route."""
import datetime
from xml.sax.saxutils import quoteattr, escape

from server import data, HTTP_PORT

BASE = 'http://127.0.0.1:%d' % HTTP_PORT
GIORNI = ['lunedì', 'martedì', 'mercoledì', 'giovedì', 'venerdì', 'sabato', 'domenica']
SETTIMANE = 4  # lessons and commitments: the current week and the three after it

DIDATTICA = data('didattica.json')
SEDI = data('sedi.json')
DOCENTI = {d['matricola']: d for d in data('docenti.json')}
AULE = {a['id']: (a, s) for s in SEDI['sedi'] for a in s['aule']}


def xml_el(tag, attrs, close=True):
    return '<%s %s%s>' % (tag, ' '.join('%s=%s' % (k, quoteattr(str(v))) for k, v in attrs.items()), '/' if close else '')


def oggi():
    return datetime.date.today()


def anno_inizio():
    """First calendar year of the current academic year, which starts on 1 September."""
    t = oggi()
    return t.year if t.month >= 9 else t.year - 1


def anno_accademico():
    return '%d/%d' % (anno_inizio(), anno_inizio() + 1)


def date_periodo(p):
    """Start and end date of a teaching period or exam session in the current academic year."""
    y = anno_inizio()
    return tuple(datetime.date(y + dopo, int(md[:2]), int(md[3:])) for md, dopo in zip((p['inizio'], p['fine']), p['anno_dopo']))


def lunedi():
    t = oggi()
    return t - datetime.timedelta(days=t.weekday())


def corsi():
    """Every degree course with its school and degree type."""
    for s in DIDATTICA['scuole']:
        for l in s['lauree']:
            for c in l['corsi']:
                yield s, l, c


def corso(cid):
    return next(((s, l, c) for s, l, c in corsi() if c['id'] == cid), None)


def insegnamento(iid):
    return next((i for i in DIDATTICA['insegnamenti'] if i['id'] == iid), None)


def docenti_di(ins):
    return [(DOCENTI[m], True) for m in ins['titolare']] + [(DOCENTI[m], False) for m in ins['ausiliari']]


def nome_docente(d):
    return '%s %s' % (d['cognome'], d['nome'])


def luogo(aula_id):
    """Room name, room id and site name of a room id; a lesson with no room is held online."""
    if aula_id is None:
        return 'Aula virtuale', -1, 'Online'
    a, s = AULE[aula_id]
    return a['nome'], a['id'], s['nome']


def ricorrenze(giorni, giorno_da=None, settimane=SETTIMANE):
    """(week number, date) of the weekdays given (1 = Monday) from this Monday on, or only on one day."""
    if giorno_da is not None:
        return [(0, giorno_da)] if giorno_da.isoweekday() in giorni else []
    primo = lunedi()
    return [(w, primo + datetime.timedelta(days=7 * w + g - 1)) for w in range(settimane) for g in sorted(giorni)]


def lezioni(ins, giorno=None):
    """The lessons of a teaching: dicts with data, da, a, aula id, tipo, annullata; sorted by time."""
    out = []
    for slot in ins['lezioni']:
        for w, d in ricorrenze([slot['giorno']], giorno):
            out.append({'data': d, 'da': slot['da'], 'a': slot['a'], 'aula': slot['aula'], 'tipo': slot.get('tipo', 'Lezione'),
                        'annullata': slot.get('annullata_settimana') == w})
    return sorted(out, key=lambda l: (l['data'], l['da']))


def eventi(giorno=None):
    """The room events of stubs/data/sedi.json (study room, office hours, meetings) as dated occurrences."""
    out = []
    for ev in SEDI['eventi']:
        for _, d in ricorrenze(ev['giorni'], giorno):
            out.append(dict(ev, data=d))
    return out
