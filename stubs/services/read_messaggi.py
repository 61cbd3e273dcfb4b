"""Messages (push_url): POST messagelist answers the messages meant for the profiles and the
student given; GET messagedetail?id_messaggio= answers one message with its HTML content."""
import datetime

from server import route, reply, data

MESSAGGI = data('messaggi.json')
CHIAVI = ('facolta', 'anno_accademico', 'corso_di_laurea', 'anno_corso', 'curriculum', 'insegnamento', 'periodo_didattico')


def item(m, dettaglio):
    adesso = datetime.datetime.now().replace(second=0, microsecond=0)
    out = {'id_messaggio': str(m['id']), 'titolo': m['titolo'], 'tipologia': m['tipologia'], 'autore': m['autore'],
           'destinatari': m['destinatari'],
           'data_creazione': (adesso - datetime.timedelta(hours=m['ore_fa'])).strftime('%d/%m/%Y %H:%M'),
           'data_scadenza': (adesso + datetime.timedelta(days=m['scade_tra_giorni'])).strftime('%d/%m/%Y %H:%M')}
    if dettaglio:  # the list passes through Html.fromHtml, so the HTML content comes only with the detail
        out['contenuto'] = m['contenuto']
    return out


def profilo_per(m, profili):
    """The first of the user's profiles that the message is meant for (all keys of one target match)."""
    for p in profili:
        if any(all(str(p.get(k)) == v for k, v in t.items()) for t in m.get('per', [])):
            return p
    return None


@route('POST', r'/push/messagelist')
def messagelist(req):
    try:
        body = req.json()
        profili = body['profili']
    except (ValueError, KeyError, TypeError):
        return reply(400, {'message': 'richiesta senza profili'})
    matricola = str(body.get('Matricola') or '')
    out = []
    for m in sorted(MESSAGGI, key=lambda m: m['ore_fa']):
        if 'matricole' in m:
            if matricola in m['matricole']:
                out.append(item(m, False))
        elif 'per' not in m:
            out.append(item(m, False))
        else:
            p = profilo_per(m, profili)
            if p is not None:
                out.append(dict(item(m, False), profili=[{k: str(p.get(k, '')) for k in CHIAVI}]))
    return reply(200, {'messaggi': out})


@route('GET', r'/push/messagedetail')
def messagedetail(req):
    m = next((m for m in MESSAGGI if str(m['id']) == req.query.get('id_messaggio')), None)
    if m is None:
        return reply(404, {'message': 'messaggio non trovato'})
    return reply(200, {'messaggio': item(m, True)})
