#!/usr/bin/env bash
# Stand-in for the app's chat server setup: stops the prosody started by start.sh. Usage: stop.sh STATE_DIR
PIDFILE="${1:?usage: stop.sh STATE_DIR}/prosody.pid"
[ -s "$PIDFILE" ] || { echo "no pidfile $PIDFILE" >&2; exit 0; }
PID=$(cat "$PIDFILE"); kill "$PID" 2>/dev/null || exit 0
for _ in $(seq 50); do kill -0 "$PID" 2>/dev/null || exit 0; sleep 0.1; done
kill -9 "$PID" 2>/dev/null; rm -f "$PIDFILE"
