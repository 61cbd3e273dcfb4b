"""Web agenda (url_agenda): course and teaching lists for the profiles, the timetable of a teaching
(App/zipped.php), App/easylesson_config.json and the exam calendar (test_call.php)."""
import datetime, gzip

from server import route, reply, data
from services.read_base import (DIDATTICA, xml_el, escape, oggi, corso, docenti_di, nome_docente, luogo, lezioni, GIORNI)

AG = r'/agendaweb/+'


def file_di(ins):
    return 'orario_%s.xml' % ins['id']


def insegnamenti_di(cdl):
    return [i for i in DIDATTICA['insegnamenti'] if i['corso'] == cdl]


def albero(periodi_di, eventi):
    """Schools > degree types > courses with the periods periodi_di(course) gives; a course with
    none is left out, unless eventi lists it with no period as an events-only course."""
    out = []
    for s in DIDATTICA['scuole']:
        lauree = []
        for l in s['lauree']:
            cdl = []
            for c in l['corsi']:
                if c.get('eventi'):
                    if eventi:
                        cdl.append({'label': c['nome'], 'valore': c['id'], 'prenotazione_eventi': 'true', 'pub_periodi': []})
                    continue
                pp = periodi_di(c)
                if pp:
                    cdl.append({'label': c['nome'], 'valore': c['id'], 'prenotazione_eventi': 'false', 'pub_periodi': pp})
            if cdl:
                lauree.append({'tipo': l['tipo'], 'elenco_cdl': cdl})
        if lauree:
            out.append({'label': s.get('etichetta', s['nome']), 'valore': s['id'], 'elenco_lauree': lauree})
    return out


def periodi_didattici(c):
    usati = {i['periodo'] for i in insegnamenti_di(c['id'])}
    return [{'label': p['nome'], 'id': p['id']} for p in DIDATTICA['periodi'] if p['id'] in usati]


def anni_di_corso(c):
    # exam profiles choose a course year ("0" = every year) as their period
    anni = sorted({i['anno'] for i in insegnamenti_di(c['id'])})
    return [{'label': 'Tutti gli anni', 'id': '0'}] + [{'label': '%s° anno' % a, 'id': a} for a in anni] if anni else []


@route('GET', AG + r'api_profilo_aa_scuola_tipo_cdl_pd\.php')
def profilo_lezioni(req):
    return reply(200, albero(periodi_didattici, False))


@route('GET', AG + r'api_profilo_esami_scuola_tipo_cdl\.php')
def profilo_esami(req):
    return reply(200, albero(anni_di_corso, False))


@route('GET', AG + r'api_cdl_periodi_didattici\.php')
def cdl_periodi(req):
    # aa= names the academic year; only the current one is kept here
    return reply(200, albero(periodi_didattici, True))


def scelti(req):
    cdl, pd = req.query.get('cdl'), req.query.get('periodo_didattico')
    if not cdl or not pd:
        return None
    return [i for i in insegnamenti_di(cdl) if i['periodo'] == pd]


def titolari(ins):
    return ', '.join(nome_docente(d) for d, t in docenti_di(ins) if t)


@route('GET', AG + r'api_profilo_lista_insegnamenti\.php')
def lista_profilo(req):
    ins = scelti(req)
    if ins is None:
        return reply(400, {'message': 'cdl e periodo_didattico richiesti'})
    s = corso(req.query['cdl'])
    return reply(200, [{'anno': i['anno'], 'docente': titolari(i), 'nome': i['nome'], 'id': i['id'], 'crediti': i['crediti'],
                        'codice_cdl': s[2]['codice'], 'file': file_di(i), 'codice_facolta': s[0]['facolta'], 'codice': i['id']} for i in ins])


@route('GET', AG + r'api_lista_insegnamenti\.php')
def lista(req):
    ins = scelti(req)
    if ins is None:
        return reply(400, {'message': 'cdl e periodo_didattico richiesti'})
    return reply(200, [{'anno': i['anno'], 'docente': titolari(i), 'nome': i['nome'], 'id': i['id'], 'prenotabile': i['prenotabile'],
                        'nota': i['nota']} for i in ins])


