#!/usr/bin/env python3
"""Stand-in server for the outside hosts models-api calls, for use on this machine only.

It is a plain stand-in, not the real services: it takes the place of Kie AI (jobs API,
predictions API, file-url upload), Coze (chat, chat stream, retrieve, message list, workflow run
and stream, file upload, JWT OAuth token), Tencent Cloud ASR (CreateRecTask, DescribeTaskStatus,
SentenceRecognition) and the push gateway (Lark bot, WeChat bot, personal WeChat). It answers in
each host's wire format with results computed from the request: ids it issues and remembers, task
state that moves on with time, text and URLs derived from the input. Like Kie AI, it POSTs a
finished task to the task's callBackUrl. Python 3 standard library only.

    python3 stubs/stand_in.py [--port 18090]

Environment: STAND_IN_TASK_SECONDS (time until a task is done, default 2),
STAND_IN_COZE_PAT (the Coze personal access token it accepts, default pat_local_stand_in).
"""
import argparse
import base64
import json
import os
import struct
import threading
import time
import urllib.request
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

TASK_SECONDS = float(os.environ.get("STAND_IN_TASK_SECONDS", "2"))
COZE_PAT = os.environ.get("STAND_IN_COZE_PAT", "pat_local_stand_in")

lock = threading.Lock()
kie_tasks, predictions, chats, coze_tokens, asr_tasks = {}, {}, {}, {}, {}
counter = [7400000000000000000]


def next_id():
    with lock:
        counter[0] += 1
        return str(counter[0])


def now_ms():
    return int(time.time() * 1000)


def phase(created_ms):
    """Where a task made at created_ms stands now: 0 waiting, 1 running, 2 done."""
    elapsed = (now_ms() - created_ms) / 1000.0
    return 0 if elapsed < TASK_SECONDS * 0.3 else 1 if elapsed < TASK_SECONDS else 2


def post_json(url, body):
    try:
        req = urllib.request.Request(url, json.dumps(body).encode(), {"Content-Type": "application/json"})
        urllib.request.urlopen(req, timeout=30).read()
    except Exception as e:  # the caller's problem, as with the real host
        print(f"callback to {url} failed: {e}", flush=True)


def after_task(callback_url, build):
    if callback_url:
        threading.Timer(TASK_SECONDS + 0.05, lambda: post_json(callback_url, build())).start()


# ---------- Kie AI ----------
def kie_missing(model, inp):
    if "watermark" in model:
        need = ["video_url"]
    elif "image-to-video" in model or "edit" in model:
        need = ["image_urls"]
    else:
        need = ["prompt"]
    return [k for k in need if not (any(inp.get(k)) if isinstance(inp.get(k), list) else inp.get(k))]


def kie_record(task, base):
    state = ["waiting", "generating", "fail" if task["failMsg"] else "success"][phase(task["createTime"])]
    done = state in ("success", "fail")
    ext = "mp4" if ("video" in task["model"] or "sora" in task["model"]) else task["input"].get("output_format") or "png"
    urls = [f"{base}/files/{task['taskId']}/result-1.{ext}"]
    return {
        "taskId": task["taskId"], "model": task["model"], "state": state,
        "param": json.dumps(task["request"], ensure_ascii=False),
        "resultJson": json.dumps({"resultUrls": urls}) if state == "success" else "",
        "failCode": "422" if state == "fail" else "", "failMsg": task["failMsg"] if state == "fail" else "",
        "costTime": int(TASK_SECONDS * 1000) if done else None,
        "completeTime": task["createTime"] + int(TASK_SECONDS * 1000) if done else None,
        "createTime": task["createTime"], "updateTime": now_ms(),
    }


def kie_create(h, body):
    model, inp = body.get("model") or "", body.get("input") or {}
    if not model:
        return h.send(200, {"code": 422, "msg": "model is required", "data": None})
    missing = kie_missing(model, inp)
    task = {"taskId": uuid.uuid4().hex, "model": model, "input": inp, "request": body,
            "createTime": now_ms(), "failMsg": f"input.{missing[0]} is required" if missing else ""}
    kie_tasks[task["taskId"]] = task
    base = h.base()

    def callback():
        data = kie_record(task, base)
        return {"code": 501 if task["failMsg"] else 200, "msg": task["failMsg"] or "Task completed", "data": data}
    after_task(body.get("callBackUrl"), callback)
    h.send(200, {"code": 200, "msg": "success", "data": {"taskId": task["taskId"]}})


