"""Stand-in for the university's student-records REST services (under esse3_url and login_url):
sign-in with Basic credentials or a Bearer token, the web sign-in page that hands out tokens,
the token refresh, record book, averages, exam sessions with enrolment and cancellation,
personal data, photo, badge and the entry QR. Users, careers and sessions come from
stubs/data/user_esse3.json; enrolments and tokens are kept in memory."""
import base64, datetime as dt, hashlib, hmac, json, os, struct, threading, time, zlib
from urllib.parse import quote
from server import route, reply, data

D = data('user_esse3.json')
BASE = '/e3rest/api'
FMT = '%d/%m/%Y %H:%M:%S'
LOCK = threading.Lock()
USERS = {u['username']: u for u in D['utenti']}
CARRIERE = {c['matId']: (u, c) for u in D['utenti'] for c in u['carriere']}
APPELLI = {a['appId']: a for a in D['appelli']}
SEGRETO = os.urandom(16)
TOKENS, REFRESH = {}, {}  # access token -> [username, scadenza]; refresh token -> username


def oggi():
    return dt.datetime.combine(dt.date.today(), dt.time())


def giorno(offset, ora='00:00'):
    h, m = ora.split(':')
    return oggi() + dt.timedelta(days=offset, hours=int(h), minutes=int(m))


ISCRIZIONI = [dict(i, dataIns=giorno(i.pop('giorno'), '12:00')) for i in D['iscrizioni']]


def errore(status, msg):
    return reply(status, {'statusCode': status, 'retCode': -1, 'retErrMsg': msg, 'message': msg})


def da_basic(req):
    h = req.headers.get('Authorization', '').strip()
    if not h.startswith('Basic '):
        return None, False
    try:
        user, _, pw = base64.b64decode(h[6:].strip()).decode('utf-8').partition(':')
    except Exception:
        return None, True
    u = USERS.get(user)
    return (u if u and hmac.compare_digest(u['password'], pw) else None), True


def utente(req):
    u, basic = da_basic(req)
    if basic:
        return u
    h = req.headers.get('Authorization', '').strip()
    if h.startswith('Bearer '):
        t = TOKENS.get(h[7:].strip())
        if t and t[1] > time.time():
            return USERS[t[0]]
    return None


def autenticato(f):
    def g(req):
        u = utente(req)
        return f(req, u) if u else errore(401, 'Autenticazione non valida')
    return g


def b64(b):  # JWT parts are base64url without padding (RFC 7519)
    return base64.urlsafe_b64encode(b).decode('ascii').rstrip('=')


def emetti(u):
    scad = int(time.time()) + D['durata_token_s']
    att = carriera_attiva(u)
    payload = {'name': u['firstName'], 'surname': u['lastName'], 'mail': u['mail'], 'fiscalCode': u['codFis'],
               'matricola': att['matricola'], 'user_type': u['grpDes'], 'exp': scad, 'jti': os.urandom(8).hex(),
               'multiple_matricole': '/'.join(c['matricola'] for c in u['carriere'])}
    testa = b64(json.dumps({'alg': 'HS256', 'typ': 'JWT'}).encode()) + '.' + b64(json.dumps(payload).encode())
    token = testa + '.' + b64(hmac.new(SEGRETO, testa.encode(), hashlib.sha256).digest())
    rt = os.urandom(16).hex()
    with LOCK:
        TOKENS[token] = [u['username'], scad]
        REFRESH[rt] = u['username']
    return token, rt


def carriera_attiva(u):
    att = [c for c in u['carriere'] if c['staStuDes'] == 'Attivo']
    return att[-1] if att else u['carriere'][0]


def dati_login(u):
    c = carriera_attiva(u)
    qr = 'E3|%s|%s|%s' % (c['matricola'], dt.date.today().strftime('%Y%m%d'),
                          hmac.new(SEGRETO, (c['matricola'] + str(dt.date.today())).encode(), hashlib.sha256).hexdigest()[:10])
    return {'user': {'userId': u['username'], 'firstName': u['firstName'], 'lastName': u['lastName'],
                     'codFis': u['codFis'], 'grpDes': u['grpDes'], 'persId': u['persId'], 'QR': qr,
                     'txtQR': '%s %s - Matricola %s' % (u['firstName'], u['lastName'], c['matricola']),
                     'trattiCarriera': [{k: x[k] for k in ('matId', 'matricola', 'cdsId', 'cdsDes', 'staStuDes')}
                                        for x in u['carriere']]}}


