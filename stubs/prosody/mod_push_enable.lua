-- Stand-in for the app's chat server setup (stubs/prosody): minimal XEP-0357 on the user's host.
-- Answers <enable/>/<disable/> (urn:xmpp:push:0) sent to the user's own bare JID with a result and
-- remembers the registration (store "push_enabled"); no notifications are ever sent.
local st = require "util.stanza";
local store = module:open_store("push_enabled", "map");
local xmlns_push = "urn:xmpp:push:0";

module:hook("account-disco-info", function(event)
	event.reply:tag("feature", { var = xmlns_push }):up();
end);

module:hook("iq-set/self/"..xmlns_push..":enable", function(event)
	local origin, stanza = event.origin, event.stanza;
	local enable = stanza.tags[1];
	if not enable.attr.jid or not enable.attr.node then
		origin.send(st.error_reply(stanza, "modify", "bad-request", "Missing jid or node")); return true;
	end
	local form = enable:get_child("x", "jabber:x:data");
	local secret;
	for field in (form and form:childtags("field") or function() end) do
		if field.attr.var == "secret" then secret = field:get_child_text("value"); end
	end
	store:set(origin.username, enable.attr.jid.."<"..enable.attr.node,
		{ jid = enable.attr.jid, node = enable.attr.node, secret = secret, resource = origin.resource });
	module:log("info", "push enabled for %s@%s: %s node %s", origin.username, origin.host, enable.attr.jid, enable.attr.node);
	origin.send(st.reply(stanza)); return true;
end);

module:hook("iq-set/self/"..xmlns_push..":disable", function(event)
	local d = event.stanza.tags[1].attr;
	if d.jid and d.node then store:set(event.origin.username, d.jid.."<"..d.node, nil); end
	event.origin.send(st.reply(event.stanza)); return true;
end);
