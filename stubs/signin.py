"""Sign-in stand-in, not a real identity provider.

It signs in one demo user without a login form: the auth endpoint at once redirects
back with a code, and the token endpoint swaps that code (with a PKCE check) for tokens.
Issuer: http://127.0.0.1:PORT/realms/paps
"""
import base64, hashlib, secrets, threading
from urllib.parse import quote

PREFIX = "/realms/paps/protocol/openid-connect/"
DEMO_USER_ID = 100
_codes, _tokens, _lock = {}, {}, threading.Lock()


def _err(status, error, desc):
    return status, {"error": error, "error_description": desc}, {}


def user_for_token(token):
    """The user id a bearer token was issued to, or None."""
    with _lock:
        return _tokens.get(token)


def auth(q):
    redirect, state, challenge = q.get("redirect_uri"), q.get("state"), q.get("code_challenge")
    if not (redirect and state and challenge):
        return _err(400, "invalid_request", "redirect_uri, state and code_challenge are required")
    if q.get("response_type") != "code":
        return _err(400, "invalid_request", "response_type must be code")
    if q.get("code_challenge_method") != "S256":
        return _err(400, "invalid_request", "code_challenge_method must be S256")
    code = secrets.token_urlsafe(24)
    with _lock:
        _codes[code] = (q.get("client_id"), redirect, challenge)
    sep = "&" if "?" in redirect else "?"
    return 302, None, {"Location": f"{redirect}{sep}code={code}&state={quote(state, safe='')}"}


def token(f):
    if f.get("grant_type") != "authorization_code":
        return _err(400, "unsupported_grant_type", "Only authorization_code is supported")
    with _lock:
        entry = _codes.pop(f.get("code", ""), None)  # one use only, even if checks below fail
    if not entry:
        return _err(400, "invalid_grant", "Code is invalid or already used")
    client_id, redirect, challenge = entry
    if f.get("redirect_uri") != redirect:
        return _err(400, "invalid_grant", "redirect_uri does not match")
    if f.get("client_id") != client_id:
        return _err(400, "invalid_grant", "client_id does not match")
    digest = hashlib.sha256(f.get("code_verifier", "").encode()).digest()
    if base64.urlsafe_b64encode(digest).rstrip(b"=").decode() != challenge:
        return _err(400, "invalid_grant", "PKCE verification failed")
    access = secrets.token_urlsafe(32)
    with _lock:
        _tokens[access] = DEMO_USER_ID
    return 200, {"access_token": access, "token_type": "Bearer", "expires_in": 3600,
                 "refresh_token": secrets.token_urlsafe(32), "id_token": secrets.token_urlsafe(32),
                 "scope": "openid profile email offline_access"}, {}


def handle(method, path, params):
    """(status, json_body_or_None, headers) for a sign-in path, or None if not ours."""
    if method == "GET" and path == PREFIX + "auth":
        return auth(params)
    if method == "POST" and path == PREFIX + "token":
        return token(params)
    return None