@route('GET', BASE + '/login/?')
def login(req):
    u, basic = da_basic(req)
    if basic:  # the app reads {"message"} from a 200 answer to a wrong password
        return reply(200, dati_login(u) if u else {'message': 'Nome utente o password errati'})
    u = utente(req)
    return reply(200, dati_login(u)) if u else reply(401, {'message': 'Token non valido o scaduto'})


PAGINA = '''<!DOCTYPE html><html><head><meta charset="utf-8"><title>Accesso</title></head><body>
<form name="f" method="post" action="%s/sso"><input id="username" name="username">
<input id="password" name="password" type="password"><button type="submit">Accedi</button></form></body></html>'''


@route('GET', BASE + '/?')
def pagina_accesso(req):
    return reply(200, PAGINA % BASE, 'text/html; charset=utf-8')


@route('POST', BASE + '/sso')
def accesso_web(req):
    f = req.form()
    u = USERS.get(f.get('username', ''))
    if not u or not hmac.compare_digest(u['password'], f.get('password', '')):
        return reply(302, '', 'text/plain', {'Location': BASE + '/?error=' + quote('credenziali errate')})
    return reply(302, '', 'text/plain', {'Location': BASE + '/sso/ok#access_token=' + emetti(u)[0]})


@route('GET', BASE + '/sso/ok')
def accesso_riuscito(req):
    return reply(200, '<!DOCTYPE html><html><body>Accesso effettuato</body></html>', 'text/html; charset=utf-8')


@route('GET', r'/EasyAcademy/ServiziApp/login_new\.php')
def refresh(req):
    vecchio = req.headers.get('Authorization', '').strip()[7:].strip()
    with LOCK:
        nome = REFRESH.pop(req.query.get('refresh_token', ''), None)
        if nome is None and vecchio in TOKENS:
            nome = TOKENS[vecchio][0]
        TOKENS.pop(vecchio, None)
    if nome is None:
        return reply(401, {'message': 'refresh_token non valido'})
    token, rt = emetti(USERS[nome])
    return reply(200, {'access_token': token, 'refresh_token': rt, 'expires_in': D['durata_token_s']})


def carriera_di(u, mat_id):
    c = CARRIERE.get(mat_id)
    return c[1] if c and c[0] is u else None


def riga(c, r):
    esito = {'modValCod': {'value': 'G' if 'giudizio' in r else 'V'}, 'voto': r.get('voto'), 'lodeFlg': r.get('lode', 0),
             'tipoGiudDes': r.get('giudizio'), 'dataEsa': giorno(r['dataEsa']).strftime(FMT) if 'dataEsa' in r else None}
    return {'adsceId': r['adsceId'], 'adDes': r['adDes'], 'statoDes': r['statoDes'], 'tipoEsaDes': r['tipoEsaDes'],
            'peso': r['peso'], 'annoCorso': r['annoCorso'], 'esito': esito,
            'chiaveADContestualizzata': {'cdsId': c['cdsId'], 'cdsDes': c['cdsDes'], 'adId': r['adId'], 'adCod': r['adCod'],
                                         'aaOrdCod': c['aaOrdCod'], 'pdsCod': c['pdsCod']}}


@route('GET', BASE + r'/libretto-service-v[12]/libretti/(\w+)/righe/?')
@autenticato
def righe(req, u):
    c = carriera_di(u, req.match.group(1))
    return reply(200, [riga(c, r) for r in c['libretto']]) if c else errore(403, 'Carriera non accessibile')


@route('GET', BASE + r'/libretto-service-v[12]/libretti/(\w+)/medie/?')
@autenticato
def medie(req, u):
    c = carriera_di(u, req.match.group(1))
    if not c:
        return errore(403, 'Carriera non accessibile')
    voti = [(r['voto'], r['peso']) for r in c['libretto'] if r['statoDes'] == 'Superata' and 'voto' in r]
    pesi = sum(p for _, p in voti)
    a = round(sum(v for v, _ in voti) / len(voti), 2) if voti else None
    p = round(sum(v * p for v, p in voti) / pesi, 2) if pesi else None
    return reply(200, [{'tipoMediaCod': {'value': 'A'}, 'base': 30, 'media': a},
                       {'tipoMediaCod': {'value': 'P'}, 'base': 30, 'media': p},
                       {'tipoMediaCod': {'value': 'P'}, 'base': 110, 'media': round(p * 11 / 3, 2) if p else None}])


def turno(a, t):
    return giorno(a['giorno'], t['ora'])


