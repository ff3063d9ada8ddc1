-- STAND-IN chat server module (Prosody): keeps the messages sent to a user who is offline, and
-- hands them over, as the app's unread-message IQ (<query xmlns="norrovel:iq:unread"/>) asks.
local st = require "util.stanza";
local store = module:open_store("app_unread");
local xmlns = "norrovel:iq:unread";

module:hook("message/offline/handle", function(event)
	local list = store:get(event.username) or {};
	table.insert(list, st.preserialize(event.stanza));
	return store:set(event.username, list);
end);

module:hook("iq-get/self/" .. xmlns .. ":query", function(event)
	local origin, stanza = event.origin, event.stanza;
	local reply = st.reply(stanza):tag("query", { xmlns = xmlns });
	for _, item in ipairs(store:get(origin.username) or {}) do
		reply:add_child(st.deserialize(item));
	end
	store:set(origin.username, nil);
	origin.send(reply);
	return true;
end);
