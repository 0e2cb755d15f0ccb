"""Stand-in for the news app's API server, for local runs: python3 stubs/server.py [port]."""
import base64, datetime, json, mimetypes, os, sys, tempfile, threading, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
PLACEHOLDER = "/images/placeholder.png"
PAGE_SIZE = 10
UPLOADS = tempfile.mkdtemp(prefix="news-stub-")
with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DB = json.load(f)
LOCK = threading.Lock()


def cats(s):
    return {c.strip() for c in str(s or "").split(",") if c.strip()}


def find(items, id_):
    return next((x for x in items if x["id"] == id_), None) if id_ else None


def store(upload):
    """Decode one {"name", "data"} upload into the upload folder; returns its relative URL."""
    ext = os.path.splitext(str(upload.get("name") or ""))[1].lower()
    ext = ext if ext[1:].isalnum() else ""
    data = base64.b64decode(upload.get("data") or "", validate=True)
    name = uuid.uuid4().hex + ext
    with open(os.path.join(UPLOADS, name), "wb") as f:
        f.write(data)
    return "/uploads/" + name


def check_uploads(uploads):
    """Raise ValueError unless every upload decodes, before anything is stored or changed."""
    for u in uploads:
        if not isinstance(u, dict) or not isinstance(u.get("data"), str):
            raise ValueError
        base64.b64decode(u["data"], validate=True)


class Api:
    def __init__(self, body, base):
        self.b, self.base = body, base

    def s(self, key):
        v = self.b.get(key)
        return "" if v is None else str(v).strip()

    def url(self, path):
        return self.base + path if path.startswith("/") else path

    def item(self, n):
        return dict(n, thumbnail=self.url(n["thumbnail"]), gallery=[self.url(g) for g in n["gallery"]])

    def user_out(self, u):
        out = {k: u[k] for k in ("id", "name", "email", "phone", "login_type", "reporter")}
        out["image"] = self.url(u["image"]) if u["image"] else ""
        return out

    def page(self, items, **extra):
        try:
            p = max(int(self.b.get("page") or 1), 1)
        except (TypeError, ValueError):
            p = 1
        chunk = items[(p - 1) * PAGE_SIZE:p * PAGE_SIZE]
        return dict(code="1", message="", news=[self.item(n) for n in chunk], total=len(items), **extra)

    def user(self):
        return find(DB["users"], self.s("user_id"))

    # --- methods ---
    def get_category(self):
        return {"code": "1", "message": "", "categories": DB["categories"]}

    def get_news(self):
        c = self.s("cat_id")
        return self.page([n for n in DB["news"] if c in ("", "0") or c in cats(n["cat_id"])])

    def get_relative_news(self):
        id_, want = self.s("id"), cats(self.s("cat_id"))
        n = find(DB["news"], id_)
        if not want and n:
            want = cats(n["cat_id"])
        return self.page([n for n in DB["news"] if n["id"] != id_ and want & cats(n["cat_id"])])

    def search_news(self):
        q = self.s("title").lower()
        return self.page([n for n in DB["news"] if q and (q in n["title"].lower() or q in n["description"].lower())])

    def user_profile(self):
        u = self.user()
        return {"code": "1", "message": "", "user": self.user_out(u)} if u else UNAUTH

    def users_uploaded_news(self):
        u = self.user()
        return self.page([n for n in DB["news"] if n["user_id"] == u["id"]]) if u else UNAUTH

    def reporter_request(self):
        u = self.user()
        if not u:
            return UNAUTH
        if u["login_type"] != "normal" and not (self.s("email") and self.s("password")):
            return {"code": "0", "message": "Email and password are required"}
        if u["reporter"] or u.get("applied"):
            return {"code": "2", "message": "Already applied"}
        u["applied"] = True
        return {"code": "1", "message": "Your request has been sent"}

    def edit_profile(self):
        u = self.user()
        if not u:
            return UNAUTH
        email = self.s("email")
        if email and any(o["email"].lower() == email.lower() and o is not u for o in DB["users"]):
            return {"code": "0", "message": "Email already in use"}
        image = self.b.get("image")
        if image:
            check_uploads([image])
            u["image"] = store(image)
        for k in ("name", "email", "phone", "password"):
            if self.s(k):
                u[k] = self.s(k)
        return {"code": "1", "message": "Profile updated", "user": self.user_out(u)}

    def edit_uploaded_news(self):
        u = self.user()
        if not u:
            return UNAUTH
        id_ = self.s("id")
        n = find(DB["news"], id_)
        if id_ and not n:
            return {"code": "0", "message": "News not found"}
        if n and n["user_id"] != u["id"]:
            return UNAUTH
        image, gallery = self.b.get("image"), self.b.get("gallery") or []
        check_uploads(([image] if image else []) + (gallery if isinstance(gallery, list) else [None]))
        if not n:
            new_id = str(max([int(x["id"]) for x in DB["news"] if x["id"].isdigit()] + [0]) + 1)
            today = datetime.date.today()
            n = {"id": new_id, "title": "", "description": "", "date": f"{today.day}-{today.month}-{today.year}",
                 "type": "image", "video_url": "", "thumbnail": PLACEHOLDER, "gallery": [], "cat_id": "", "user_id": u["id"]}
            DB["news"].insert(0, n)
        for k in ("title", "description", "cat_id", "date", "video_url"):
            if self.s(k):
                n[k] = self.s(k)
        if self.s("type") in ("image", "video"):
            n["type"] = self.s("type")
        if n["type"] == "image":
            n["video_url"] = ""
        if image:
            n["thumbnail"] = store(image)
        n["gallery"] += [store(g) for g in gallery]
        return {"code": "1", "message": "News updated" if id_ else "News added", "item": self.item(n)}

    def delete_uploaded_news(self):
        u, n = self.user(), find(DB["news"], self.s("id"))
        if not u:
            return UNAUTH
        if not n:
            return {"code": "0", "message": "News not found"}
        if n["user_id"] != u["id"]:
            return UNAUTH
        DB["news"].remove(n)
        return {"code": "1", "message": "News deleted"}