def kie_record_info(h, query):
    task = kie_tasks.get(query.get("taskId", [""])[0])
    if not task:
        return h.send(200, {"code": 422, "msg": "recordInfo is null", "data": None})
    h.send(200, {"code": 200, "msg": "success", "data": kie_record(task, h.base())})


def prediction_view(p):
    state = ["queuing", "generating", "fail" if p["error"] else "success"][phase(p["created"])]
    fmt = p["input"].get("output_format") or "png"
    return {"id": p["id"], "model": p["model"], "status": state, "input": p["input"],
            "output": [f"{p['base']}/files/{p['id']}/output-1.{fmt}"] if state == "success" else None,
            "error": p["error"] if state == "fail" else None}


def prediction_create(h, body):
    inp = body.get("input") or {}
    p = {"id": "pred_" + uuid.uuid4().hex, "model": body.get("model"), "input": inp, "created": now_ms(),
         "base": h.base(), "error": "" if inp.get("prompt") else "input.prompt is required"}
    predictions[p["id"]] = p
    after_task(body.get("callBackUrl"), lambda: prediction_view(p))
    view = prediction_view(p)
    h.send(201, {k: view[k] for k in ("id", "model", "status", "input")})


def file_url_upload(h, body):
    file_url = body.get("fileUrl")
    if not file_url:
        return h.send(200, {"success": False, "code": 400, "msg": "fileUrl is required", "data": None})
    name = body.get("fileName") or file_url.rstrip("/").rsplit("/", 1)[-1]
    path = "/".join(p for p in (body.get("uploadPath"), name) if p)
    h.send(200, {"success": True, "code": 200, "msg": "File uploaded successfully", "data": {
        "fileId": uuid.uuid4().hex, "filePath": path, "downloadUrl": f"{h.base()}/files/{path}",
        "fileName": name, "originalName": file_url.rsplit("/", 1)[-1], "uploadedAt": now_ms()}})


# ---------- Coze ----------
def coze_authorized(h):
    token = h.headers.get("Authorization", "").removeprefix("Bearer ").strip()
    expiry = coze_tokens.get(token)
    return token == COZE_PAT or (expiry is not None and expiry > time.time())


def b64json(part):
    return json.loads(base64.urlsafe_b64decode(part + "=" * (-len(part) % 4)))


def coze_token(h, body):
    try:
        header, payload, sig = h.headers.get("Authorization", "").removeprefix("Bearer ").split(".")
        header, payload = b64json(header), b64json(payload)
        assert header.get("alg") == "RS256" and header.get("kid") and payload.get("iss") and sig
        assert payload.get("exp", 0) > time.time()
    except Exception:
        return h.send(401, {"error": "invalid_grant", "error_code": "invalid_grant",
                            "error_message": "the JWT is malformed, expired or not signed with RS256"})
    ttl = int(body.get("duration_seconds") or 900)
    token = "czs_" + uuid.uuid4().hex
    coze_tokens[token] = time.time() + ttl
    h.send(200, {"access_token": token, "expires_in": int(time.time()) + ttl, "token_type": "Bearer"})


def coze_message(chat, role, kind, content):
    return {"id": next_id(), "conversation_id": chat["conversation_id"], "bot_id": chat["bot_id"],
            "chat_id": chat["id"], "role": role, "type": kind, "content": content,
            "content_type": "text", "created_at": chat["created_at"], "updated_at": int(time.time())}


def chat_view(chat, done=None):
    done = phase(chat["created_ms"]) == 2 if done is None else done
    view = {k: chat[k] for k in ("id", "conversation_id", "bot_id", "created_at")}
    view["status"] = "completed" if done else "in_progress"
    if done:
        view["completed_at"] = chat["created_at"] + int(TASK_SECONDS)
        view["usage"] = {"token_count": len(chat["question"]) + len(chat["answer"]),
                         "input_count": len(chat["question"]), "output_count": len(chat["answer"])}
    return view


