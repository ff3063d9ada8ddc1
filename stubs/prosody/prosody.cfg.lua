-- STAND-IN chat server's config: Debian's Prosody as the app's XMPP server, run in the foreground
-- by stubs.backend.ChatServer (tests, start command), which fills in the @...@ values.
pidfile = "@DATA@/prosody.pid"
data_path = "@DATA@"
plugin_paths = { "@MODULES@" }
run_as_root = true
daemonize = false
log = { info = "@DATA@/prosody.log" }
certificates = "@DATA@"
interfaces = { "127.0.0.1" }
c2s_ports = { @PORT@ }
s2s_ports = { }
admin_socket = "@DATA@/admin.sock"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
storage = "internal"
authentication = "app"
modules_enabled = { "roster"; "saslauth"; "disco"; "carbons"; "ping"; "presence"; "message"; "iq";
    "private"; "vcard"; "posix"; "admin_shell"; "app_unread"; "app_bounce" }
modules_disabled = { "s2s"; "tls"; "offline" }
VirtualHost "@DOMAIN@"
Component "conference.@DOMAIN@" "muc"
