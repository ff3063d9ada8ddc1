-- STAND-IN chat server module (Prosody): a chat message to an account that does not exist comes
-- back to its sender as an error that keeps the message's own elements (the app's message id).
local st = require "util.stanza";
local jid_split = require "util.jid".split;
local user_exists = require "core.usermanager".user_exists;

module:hook("message/bare", function(event)
	local origin, stanza = event.origin, event.stanza;
	local node, host = jid_split(stanza.attr.to);
	local t = stanza.attr.type;
	if (t == nil or t == "chat" or t == "normal") and not user_exists(node, host) then
		local bounce = st.clone(stanza);
		bounce.attr.from, bounce.attr.to, bounce.attr.type = stanza.attr.to, stanza.attr.from, "error";
		bounce:tag("error", { type = "cancel" })
			:tag("service-unavailable", { xmlns = "urn:ietf:params:xml:ns:xmpp-stanzas" });
		origin.send(bounce);
		return true;
	end
end, 10);
