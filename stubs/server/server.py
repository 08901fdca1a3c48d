#!/usr/bin/env python3
"""Stand-in for the game's servers (they are not rebuilt here): one plain HTTPS server that answers
every endpoint the SDK names, reached through the SDK's own host names (stubs/server/hosts), on
ports 443 and 8000. Its answers are computed from the requests, with plain rules.

Every request is kept: GET /_received<path> on the same host lists the requests received there
(headers and JSON body), so a run can see what arrived. POST /_unavailable?count=N makes the host
answer its next N requests with 503 (or with &status=S), as a server that is down or refuses. POST /_settings?app_id=X with a JSON
object sets the settings the server answers for that app, as its publisher would (an empty object
sets none).

  python3 stubs/server/server.py          serve (Maven starts it before the tests and stops it after)
  python3 stubs/server/server.py --wait   wait until it answers
"""
import datetime, json, os, ssl, sys, threading, time, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
CERT_DIR = os.path.join('target', 'stand-in')
PORTS = (443, 8000)
received = {}
unavailable = {}
published = {}   # app id -> the settings its publisher set through POST /_settings
lock = threading.Lock()


def now_ms():
    return int(time.time() * 1000)


class Answer(Exception):
    def __init__(self, status, body=None, headers=None):
        self.status, self.body, self.headers = status, body, headers or {}


def settings(req):
    """SettingsInitializer's request: the game's settings, with those its publisher set through
    POST /_settings. A newer version is announced only to a request that checks for updates and
    carries a lower game_version_code."""
    common = req.body.get('common') if isinstance(req.body, dict) else None
    try:
        uuid.UUID(str((common or {}).get('installation_id')))
    except ValueError:
        raise Answer(400, {'error': 'installation_id is no UUID'})
    answer = {'is_activated': True, 'ads_splash_allowed': True, 'ads_interstitials_allowed': True,
              'ads_rewarded_videos_allowed': True, 'aa_ignore_time_limits': False}
    with lock:
        own = dict(published.get(common.get('app_id'), {}))
    own.pop('new_version_available', None)
    version = {k: own.pop(k) for k in list(own) if k.startswith('new_version_')}
    answer.update(own)
    check = (req.body.get('update') or {}).get('check_for_updates') == 'true'
    answer['new_version_available'] = check and int(version.get('new_version_number') or 0) > int(common.get('game_version_code') or 0)
    if answer['new_version_available']:
        answer.update(version)
    return {'settings': answer}


def sessions(req):
    """InitService's session start: a new session each call."""
    if not isinstance(req.body, dict) or not req.body.get('app'):
        raise Answer(400, {'error': 'app missing'})
    return {'session_id': str(uuid.uuid4()), 'broker_addresses': ['ssl://broker.mysdk.example:8883'],
            'server_timestamp': now_ms(), 'analytics_url': 'https://analytics.mysdk.example/events'}


def analytics(req):
    """The analytics upload: {request_id, events} with the session's x-session-id header."""
    if not req.headers.get('x-session-id') or not isinstance(req.body, dict) \
            or 'request_id' not in req.body or not isinstance(req.body.get('events'), list):
        raise Answer(400, {'error': 'unreadable upload'})
    return {'accepted': len(req.body['events'])}


def load(name):
    with open(os.path.join(HERE, name)) as f:
        return f.read()


PROMO_CODES = json.loads(load('promo_codes.json'))
WORDS = set(load('words.txt').split())
SIGNING_KEYS = {'stand-in-1': b'stand-in signing key'}
confirmed = {}


def signed(payload, kid='stand-in-1'):
    """verification_data: the Base64 of the payload's JSON text, signed with HMAC-SHA256."""
    import base64, hashlib, hmac
    text = base64.b64encode(json.dumps(payload).encode()).decode()
    signature = base64.b64encode(hmac.new(SIGNING_KEYS[kid], text.encode(), hashlib.sha256).digest()).decode()
    return {'kid': kid, 'payload': text, 'signature': signature}


def promo_activate(req):
    """DefaultPromoCodeHandler's check: result_code 0 for a known code with uses left, 1 otherwise."""
    code = (req.body or {}).get('promo_code') if isinstance(req.body, dict) else None
    known = PROMO_CODES.get(code)
    if known is None or confirmed.get(code, 0) >= known['max_uses']:
        return {'result_code': 1, 'message': 'unknown or spent code'}
    payload = {'promo_code': code, 'app_id': req.body.get('app_id'), 'rewards': known['rewards']}
    return {'result_code': 0, 'message': 'ok', 'payload': payload, 'verification_data': signed(payload)}


