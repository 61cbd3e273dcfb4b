"""University config XML (main_url), buildings, rooms and today's classes (EasyRoom url)."""
import datetime, time

from server import route, reply, data, HTTPS_PORT
from services.read_base import (BASE, DIDATTICA, SEDI, DOCENTI, xml_el, oggi, anno_accademico, date_periodo, corso,
                                docenti_di, nome_docente, lezioni, eventi)

ATENEO = data('ateneo.json')
XML = 'text/xml; charset=utf-8'


@route('GET', r'/university\.xml')
def universita(req):
    # ?matricola= (sent first by the app) gets the same configuration: nothing in it depends on the student
    a, sm = ATENEO, ATENEO['messaggio_servizio']
    pubblicato = oggi() - datetime.timedelta(days=sm['giorni_fa'])
    out = ['<?xml version="1.0" encoding="UTF-8"?>', '<config>',
           xml_el('university', {'universityName': a['nome'], 'universityCode': a['codice']}),
           xml_el('appVersion', {'version': a['versione_app'], 'message': a['messaggio_versione']}),
           xml_el('AnnoAccademico', {'Anno': anno_accademico()}),
           xml_el('serviceMessageNew', {'version': 2, 'timestamp': int(time.mktime(pubblicato.timetuple())), 'message': sm['testo'],
                                        'show': sm['mostra'], 'expirationDate': oggi() + datetime.timedelta(days=sm['scade_tra_giorni'])}),
           xml_el('LinkPrivacy', {'Link1': BASE + '/privacy/informativa.html', 'Link2': '', 'MailBloccata': a['mail_bloccata']}),
           xml_el('EasyRoom', {'url': BASE + '/easyroom/aule.xml'}),
           xml_el('Esse3', {'url': 'https://127.0.0.1:%d/e3rest/api' % HTTPS_PORT}),
           xml_el('EasyBadge', {'ws': BASE + a['easybadge']['ws'], 'help': '', 'message': a['easybadge']['messaggio'],
                                'granularita': a['easybadge']['granularita']})]
    out += [xml_el(k, {'visibile': v}) for k, v in a['visibile'].items()]
    for s in DIDATTICA['scuole']:
        out += [xml_el('faculty', {'name': s['nome'], 'notificationService': '1'}, False), xml_el('academicYear', {'name': anno_accademico()})]
        for tag, periodi in (('didacticPeriod', DIDATTICA['periodi']), ('examSession', DIDATTICA['sessioni'])):
            for p in periodi:
                inizio, fine = date_periodo(p)
                out.append(xml_el(tag, {'id': p['id'], 'name': p['nome'], 'start_date': inizio, 'end_date': fine,
                                        'timestamp': int(time.mktime(inizio.timetuple())), 'url': ''}))
        out.append('</faculty>')
    return reply(200, '\n'.join(out + ['</config>']), XML)


@route('GET', r'/privacy/informativa\.html')
def privacy(req):
    return reply(200, data('privacy.html'), 'text/html; charset=utf-8')


def classi_oggi():
    """Today's classes: the lessons of every teaching held in a room, and the room events."""
    oggi_ = oggi()
    out = []
    for ins in DIDATTICA['insegnamenti']:
        titolare = nome_docente(docenti_di(ins)[0][0])
        for l in lezioni(ins, oggi_):
            if l['aula'] is not None and not l['annullata']:
                out.append((l['aula'], l['da'], l['a'], ins['nome'], titolare, l['tipo'], corso(ins['corso'])[0]['id']))
    for ev in eventi(oggi_):
        out.append((ev['aula'], ev['da'], ev['a'], ev['nome'], nome_docente(DOCENTI[ev['docente']]) if 'docente' in ev else '', ev['tipo'], ''))
    return sorted(out, key=lambda c: (c[1], c[0]))


@route('GET', r'/easyroom/aule\.xml')
def aule(req):
    out = ['<?xml version="1.0" encoding="UTF-8"?>', '<rooms>']
    sede_di = {}
    for s in SEDI['sedi']:
        out.append(xml_el('office', {'id': s['id'], 'name': s['nome'], 'address': s['indirizzo']}, False))
        if s['mappa']:
            out.append(xml_el('map', {'id': s['id'], 'name': 'Mappa ' + s['nome'], 'url': s['mappa']}))
        for n, a in enumerate(s['aule'], 1):
            sede_di[a['id']] = s['id']
            out.append(xml_el('room', {'id': a['id'], 'code': a['id'], 'capacity': a['capienza'], 'name': a['nome'], 'order': n}))
        out.append('</office>')
    for n, (aula, da, a, nome, docente, tipo, facolta) in enumerate(classi_oggi(), 1):
        out.append(xml_el('class', {'id': n, 'room': aula, 'from': da + ':00', 'to': a + ':00', 'name': nome, 'teacher': docente,
                                    'type': tipo, 'faculty': facolta, 'office': sede_di[aula]}))
    return reply(200, '\n'.join(out + ['</rooms>']), XML)
