-- Stand-in for the app's chat server setup (stubs/prosody): pre-creates the seeded MUC rooms.
-- Load on the MUC component; option seed_rooms = { { id = "101", name = "...", members = { "1@host", ... } } }.
-- Rooms are persistent and members-only; assigned users get affiliation "member". Existing rooms are kept.
local mod_muc = module:depends("muc");

local function seed()
	for _, r in ipairs(module:get_option("seed_rooms", {})) do
		local jid = r.id.."@"..module.host;
		local room = mod_muc.get_room_from_jid(jid);
		if not room then
			room = mod_muc.create_room(jid);
			module:log("info", "created room %s (%s)", jid, r.name);
		end
		room:set_name(r.name); room:set_persistent(true); room:set_members_only(true);
		room:set_hidden(true); room:set_historylength(50);
		for _, member in ipairs(r.members or {}) do
			if not room:get_affiliation(member) then room:set_affiliation(true, member, "member"); end
		end
		room:save(true);
	end
end

if prosody.start_time then seed() else module:hook_global("server-started", seed); end
