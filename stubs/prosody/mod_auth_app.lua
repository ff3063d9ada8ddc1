-- STAND-IN chat server module (Prosody): plain-text accounts, as mod_auth_internal_plain keeps
-- them, whose SASL login name may carry the "@<host>" suffix the app sends (the IM token is the
-- password the stub backend sets). A new IM token leaves the user's live sessions open.
local usermanager = require "core.usermanager";
local new_sasl = require "util.sasl".new;
local nodeprep = require "util.encodings".stringprep.nodeprep;
local saslprep = require "util.encodings".stringprep.saslprep;

local host = module.host;
local accounts = module:open_store("accounts");
local provider = {};

function provider.get_password(username)
	return (accounts:get(username) or {}).password;
end

function provider.set_password(username, password)
	return accounts:set(username, { password = saslprep(password) });
end
provider.create_user = provider.set_password;

function provider.user_exists(username)
	return accounts:get(username) ~= nil;
end

function provider.users()
	return accounts:users();
end

function provider.delete_user(username)
	return accounts:set(username, nil);
end

function provider.get_sasl_handler()
	return new_sasl(host, {
		-- "alice@host" logs in as "alice"
		nodeprep = function(name)
			local node = name:gsub("@" .. host:gsub("%p", "%%%0") .. "$", "");
			return nodeprep(node);
		end;
		plain = function(_, username, realm)
			local password = usermanager.get_password(username, realm);
			return password or "", password ~= nil;
		end;
	});
end

module:provides("auth", provider);

-- Stops mod_c2s from closing the user's sessions ("reset") when the backend issues a new token.
module:hook_global("user-password-changed", function(event)
	if event.host == host then
		return true;
	end
end, 1000);