def coze_chat(h, body, query):
    if not body.get("bot_id"):
        return h.send(200, {"code": 4000, "msg": "invalid parameter: bot_id is required"})
    users = [m for m in body.get("additional_messages") or [] if m.get("role") == "user"]
    question = users[-1].get("content", "") if users else ""
    chat = {"id": next_id(), "conversation_id": query.get("conversation_id", [None])[0] or next_id(),
            "bot_id": body["bot_id"], "created_at": int(time.time()), "created_ms": now_ms(), "question": question,
            "answer": f"你好，我是智能体 {body['bot_id']}。你说的是：「{question}」，共 {len(question)} 个字。"}
    chat["messages"] = [coze_message(chat, "user", "question", question),
                        coze_message(chat, "assistant", "answer", chat["answer"])]
    chats[chat["id"]] = chat
    if not body.get("stream"):
        return h.send(200, {"code": 0, "msg": "", "data": chat_view(chat, False)})
    chat["created_ms"] -= int(TASK_SECONDS * 1000)  # a streamed chat is over when its stream ends
    answer, events = chat["messages"][1], []
    events.append(("conversation.chat.created", chat_view(chat, False)))
    events.append(("conversation.chat.in_progress", chat_view(chat, False)))
    for i in range(0, len(chat["answer"]), 8):
        events.append(("conversation.message.delta", dict(answer, content=chat["answer"][i:i + 8])))
    events.append(("conversation.message.completed", answer))
    events.append(("conversation.chat.completed", chat_view(chat, True)))
    events.append(("done", "[DONE]"))
    h.send_sse("".join(f"event:{e}\ndata:{json.dumps(d, ensure_ascii=False)}\n\n" for e, d in events))


def coze_find_chat(h, query):
    chat = chats.get(query.get("chat_id", [""])[0])
    if not chat or chat["conversation_id"] != query.get("conversation_id", [""])[0]:
        h.send(200, {"code": 4200, "msg": "chat not found in this conversation"})
        return None
    return chat


def workflow_result(body):
    params = body.get("parameters") or {}
    summary = "，".join(f"{k}={v}" for k, v in sorted(params.items()) if v is not None)
    return {"workflow_id": body.get("workflow_id"), "execute_id": next_id(),
            "output": f"工作流 {body.get('workflow_id')} 已处理 {len(params)} 个参数：{summary}", "parameters": params}


def coze_workflow(h, body, stream):
    if not body.get("workflow_id"):
        return h.send(200, {"code": 4000, "msg": "invalid parameter: workflow_id is required"})
    result = workflow_result(body)
    debug_url = f"{h.base()}/work_flow?execute_id={result['execute_id']}"
    if not stream:
        return h.send(200, {"code": 0, "msg": "Success", "data": json.dumps(result, ensure_ascii=False),
                            "debug_url": debug_url, "execute_id": result["execute_id"]})
    message = {"content": json.dumps(result, ensure_ascii=False), "node_title": "End", "node_seq_id": "0",
               "node_is_finish": True}
    h.send_sse(f"id: 0\nevent: Message\ndata: {json.dumps(message, ensure_ascii=False)}\n\n"
               f"id: 1\nevent: Done\ndata: {json.dumps({'debug_url': debug_url})}\n\n")


def coze_upload(h):
    boundary = h.headers.get("Content-Type", "").partition("boundary=")[2].strip('"')
    for part in h.body.split(b"--" + boundary.encode())[1:-1] if boundary else []:
        head, _, data = part.partition(b"\r\n\r\n")
        disposition = head.decode(errors="replace")
        if 'name="file"' in disposition:
            name = disposition.partition('filename="')[2].partition('"')[0]
            return h.send(200, {"code": 0, "msg": "", "data": {
                "id": next_id(), "bytes": len(data) - 2, "created_at": int(time.time()), "file_name": name}})
    h.send(200, {"code": 4000, "msg": "invalid parameter: file is required"})


