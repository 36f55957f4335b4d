#!/usr/bin/env bash
# Stand-in for the app's chat server setup: stops the ejabberd and the push component started by
# start.sh. Usage: stop.sh STATE_DIR
STATE="${1:?usage: stop.sh STATE_DIR}"
[ -s "$STATE/push_component.pid" ] && kill "$(cat "$STATE/push_component.pid")" 2>/dev/null
rm -f "$STATE/push_component.pid"
[ -f "$STATE/conf/ejabberdctl.cfg" ] || { echo "no ejabberd in $STATE" >&2; exit 0; }
/usr/sbin/ejabberdctl --config-dir "$STATE/conf" stop >/dev/null 2>&1 || exit 0
/usr/sbin/ejabberdctl --config-dir "$STATE/conf" stopped >/dev/null 2>&1
