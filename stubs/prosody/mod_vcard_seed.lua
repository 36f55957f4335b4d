-- Stand-in for the app's chat server setup (stubs/prosody): seeds vcard-temp (mod_vcard storage)
-- with the seeded users' names, which the app shows via VCardManager.loadVCard(jid).nickName.
-- Option seed_vcards = { ["1"] = "Anna Admin", ... }. Existing vCards are left alone.
local st = require "util.stanza";
local store = module:open_store("vcard");

for user, name in pairs(module:get_option("seed_vcards", {})) do
	if not store:get(user) then
		store:set(user, st.preserialize(st.stanza("vCard", { xmlns = "vcard-temp" })
			:text_tag("FN", name):text_tag("NICKNAME", name)));
	end
end