def promo_confirm(req):
    """PromoCodeConsumer's confirmation of a used code: counts one use."""
    code = ((req.body or {}).get('code') or {}).get('promo_code') if isinstance(req.body, dict) else None
    if code not in PROMO_CODES:
        raise Answer(404, {'error': 'unknown code'})
    with lock:
        confirmed[code] = confirmed.get(code, 0) + 1
    return {'promo_code': code, 'confirmed': True}


def check_word(req):
    """WordValidatorImpl's check: valid when the word is in words.txt; a request without a word is 401."""
    word = req.body.get('word') if isinstance(req.body, dict) else None
    if word is None:
        raise Answer(401, {'error': 'no word'})
    return {'word': word, 'valid': word.lower() in WORDS}


CHINA = datetime.timezone(datetime.timedelta(hours=8))
PROMPTS = json.loads(load('aa_prompts.json'))
identities = {}      # anti-addiction player id -> birthday (yyyymmdd)
aa_sessions = {}     # anti-addiction session id -> player id


def rin_problem(rin):
    """None for a resident identity number whose format, birth date and check digit are right, else the error."""
    if not isinstance(rin, str) or len(rin) != 18 or not rin[:17].isdigit() or rin[17] not in '0123456789Xx':
        return 20, 'RIN_MALFORMED'
    total = sum(int(d) * (2 ** (17 - i) % 11) for i, d in enumerate(rin[:17]))
    check = (12 - total % 11) % 11
    if rin[17].upper() != ('X' if check == 10 else str(check)):
        return 21, 'RIN_CHECKSUM'
    try:
        datetime.date(int(rin[6:10]), int(rin[10:12]), int(rin[12:14]))
    except ValueError:
        return 22, 'ID_INVALID'
    return None


def age_of(birthday):
    today = datetime.datetime.now(CHINA).date()
    born = datetime.date(int(birthday[:4]), int(birthday[4:6]), int(birthday[6:8]))
    return today.year - born.year - ((today.month, today.day) < (born.month, born.day))


def aa_error(status, num, code, msg):
    return Answer(status, {'error_num': num, 'error_code': code, 'error_msg': msg})


def aa_player(req):
    player = aa_sessions.get(req.headers.get('x-session-id'))
    if player is None:
        raise aa_error(401, 52, 'SESSION', 'unknown session')
    return player


def aa_identity(player):
    birthday = identities.get(player)
    age = age_of(birthday) if birthday else None
    restrictions = None
    if age is not None and age < 18:
        restrictions = {'balance': 20000 if age < 16 else 40000, 'playtime': 3600}
    return {'talrator_player_id': player, 'age': age, 'restrictions': restrictions}


def aa_settings(req):
    return {'settings': {'refresh_rate': 60}, 'modified_ts': 1765000000,
            'prompts': {group: [json.dumps(p) for p in PROMPTS[group]] for group in ('guest', 'default', 'age_specific')}}


def aa_auth(req):
    player = (req.body or {}).get('talrator_player_id') if isinstance(req.body, dict) else None
    if not player:
        raise aa_error(400, 11, 'AUTH_PARAMS', 'talrator_player_id missing')
    session = str(uuid.uuid4())
    aa_sessions[session] = player
    answer = aa_identity(player)
    answer['talrator_session_id'] = session
    raise Answer(200, answer, {'X-Server-Time': '%d;0' % now_ms()})


def aa_identify(req):
    player = aa_player(req)
    body = req.body if isinstance(req.body, dict) else {}
    problem = rin_problem(body.get('rin'))
    if problem:
        raise aa_error(400, problem[0], problem[1], 'identity number refused')
    name = (body.get('name') or '').strip()
    if not name or any(c.isdigit() for c in name):
        raise aa_error(400, 23, 'NAME_INVALID', 'a name has no digits')
    identities[player] = body['rin'][6:14]
    return aa_identity(player)


def aa_refresh(req):
    """Minors may play only from 20:00 to 20:59 China time on Fridays, Saturdays and Sundays."""
    age = aa_identity(aa_player(req))['age']
    now = datetime.datetime.now(CHINA)
    if age is not None and age < 18 and not (now.hour == 20 and now.weekday() >= 4):
        raise aa_error(403, 45, 'DISALLOWED_TIME', 'play time is over')
    return {}