# ---------- Tencent Cloud ASR ----------
def wav_seconds(data):
    """Duration of a base64 WAV clip, read from its RIFF header; None when it isn't one."""
    try:
        raw = base64.b64decode(data)
        if raw[:4] != b"RIFF" or raw[8:12] != b"WAVE":
            return None
        pos, byte_rate = 12, None
        while pos + 8 <= len(raw):
            cid, size = raw[pos:pos + 4], struct.unpack("<I", raw[pos + 4:pos + 8])[0]
            if cid == b"fmt ":
                byte_rate = struct.unpack("<I", raw[pos + 16:pos + 20])[0]
            elif cid == b"data" and byte_rate:
                return round(min(size, len(raw) - pos - 8) / byte_rate, 3)
            pos += 8 + size + (size & 1)
    except Exception:
        pass
    return None


def asr_audio(p):
    if p.get("SourceType") == 1:
        if not p.get("Data"):
            return None, None
        return "base64 音频", wav_seconds(p["Data"])
    if not p.get("Url"):
        return None, None
    return p["Url"].rsplit("/", 1)[-1], None


AUDIO_MAGIC = ((b"RIFF", "wav"), (b"ID3", "mp3"), (b"\xff\xfb", "mp3"), (b"\xff\xf3", "mp3"), (b"#!AMR", "amr"),
               (b"#!SILK", "silk"), (b"\x02#!SILK", "silk"))


def audio_format(p):
    """The format the audio really is: read from a base64 clip's first bytes or the URL path's
    ending; None when it can't be told (pcm, speex and unknown endings)."""
    if p.get("SourceType") == 1:
        try:
            raw = base64.b64decode(p.get("Data") or "")
        except Exception:
            return None
        return "m4a" if raw[4:8] == b"ftyp" else next((f for m, f in AUDIO_MAGIC if raw.startswith(m)), None)
    ending = urlparse(p.get("Url") or "").path.rsplit(".", 1)[-1].lower()
    return ending if ending in ("wav", "mp3", "silk", "amr", "m4a") else None


def asr_text(name, seconds):
    return f"[0:0.000,0:{seconds or 0:.3f}]  识别结果：{name}。"


def tencent(h, body):
    action, request_id = h.headers.get("X-TC-Action", ""), str(uuid.uuid4())

    def error(code, message):
        h.send(200, {"Response": {"Error": {"Code": code, "Message": message}, "RequestId": request_id}})
    if not h.headers.get("Authorization", "").startswith("TC3-HMAC-SHA256 Credential="):
        return error("AuthFailure.SignatureFailure", "The provided credentials could not be validated.")
    if action == "CreateRecTask":
        name, seconds = asr_audio(body)
        if not body.get("EngineModelType") or name is None:
            return error("InvalidParameter", "EngineModelType and Url or Data are required")
        task_id = len(asr_tasks) + 10000001
        asr_tasks[task_id] = {"name": name, "seconds": seconds, "created": now_ms()}
        return h.send(200, {"Response": {"Data": {"TaskId": task_id}, "RequestId": request_id}})
    if action == "DescribeTaskStatus":
        task = asr_tasks.get(body.get("TaskId"))
        if not task:
            return error("FailedOperation.NoSuchTask", f"task {body.get('TaskId')} does not exist")
        status = phase(task["created"])
        data = {"TaskId": body["TaskId"], "Status": status, "StatusStr": ["waiting", "doing", "success"][status],
                "Result": "", "ErrorMsg": "", "AudioDuration": task["seconds"], "ResultDetail": []}
        if status == 2:
            text = asr_text(task["name"], task["seconds"])
            data["Result"] = text
            data["ResultDetail"] = [{"FinalSentence": text.split("  ", 1)[1], "StartMs": 0,
                                     "EndMs": int((task["seconds"] or 0) * 1000)}]
        return h.send(200, {"Response": {"Data": data, "RequestId": request_id}})
    if action == "SentenceRecognition":
        name, seconds = asr_audio(body)
        if not body.get("EngSerViceType") or name is None:
            return error("InvalidParameter", "EngSerViceType and Url or Data are required")
        real = audio_format(body)
        if real and real != body.get("VoiceFormat"):
            return error("FailedOperation.ErrorDecodeAudio", f"audio is {real}, not VoiceFormat {body.get('VoiceFormat')}")
        return h.send(200, {"Response": {"Result": asr_text(name, seconds).split("  ", 1)[1],
                                         "AudioDuration": int((seconds or 0) * 1000), "WordSize": 0,
                                         "WordList": [], "RequestId": request_id}})
    error("InvalidAction", f"action {action} is not supported")


