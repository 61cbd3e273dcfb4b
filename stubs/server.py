#!/usr/bin/env python3
"""Stand-in for the university's web services, which can't be had here.

A small working replacement that the app talks to on this machine only: HTTP on 127.0.0.1:18080
and HTTPS on 127.0.0.1:18443 (certificate for 127.0.0.1 in stubs/certs). Each module in
stubs/services/ registers its routes; replies are computed from the request and from the data in
stubs/data/, and what a POST changes is kept in memory for the life of the server.

    python3 stubs/server.py            # serves until stopped
"""
import importlib, json, os, re, ssl, sys, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, 'data')
HTTP_PORT = int(os.environ.get('STUBS_HTTP_PORT', 18080))
HTTPS_PORT = int(os.environ.get('STUBS_HTTPS_PORT', 18443))
ROUTES = []


def route(method, pattern):
    """Registers a handler for a method and a path that matches the regular expression whole."""
    def add(func):
        ROUTES.append((method, re.compile(pattern + '$'), func))
        return func
    return add


def data(name):
    with open(os.path.join(DATA, name), encoding='utf-8') as f:
        return json.load(f) if name.endswith('.json') else f.read()


class Request:
    def __init__(self, handler, method, match):
        parts = urlsplit(handler.path)
        self.method, self.path, self.match = method, parts.path, match
        self.query = {k: v[0] if len(v) == 1 else v for k, v in parse_qs(parts.query, keep_blank_values=True).items()}
        self.headers = handler.headers
        length = int(handler.headers.get('Content-Length') or 0)
        self.body = handler.rfile.read(length) if length else b''

    def json(self):
        return json.loads(self.body.decode('utf-8') or 'null')

    def form(self):
        return {k: v[0] if len(v) == 1 else v for k, v in parse_qs(self.body.decode('utf-8'), keep_blank_values=True).items()}


def reply(status, body, content_type='application/json; charset=utf-8', headers=None):
    if not isinstance(body, (str, bytes)):
        body = json.dumps(body, ensure_ascii=False)
    return status, body, content_type, headers or {}


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def handle_any(self):
        method = self.headers.get('X-HTTP-Method-Override', self.command).upper()
        path = urlsplit(self.path).path
        for m, pattern, func in ROUTES:
            match = pattern.match(path)
            if match and m in (method, self.command, '*'):
                try:
                    result = func(Request(self, method, match))
                except Exception as e:  # a broken request gets a plain 500, the server goes on
                    result = reply(500, {'message': str(e)})
                return self.send(*result)
        self.send(*reply(404, {'message': 'not found: ' + path}))

    def send(self, status, body, content_type, headers):
        if isinstance(body, str):
            body = body.encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        for k, v in headers.items():
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(body)

    do_GET = do_POST = do_PUT = do_DELETE = handle_any

    def log_message(self, fmt, *args):
        if os.environ.get('STUBS_LOG'):
            sys.stderr.write('stubs: ' + fmt % args + '\n')


def load_services():
    """Imports each stubs/services/*.py once as services.NAME, so a module may import another."""
    if HERE not in sys.path:
        sys.path.insert(0, HERE)
    for name in sorted(os.listdir(os.path.join(HERE, 'services'))):
        if name.endswith('.py'):
            importlib.import_module('services.' + name[:-3])


def serve():
    sys.modules.setdefault('server', sys.modules[__name__])
    load_services()
    http = ThreadingHTTPServer(('127.0.0.1', HTTP_PORT), Handler)
    https = ThreadingHTTPServer(('127.0.0.1', HTTPS_PORT), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(HERE, 'certs', 'server.pem'), os.path.join(HERE, 'certs', 'server.key'))
    https.socket = context.wrap_socket(https.socket, server_side=True)
    threading.Thread(target=https.serve_forever, daemon=True).start()
    print('stubs: http://127.0.0.1:%d https://127.0.0.1:%d' % (HTTP_PORT, HTTPS_PORT), flush=True)
    http.serve_forever()


if __name__ == '__main__':
    serve()