def appello(a):
    return {'appId': a['appId'], 'cdsDefAppId': a['cdsId'], 'adDefAppId': a['adId'], 'desApp': a['desApp'],
            'presidenteCognome': a['presidente'][0], 'presidenteNome': a['presidente'][1],
            'tipoEsaCod': {'value': a['tipoEsaCod']}, 'tipoGestAppCod': a['tipoGestAppCod'],
            'dataInizioIscr': giorno(a['iscrDa']).strftime(FMT), 'dataFineIscr': giorno(a['iscrA'], '23:59').strftime(FMT),
            'dataInizioApp': turno(a, a['turni'][0]).strftime(FMT), 'numPosti': a['posti'],
            'numIscritti': sum(1 for i in ISCRIZIONI if i['appId'] == a['appId'])}


def aperto(a):
    return giorno(a['iscrDa']) <= dt.datetime.now() <= giorno(a['iscrA'], '23:59')


@route('GET', BASE + '/calesa-service-v1/appelli/?')
@autenticato
def corsi_con_appelli(req, u):
    corsi = {}
    for c in u['carriere']:
        for r in c['libretto']:
            if r['statoDes'] != 'Superata' and any(a['cdsId'] == c['cdsId'] and a['adId'] == r['adId'] for a in D['appelli']):
                corsi[(c['cdsId'], r['adId'])] = {'adDes': r['adDes'], 'adDefAppId': r['adId'], 'cdsDefAppId': c['cdsId']}
    return reply(200, list(corsi.values()))


@route('GET', BASE + r'/calesa-service-v1/appelli/(\d+)/(\d+)/?')
@autenticato
def appelli_corso(req, u):
    cds, ad = int(req.match.group(1)), int(req.match.group(2))
    with LOCK:
        lista = [appello(a) for a in D['appelli'] if a['cdsId'] == cds and a['adId'] == ad
                 and (req.query.get('q') != 'APPELLI_PRENOTABILI' or aperto(a))]
    return reply(200, lista)


def trova(req):
    a = APPELLI.get(int(req.match.group(3)))
    return a if a and a['cdsId'] == int(req.match.group(1)) and a['adId'] == int(req.match.group(2)) else None


@route('GET', BASE + r'/calesa-service-v1/appelli/(\d+)/(\d+)/(\d+)/?')
@autenticato
def dettaglio_appello(req, u):
    a = trova(req)
    if not a:
        return errore(404, 'Appello inesistente')
    with LOCK:
        d = appello(a)
    d.update(note=a['note'], commissione=[{'docenteCognome': x[0], 'docenteNome': x[1]} for x in a['commissione']],
             turni=[{'appLogId': t['appLogId'], 'aulaDes': t['aulaDes'], 'edificioDes': t['edificioDes'],
                     'dataOraEsa': turno(a, t).strftime(FMT)} for t in a['turni']])
    return reply(200, d)


@route('POST', BASE + r'/calesa-service-v1/appelli/(\d+)/(\d+)/(\d+)/iscritti/?')
@autenticato
def iscrivi(req, u):
    a = trova(req)
    if not a:
        return errore(404, 'Appello inesistente')
    try:
        adsce = int((req.json() or {}).get('adsceId'))
    except (TypeError, ValueError):
        return errore(400, 'adsceId mancante')
    scelta = [(c, r) for c in u['carriere'] for r in c['libretto'] if r['adsceId'] == adsce]
    if not scelta or scelta[0][0]['cdsId'] != a['cdsId'] or scelta[0][1]['adId'] != a['adId']:
        return errore(422, "L'attività indicata non corrisponde all'appello")
    c, r = scelta[0]
    if c['staStuDes'] != 'Attivo':
        return errore(422, 'La carriera non è attiva')
    if r['statoDes'] == 'Superata':
        return errore(422, "L'esame risulta già superato")
    if not aperto(a):
        return errore(422, 'Le iscrizioni a questo appello non sono aperte')
    with LOCK:
        iscritti = [i for i in ISCRIZIONI if i['appId'] == a['appId']]
        if any(i['matId'] == c['matId'] for i in iscritti):
            return errore(422, 'Sei già iscritto a questo appello')
        if len(iscritti) >= a['posti']:
            return errore(422, 'Appello al completo: posti esauriti')
        ISCRIZIONI.append({'matId': c['matId'], 'appId': a['appId'], 'adsceId': adsce,
                           'appLogId': a['turni'][0]['appLogId'], 'dataIns': dt.datetime.now().replace(microsecond=0)})
    return reply(201, {'appId': a['appId'], 'adsceId': adsce, 'posiz': len(iscritti) + 1})