# ---------- HTTP ----------
PUSH_PATHS = ("/larkbot/push/text-at-all", "/wxbot/push/markdown", "/wxbot/saas/send-text",
              "/wxbot/saas/advanced/send-mini-app")


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def base(self):
        return f"http://{self.headers.get('Host', self.server.server_address[0])}"

    def send(self, status, obj):
        data = json.dumps(obj, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.send_header("x-tt-logid", uuid.uuid4().hex)
        self.end_headers()
        self.wfile.write(data)

    def send_sse(self, text):
        data = text.encode()
        self.send_response(200)
        self.send_header("Content-Type", "text/event-stream; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def handle_any(self):
        url = urlparse(self.path)
        path, query = url.path, parse_qs(url.query)
        self.body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        is_json = "json" in self.headers.get("Content-Type", "")
        body = json.loads(self.body or b"{}") if is_json else {}
        if path == "/health":
            return self.send(200, {"status": "UP"})
        if path.startswith(("/api/v1/jobs", "/predictions")) and not self.headers.get("Authorization"):
            return self.send(401, {"code": 401, "msg": "You do not have access permissions"})
        if path.startswith(("/v1/", "/v3/")) and not coze_authorized(self):
            return self.send(401, {"code": 4100, "msg": "authentication is invalid"})
        routes = {
            ("POST", "/api/v1/jobs/createTask"): lambda: kie_create(self, body),
            ("GET", "/api/v1/jobs/recordInfo"): lambda: kie_record_info(self, query),
            ("POST", "/predictions"): lambda: prediction_create(self, body),
            ("POST", "/api/file-url-upload"): lambda: file_url_upload(self, body),
            ("POST", "/api/permission/oauth2/token"): lambda: coze_token(self, body),
            ("POST", "/v3/chat"): lambda: coze_chat(self, body, query),
            ("POST", "/v1/workflow/run"): lambda: coze_workflow(self, body, False),
            ("POST", "/v1/workflow/stream_run"): lambda: coze_workflow(self, body, True),
            ("POST", "/v1/files/upload"): lambda: coze_upload(self),
            ("POST", "/"): lambda: tencent(self, body),
        }
        if (self.command, path) in routes:
            return routes[(self.command, path)]()
        if self.command == "GET" and path.startswith("/predictions/"):
            p = predictions.get(path.rsplit("/", 1)[-1])
            return self.send(200, prediction_view(p)) if p else self.send(404, {"detail": "Prediction not found"})
        if self.command == "GET" and path in ("/v3/chat/retrieve", "/v3/chat/message/list"):
            chat = coze_find_chat(self, query)
            if chat:
                done = phase(chat["created_ms"]) == 2
                data = chat_view(chat) if path.endswith("retrieve") else chat["messages"][:2 if done else 1]
                self.send(200, {"code": 0, "msg": "", "data": data})
            return None
        if self.command == "POST" and path in PUSH_PATHS:
            return self.send(200, {"code": 0, "msg": "ok", "data": {
                "messageId": uuid.uuid4().hex, "path": path, "received": body}})
        self.send(404, {"code": 404, "msg": f"no route for {self.command} {path}"})

    do_GET = do_POST = handle_any

    def log_message(self, fmt, *args):
        print(f"{self.address_string()} {fmt % args}", flush=True)


if __name__ == "__main__":
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=int(os.environ.get("STAND_IN_PORT", "18090")))
    port = parser.parse_args().port
    print(f"stand-in listening on 127.0.0.1:{port}", flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
