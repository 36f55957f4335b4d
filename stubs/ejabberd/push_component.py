#!/usr/bin/env python3
# Stand-in for the app's chat push service (push.messaging.example), which ejabberd does not have:
# an external component (XEP-0114). Its ad-hoc command "register-push-fcm" (XEP-0050) stores the
# device's FCM token per user and device and answers with a node and secret it makes and its own
# jid; the app hands these to its server's XEP-0357 <enable/>. The server's publishes to a node are
# accepted only with that node's secret, and recorded (FCM itself is the device maker's service,
# not reached here) in STATE/notifications.jsonl; others are refused, as the server then expects.
# Usage: push_component.py STATE_DIR COMPONENT_JID PORT SECRET     (registrations: STATE/registrations.json)
import hashlib, json, os, secrets, socket, sys
import xml.etree.ElementTree as ET
from xml.sax.saxutils import escape, quoteattr

state, me, port, password = sys.argv[1], sys.argv[2], int(sys.argv[3]), sys.argv[4]
COMMANDS, DATA, PUBSUB = "http://jabber.org/protocol/commands", "jabber:x:data", "http://jabber.org/protocol/pubsub"
STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas"
registrations_file = os.path.join(state, "registrations.json")


def load():
    try:
        with open(registrations_file) as f:
            return json.load(f)
    except FileNotFoundError:
        return {}


def save(registrations):
    with open(registrations_file + ".new", "w") as f:
        json.dump(registrations, f, indent=1)
    os.replace(registrations_file + ".new", registrations_file)


def fields(form):
    return {f.get("var"): f.findtext("{%s}value" % DATA, "") for f in (form.findall("{%s}field" % DATA) if form is not None else [])}


def reply(iq, payload="", error=None):
    head = "<iq type=%s id=%s from=%s to=%s>" % (quoteattr("error" if error else "result"), quoteattr(iq.get("id", "")),
                                                  quoteattr(iq.get("to", me)), quoteattr(iq.get("from", "")))
    if error:
        payload = "<error type=%s><%s xmlns='%s'/></error>" % (quoteattr(error[0]), error[1], STANZAS)
    return head + payload + "</iq>"


def register(iq, command):
    values = fields(command.find("{%s}x" % DATA))
    token, device = values.get("token", "").strip(), values.get("device-id", "").strip()
    if not token or not device:
        return reply(iq, error=("modify", "bad-request"))
    user = iq.get("from", "").split("/")[0]
    node, secret = secrets.token_hex(8), secrets.token_urlsafe(24)
    registrations = load()
    registrations.setdefault(user, {})[device] = {"token": token, "node": node, "secret": secret}
    save(registrations)
    result = "".join("<field var=%s><value>%s</value></field>" % (quoteattr(k), escape(v))
                     for k, v in (("node", node), ("secret", secret), ("jid", me)))
    return reply(iq, "<command xmlns='%s' node='register-push-fcm' sessionid=%s status='completed'>"
                     "<x xmlns='%s' type='result'>%s</x></command>" % (COMMANDS, quoteattr(node), DATA, result))


def publish(iq, pubsub):
    item = pubsub.find("{%s}publish" % PUBSUB)
    options = pubsub.find("{%s}publish-options/{%s}x" % (PUBSUB, DATA))
    node, secret = item.get("node") if item is not None else None, fields(options).get("secret")
    for user, devices in load().items():
        for device, registration in devices.items():
            if registration["node"] == node and secret and secrets.compare_digest(registration["secret"], secret):
                summary = fields(item.find(".//{urn:xmpp:push:0}notification/{%s}x" % DATA))
                with open(os.path.join(state, "notifications.jsonl"), "a") as f:
                    f.write(json.dumps({"user": user, "device-id": device, "token": registration["token"],
                                        "summary": summary}) + "\n")
                return reply(iq)
    return reply(iq, error=("auth", "forbidden"))


def handle(stanza):
    if stanza.tag.split("}")[-1] != "iq" or stanza.get("type") not in ("get", "set"):
        return None
    command, pubsub = stanza.find("{%s}command" % COMMANDS), stanza.find("{%s}pubsub" % PUBSUB)
    if stanza.get("type") == "set" and command is not None and command.get("node") == "register-push-fcm":
        return register(stanza, command)
    if stanza.get("type") == "set" and pubsub is not None and pubsub.find("{%s}publish" % PUBSUB) is not None:
        return publish(stanza, pubsub)
    return reply(stanza, error=("cancel", "service-unavailable"))


connection = socket.create_connection(("127.0.0.1", port))
connection.sendall(("<?xml version='1.0'?><stream:stream xmlns='jabber:component:accept' "
                    "xmlns:stream='http://etherx.jabber.org/streams' to=%s>" % quoteattr(me)).encode())
parser, depth, root = ET.XMLPullParser(events=("start", "end")), 0, None
while True:
    data = connection.recv(65536)
    if not data:
        sys.exit("the server closed the stream")
    parser.feed(data)
    for event, element in parser.read_events():
        if event == "start":
            depth += 1
            if depth == 1:
                root = element
                handshake = hashlib.sha1((element.get("id", "") + password).encode()).hexdigest()
                connection.sendall(("<handshake>%s</handshake>" % handshake).encode())
            continue
        depth -= 1
        if depth != 1:
            continue
        if element.tag.endswith("}handshake"):
            print("connected as", me, flush=True)
        elif element.tag.endswith("}error"):
            sys.exit("stream error: " + ET.tostring(element, encoding="unicode"))
        else:
            answer = handle(element)
            if answer:
                connection.sendall(answer.encode())
        root.remove(element)