@route('DELETE', BASE + r'/calesa-service-v1/appelli/(\d+)/(\d+)/(\d+)/iscritti/(\w+)/?')
@autenticato
def cancella(req, u):
    a = trova(req)
    stud = req.match.group(4)
    mie = [c['matId'] for c in u['carriere'] if stud in (c['matId'], c['matricola'])]
    if not a or not mie:
        return errore(404 if not a else 403, 'Appello inesistente' if not a else 'Studente non corrispondente')
    if dt.datetime.now() > giorno(a['iscrA'], '23:59'):
        return errore(422, 'Le iscrizioni sono chiuse: non è possibile cancellarsi')
    with LOCK:
        trovate = [i for i in ISCRIZIONI if i['appId'] == a['appId'] and i['matId'] in mie]
        for i in trovate:
            ISCRIZIONI.remove(i)
    return reply(200, {'esito': 'Cancellazione effettuata'}) if trovate else errore(404, 'Nessuna iscrizione da cancellare')


@route('GET', BASE + r'/calesa-service-v1/prenotazioni/(\w+)/?')
@autenticato
def prenotazioni(req, u):
    c = carriera_di(u, req.match.group(1))
    if not c:
        return errore(403, 'Carriera non accessibile')
    campo, _, valore = req.query.get('filter', '').partition('>')
    dal = dt.datetime.strptime(valore.strip(), '%d/%m/%Y') if campo == 'dataOraTurno' and valore else None
    out = []
    with LOCK:
        for i in ISCRIZIONI:
            if i['matId'] != c['matId']:
                continue
            a = APPELLI[i['appId']]
            t = next(t for t in a['turni'] if t['appLogId'] == i['appLogId'])
            if dal and turno(a, t) <= dal:
                continue
            r = next(r for r in c['libretto'] if r['adsceId'] == i['adsceId'])
            stessi = [x for x in ISCRIZIONI if x['appId'] == a['appId']]
            out.append({'appId': a['appId'], 'adId': a['adId'], 'cdsId': a['cdsId'], 'adStuDes': r['adDes'],
                        'adsceId': i['adsceId'], 'posiz': stessi.index(i) + 1, 'dataIns': i['dataIns'].strftime(FMT),
                        'appLogId': t['appLogId'], 'desTurno': t['aulaDes'], 'dataOraTurno': turno(a, t).strftime(FMT)})
    return reply(200, out)


@route('GET', BASE + r'/anagrafica-service-v2/persone/(\d+)/?')
@autenticato
def persona(req, u):
    if int(req.match.group(1)) != u['persId']:
        return errore(403, 'Persona non accessibile')
    return reply(200, {'persId': u['persId'], 'nome': u['firstName'], 'cognome': u['lastName'], 'codFis': u['codFis'],
                       'comuNascDes': u['comuNascDes'], 'dataNascita': u['dataNascita'], 'dataIns': u['dataIns']})


def png(w, h, pixel):
    righe = b''.join(b'\x00' + b''.join(bytes(pixel(x, y)) for x in range(w)) for y in range(h))
    def blocco(tipo, dati):
        return struct.pack('>I', len(dati)) + tipo + dati + struct.pack('>I', zlib.crc32(tipo + dati))
    return (b'\x89PNG\r\n\x1a\n' + blocco(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + blocco(b'IDAT', zlib.compress(righe)) + blocco(b'IEND', b''))


def colore(n):
    d = hashlib.sha256(str(n).encode()).digest()
    return d[0] // 2 + 64, d[1] // 2 + 64, d[2] // 2 + 64


@route('GET', BASE + r'/anagrafica-service-v2/persone/(\d+)/foto/?')
@autenticato
def foto(req, u):
    if int(req.match.group(1)) != u['persId']:
        return errore(403, 'Persona non accessibile')
    sfondo, volto = colore(u['persId']), (224, 182, 150)
    img = png(60, 80, lambda x, y: volto if (x - 30) ** 2 + (y - 30) ** 2 < 225 or (y > 55 and abs(x - 30) < y - 35) else sfondo)
    return reply(200, img, 'image/png')


@route('GET', BASE + '/badge-service-v1/badges/?')
@autenticato
def badges(req, u):
    if req.query.get('codFis', u['codFis']) != u['codFis']:
        return errore(403, 'Codice fiscale non corrispondente')
    stato = req.query.get('staStuCod')
    return reply(200, [dict(b, codFis=u['codFis']) for b in u['badge']
                       if not stato or b['staStuCod'] == stato])


@route('GET', BASE + r'/badge-service-v1/badges/blobs/(\d+)/front/?')
@autenticato
def badge_fronte(req, u):
    n = int(req.match.group(1))
    if not any(b['badgeBlbId'] == n for b in u['badge']):
        return errore(404, 'Badge inesistente')
    fascia = colore(n)
    img = png(170, 107, lambda x, y: fascia if y < 24 else (224, 182, 150) if 10 < x < 55 and 34 < y < 95 else (245, 245, 245))
    return reply(200, img, 'image/png')