def aa_event(req):
    aa_player(req)
    return {}


def verify_identity(req):
    """MyRidVerifier's check: valid when the number's check digit is right and a name is given."""
    body = req.body if isinstance(req.body, dict) else {}
    if 'rin' not in body:
        raise Answer(400, {'error': 'rin missing'})
    return {'valid': rin_problem(body['rin']) is None and bool((body.get('name') or '').strip())}


def crash_report(req):
    """CrashReportActivity's post: a crash report's JSON."""
    if not isinstance(req.body, dict) or 'stack_trace' not in req.body:
        raise Answer(400, {'error': 'unreadable crash report'})
    return {'received': True}


ROUTES = {
    ('crash.mysdk.example', '/v1/crash-reports'): crash_report,
    ('service.example', '/api/v1/usr/settings'): aa_settings,
    ('service.example', '/api/v1/usr/auth'): aa_auth,
    ('service.example', '/api/v1/usr/identify'): aa_identify,
    ('service.example', '/api/v1/usr/refresh'): aa_refresh,
    ('service.example', '/api/v1/usr/event'): aa_event,
    ('verification.sdk-host.example', '/v1/verify'): verify_identity,
    ('promo-proxy.example', '/api/v1/promocode/activate'): promo_activate,
    ('api.mysdk.example', '/event/promocode'): promo_confirm,
    ('api-test.mysdk.example', '/event/promocode'): promo_confirm,
    ('wordcheck.example', '/v1/checkword'): check_word,
    ('wordcheck-test.example', '/v1/checkword'): check_word,
    ('api.mysdk.example', '/event/settings'): settings,
    ('api-test.mysdk.example', '/event/settings'): settings,
    ('init.service.example', '/api/v2/sessions/'): sessions,
    ('analytics.mysdk.example', '/events'): analytics,
}


class Request:
    def __init__(self, host, path, headers, body):
        self.host, self.path, self.headers, self.body = host, path, headers, body


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        pass

    def answer(self, status, body, headers=None):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(data)

    def handle_any(self):
        host = (self.headers.get('Host') or '').split(':')[0]
        path = self.path.split('?')[0]
        raw = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        if self.command == 'GET' and path.startswith('/_received'):
            with lock:
                return self.answer(200, received.get((host, path[len('/_received'):]), []))
        query = parse_qs(self.path.partition('?')[2])
        if path == '/_unavailable':
            with lock:
                unavailable[host] = (int(query.get('count', ['1'])[0]), int(query.get('status', ['503'])[0]))
            return self.answer(200, {'unavailable': unavailable[host]})
        if path == '/_settings':
            app_id = query.get('app_id', [''])[0]
            settings_set = json.loads(raw or b'{}')
            if not app_id or not isinstance(settings_set, dict):
                return self.answer(400, {'error': 'app_id and a JSON object wanted'})
            with lock:
                published[app_id] = settings_set
            return self.answer(200, {'app_id': app_id, 'settings': settings_set})
        try:
            body = json.loads(raw) if raw else None
        except ValueError:
            body = raw.decode('utf-8', 'replace')
        headers = {k.lower(): v for k, v in self.headers.items()}
        with lock:
            received.setdefault((host, path), []).append({'headers': headers, 'body': body})
            count, status = unavailable.get(host, (0, 503))
            if count > 0:
                unavailable[host] = (count - 1, status)
        if count > 0:
            return self.answer(status, {'error': 'unavailable'})
        route = ROUTES.get((host, path))
        if route is None:
            return self.answer(404, {'error': 'no such endpoint'})
        try:
            self.answer(200, route(Request(host, path, headers, body)))
        except Answer as a:
            self.answer(a.status, a.body, a.headers)

    do_GET = do_POST = handle_any


def serve():
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(CERT_DIR, 'cert.pem'), os.path.join(CERT_DIR, 'key.pem'))
    servers = []
    for port in PORTS:
        server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
        server.socket = context.wrap_socket(server.socket, server_side=True)
        servers.append(server)
        threading.Thread(target=server.serve_forever, daemon=True).start()
    while True:
        time.sleep(3600)


def wait():
    import socket
    for _ in range(100):
        try:
            socket.create_connection(('127.0.0.1', PORTS[0]), timeout=1).close()
            return
        except OSError:
            time.sleep(0.1)
    sys.exit('stand-in server did not start')


if __name__ == '__main__':
    wait() if '--wait' in sys.argv else serve()