UNAUTH = {"code": "-1", "message": "Unauthorized"}
METHODS = ("get_category", "get_news", "get_relative_news", "search_news", "user_profile", "users_uploaded_news",
           "reporter_request", "edit_profile", "edit_uploaded_news", "delete_uploaded_news")


class Handler(BaseHTTPRequestHandler):
    def send(self, status, body, ctype="application/json"):
        if isinstance(body, dict):
            body = json.dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        path = self.path.split("?")[0]
        name = os.path.basename(path)
        if path == PLACEHOLDER:
            file = os.path.join(HERE, "placeholder.png")
        elif path.startswith("/uploads/") and name and path == "/uploads/" + name:
            file = os.path.join(UPLOADS, name)
        else:
            file = None
        if not file or not os.path.isfile(file):
            return self.send(404, {"code": "0", "message": "Not found"})
        with open(file, "rb") as f:
            self.send(200, f.read(), mimetypes.guess_type(name)[0] or "application/octet-stream")

    def do_POST(self):
        if self.path.split("?")[0] != "/api":
            return self.send(404, {"code": "0", "message": "Not found"})
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8"))
            if not isinstance(body, dict):
                raise ValueError
        except ValueError:
            return self.send(400, {"code": "0", "message": "Body must be a JSON object"})
        api = Api(body, "http://" + (self.headers.get("Host") or f"127.0.0.1:{PORT}"))
        method = api.s("method")
        with LOCK:
            try:
                reply = getattr(api, method)() if method in METHODS else {"code": "0", "message": "Unknown method"}
            except ValueError:  # includes binascii.Error from bad base64
                reply = {"code": "0", "message": "Invalid upload"}
        self.send(200, reply)


if __name__ == "__main__":
    print(f"News API stand-in on http://127.0.0.1:{PORT}/api (uploads in {UPLOADS})")
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
