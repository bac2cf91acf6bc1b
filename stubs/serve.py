"""Stand-in for the app store server and (in signin.py) the sign-in server.

For local runs and tests only. Usage: python3 stubs/serve.py --port 8765
Serves the catalog in catalog.json and generated APKs on 127.0.0.1.
"""
import argparse, copy, hashlib, io, json, os, random, re, threading, zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote, urlsplit

import signin

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "catalog.json")) as fh:
    DATA = json.load(fh)
DEVS = {d["id"]: d for d in DATA["developers"]}
USERS = {u["id"]: u for u in DATA["users"]}
APKS, APPS, LOCK = {}, {}, threading.Lock()


def make_apk(pkg):
    """Deterministic small zip, padded to 40-200 KB, for one package."""
    seed = int(hashlib.sha256(pkg.encode()).hexdigest()[:8], 16)
    pad = random.Random(seed).randbytes(40_000 + seed % 160_000)
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_STORED) as z:
        for name, data in (("PACKAGE.txt", f"Stand-in APK for {pkg}\n".encode()), ("assets/pad.bin", pad)):
            z.writestr(zipfile.ZipInfo(name, (2024, 1, 1, 0, 0, 0)), data)
    return buf.getvalue()


def human(n):
    return f"{n / 1024:.0f} KB" if n < 1024 * 1024 else f"{n / 1048576:.1f} MB"


for raw in DATA["apps"]:
    a = dict(raw)
    dev = DEVS[a.pop("developerId")]
    apk = APKS[a["packageName"]] = make_apk(a["packageName"])
    a.update(developer=dev["displayName"], developerAccount=dev, icon=None, sizeBytes=len(apk),
             sizeHuman=human(len(apk)), downloadUrl=f"apks/{a['packageName']}.apk")
    if "checksumSha256" not in raw:  # an explicit null means "no checksum on file"
        a["checksumSha256"] = hashlib.sha256(apk).hexdigest()
    APPS[a["id"]] = a


def summary(a):
    return {k: v for k, v in a.items() if k not in ("screenshots", "downloadUrl")}


def by_package(pkg):
    return next((a for a in APPS.values() if a["packageName"] == pkg), None)


class Handler(BaseHTTPRequestHandler):
    def send(self, status, body=None, headers=None, ctype="application/json"):
        data = body if isinstance(body, bytes) else json.dumps(body).encode() if body is not None else b""
        self.send_response(status)
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        if data or body is not None:
            self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def user(self):
        auth = self.headers.get("Authorization", "")
        uid = signin.user_for_token(auth[7:].strip()) if auth[:7].lower() == "bearer " else None
        return USERS.get(uid)

    def do_POST(self):
        url = urlsplit(self.path)
        n = int(self.headers.get("Content-Length") or 0)
        form = dict(parse_qsl(self.rfile.read(n).decode()))
        self.send(*(signin.handle("POST", url.path, form) or (404, {"error": "not found"})))

    def do_GET(self):
        url = urlsplit(self.path)
        q = dict(parse_qsl(url.query))
        res = signin.handle("GET", url.path, q) or self.store(unquote(url.path), q)
        if isinstance(res[1], bytes):
            self.send(res[0], res[1], ctype="application/vnd.android.package-archive")
        else:
            self.send(*res)

    def store(self, path, q):
        nf = (404, {"error": "not found"})
        if path == "/api/apps":
            cat, s = q.get("category", "").lower(), q.get("search", "").lower()
            apps = [a for a in APPS.values() if (not cat or a["category"].lower() == cat)
                    and (not s or any(s in a[k].lower() for k in ("name", "developer", "category")))]
            return 200, {"apps": [summary(a) for a in apps]}
        if path == "/api/categories":
            cats = sorted({a["category"] for a in APPS.values()})
            return 200, {"categories": [{"category": c, "count": sum(a["category"] == c for a in APPS.values())}
                                        for c in cats]}
        if m := re.fullmatch(r"/api/apps/package/(.+)", path):
            a = by_package(m[1])
            return (200, a) if a else nf
        if m := re.fullmatch(r"/api/apps/([^/]+)", path):
            a = APPS.get(int(m[1])) if m[1].isdigit() else None
            return (200, a) if a else nf
        if m := re.fullmatch(r"/api/developers/(\d+)/apps", path):
            dev = DEVS.get(int(m[1]))
            if not dev:
                return nf
            return 200, {"developer": dev,
                         "apps": [summary(a) for a in APPS.values() if a["developerAccount"]["id"] == dev["id"]]}
        if path in ("/api/me", "/api/me/downloads"):
            u = self.user()
            if not u:
                return 401, {"error": "unauthorized"}
            if path == "/api/me":
                return 200, {k: u[k] for k in ("id", "displayName", "verified")}
            with LOCK:
                ids = list(u["downloads"])
            return 200, {"apps": [summary(APPS[i]) for i in ids if i in APPS]}
        if m := re.fullmatch(r"/apks/(.+)\.apk", path):
            a = by_package(m[1])
            if not a:
                return nf
            u = self.user()
            if u:
                with LOCK:
                    if a["id"] not in u["downloads"]:
                        u["downloads"].append(a["id"])
            return 200, APKS[a["packageName"]]
        return nf


def main():
    p = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    p.add_argument("--port", type=int, default=8765)
    port = p.parse_args().port
    srv = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print(f"store: http://127.0.0.1:{port}/  issuer: http://127.0.0.1:{port}/realms/paps", flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