def orario_xml(ins):
    s, l, c = corso(ins['corso'])
    out = ['<?xml version="1.0" encoding="UTF-8"?>', xml_el('Orario', {'FacoltaCodice': s['facolta']}, False),
           xml_el('Insegnamento', {'Codice': 'EC' + ins['id'], 'Nome': ins['nome'], 'Crediti': ins['crediti'], 'CodiceCombinato': '',
                                   'Tipologia': ins['tipologia'], 'Link': ''}, False),
           xml_el('Curriculum', {'Codice': 'GEN', 'LaureaCodice': c['codice'], 'LaureaNome': c['nome'], 'Nome': 'Generale',
                                 'LaureaTipo': l['tipo'], 'AnnoCorso': ins['anno']})]
    if ins['note_orario']:
        out.append('<NoteOrario>%s</NoteOrario>' % escape(ins['note_orario']))
    for d, titolare in docenti_di(ins):
        out.append(xml_el('DocenteTitolare' if titolare else 'DocenteAusiliario',
                          {'Nome': d['nome'], 'Cognome': d['cognome'], 'Mail1': d['mail'], 'Mail2': '', 'Fisso': d['telefono'],
                           'Cellulare': '', 'Matricola': d['matricola']}))
    for lez in lezioni(ins):
        aula, aula_id, sede = luogo(lez['aula'])
        out.append(xml_el('Giorno', {'Data': lez['data'].strftime('%d-%m-%Y'), 'OraInizio': lez['da'], 'OraFine': lez['a'], 'Aula': aula,
                                     'AulaID': aula_id, 'Sede': sede, 'Titolo': '', 'Tipo': lez['tipo'], 'Standard': '1',
                                     'Annullato': '1' if lez['annullata'] else '0', 'Notes': '', 'NoteSettimanali': '',
                                     'GiornoSettimana': GIORNI[lez['data'].weekday()]}))
    return '\n'.join(out + ['</Insegnamento>', '</Orario>'])


@route('GET', AG + r'App/zipped\.php')
def zipped(req):
    ins = next((i for i in DIDATTICA['insegnamenti'] if file_di(i) == req.query.get('file')), None)
    if ins is None:
        return reply(404, {'message': 'file non trovato'})
    body = orario_xml(ins).encode('utf-8')
    if 'gzip' in req.headers.get('Accept-Encoding', ''):
        return reply(200, gzip.compress(body), 'text/xml; charset=utf-8', {'Content-Encoding': 'gzip'})
    return reply(200, body, 'text/xml; charset=utf-8')


@route('GET', AG + r'App/easylesson_config\.json')
def easylesson_config(req):
    conf = data('easylesson_config.json')
    giorni = conf.pop('MessaggioAppAgendaGiorniFa')
    conf['MessaggioAppAgendaDataUpdate'] = (oggi() - datetime.timedelta(days=giorni)).isoformat()
    return reply(200, conf)


@route('GET', AG + r'test_call\.php')
def calendario_esami(req):
    q = req.query
    try:
        dal, al = (datetime.datetime.strptime(q[k], '%d-%m-%Y').date() for k in ('datefrom', 'dateto'))
    except (KeyError, ValueError):
        return reply(400, {'message': 'datefrom e dateto (gg-mm-aaaa) richiesti'})
    profili = q.get('esami_cdl[]', [])
    profili = [p.split('|', 1) + [''] for p in ([profili] if isinstance(profili, str) else profili)]
    out = {}
    for ins in DIDATTICA['insegnamenti']:
        if not any(ins['corso'] == cdl and anno in ('0', '', ins['anno']) for cdl, anno, *_ in profili):
            continue
        appelli = []
        for ap in ins['appelli']:
            giorno = oggi() + datetime.timedelta(days=ap['giorni'])
            if dal <= giorno <= al:
                aula, _, sede = luogo(ap['aula'])
                appelli.append({'TipoEsame': ap['tipo'], 'Data': giorno.strftime('%d-%m-%Y'), 'OraInizio': ap['da'], 'OraFine': ap['a'],
                                'event_name': '%s - %s' % (ins['nome'], ap['tipo'].lower()), 'Sede': sede, 'Aula': aula,
                                'event_users': [{'Cognome': d['cognome'], 'Nome': d['nome'], 'Codice': d['matricola']} for d, _ in docenti_di(ins)]})
        if appelli:
            out[ins['id']] = {'DatiInsegnamento': {'Crediti': ins['crediti'], 'Nome': ins['nome'], 'Codice': 'EC' + ins['id']}, 'Appelli': appelli}
    return reply(200, {'Insegnamenti': out})
