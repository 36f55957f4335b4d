-- Stand-in for the app's chat server setup (stubs/prosody): push-registration component.
-- Load on Component "push.messaging.example". XEP-0050 command "register-push-fcm" takes token and
-- device-id, stores them per user, and completes with a form carrying node, secret and jid (this
-- component), which XMPPClient.enablePush() then passes to <enable xmlns='urn:xmpp:push:0'/>.
local dataforms = require "util.dataforms";
local adhoc_new = module:require "adhoc".new;
local adhoc_simple = require "util.adhoc".new_simple_form;
local jid_bare = require "util.jid".bare;
local id = require "util.id";

local store = module:open_store("push_registrations", "map");
local request = dataforms.new {
	title = "Register FCM push";
	{ name = "token", type = "text-single", label = "FCM token", required = true };
	{ name = "device-id", type = "text-single", label = "Device id", required = true };
};
local reply = dataforms.new {
	{ name = "node", type = "text-single" };
	{ name = "secret", type = "text-single" };
	{ name = "jid", type = "jid-single" };
};

local handler = adhoc_simple(request, function(fields, err, data)
	if err then return { status = "error", error = { type = "modify", condition = "bad-request", text = "token and device-id are required" } }; end
	local user, node = jid_bare(data.from), id.medium();
	local secret = id.long();
	store:set(user, fields["device-id"], { token = fields.token, node = node, secret = secret, time = os.time() });
	module:log("info", "push registration for %s device %s -> node %s", user, fields["device-id"], node);
	return { status = "completed", result = { layout = reply, values = { node = node, secret = secret, jid = module.host } } };
end);

module:depends("adhoc");
module:provides("adhoc", adhoc_new("Register FCM push", "register-push-fcm", handler, "any"));
-- Push notifications (XEP-0357 publish to this jid) are accepted and dropped: nothing is sent to FCM.
module:hook("iq-set/host/http://jabber.org/protocol/pubsub:pubsub", function(event)
	event.origin.send(require "util.stanza".reply(event.stanza)); return true;
end);
