#!/usr/bin/env bash
# Starts/stops the app's local backend: a throw-away PostgreSQL cluster + the Parse Server (index.js) with its stand-ins.
# Usage: backend.sh start | stop | run -- CMD...   (run: start a fresh one unless one is up, run CMD, stop what it started,
# exit with CMD's status)
set -euo pipefail
DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
STATE="${PARSE_BACKEND_STATE:-/tmp/parse-backend}"   # cluster, logs and pid file live here
PGPORT="${PARSE_PG_PORT:-5433}"
PGBIN="${PGBIN:-$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -1)}"
PGDATA="$STATE/pg"
NODE_PID="$STATE/node.pid"

# PostgreSQL refuses to run as root: then it runs as Debian's postgres user.
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
up() { curl -sf -o /dev/null "$1"; }
parse_up() { up http://localhost:1337/parse/health && curl -s -o /dev/null http://localhost:1338/json; }
node_running() { [ -f "$NODE_PID" ] && kill -0 "$(cat "$NODE_PID")" 2>/dev/null; }

start_pg() {
  mkdir -p "$STATE"; chmod 755 "$STATE"
  if [ ! -f "$PGDATA/PG_VERSION" ]; then
    mkdir -p "$PGDATA"; [ "$(id -u)" = 0 ] && chown postgres: "$PGDATA"; chmod 700 "$PGDATA"
    as_pg "$PGBIN/initdb" -D "$PGDATA" -U postgres --auth=trust -E UTF8 >"$STATE/initdb.log"
    printf "port = %s\nlisten_addresses = 'localhost'\nunix_socket_directories = ''\nfsync = off\n" "$PGPORT" >>"$PGDATA/postgresql.conf"
  fi
  if ! as_pg "$PGBIN/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
    touch "$STATE/postgres.log"; [ "$(id -u)" = 0 ] && chown postgres: "$STATE/postgres.log"
    as_pg "$PGBIN/pg_ctl" -D "$PGDATA" -l "$STATE/postgres.log" -w start >/dev/null
  fi
  "$PGBIN/psql" -h localhost -p "$PGPORT" -U postgres -tAc "SELECT 1 FROM pg_database WHERE datname='parse'" | grep -q 1 \
    || "$PGBIN/createdb" -h localhost -p "$PGPORT" -U postgres parse
}

start() {
  if node_running && parse_up; then echo "backend already running"; return 0; fi
  [ -d "$DIR/node_modules" ] || (cd "$DIR" && npm ci --no-audit --no-fund)
  start_pg
  node_running || {
    cd "$DIR"
    DATABASE_URI="postgres://postgres@localhost:$PGPORT/parse" PARSE_SERVER_LOGS_FOLDER="$STATE/logs" nohup node index.js >"$STATE/node.log" 2>&1 </dev/null &
    echo $! >"$NODE_PID"; cd - >/dev/null
  }
  for _ in $(seq 1 120); do
    parse_up && { echo "backend up: http://localhost:1337/parse (stand-ins on :1338; logs in $STATE)"; return 0; }
    node_running || break
    sleep 0.5
  done
  echo "backend failed to start; last lines of $STATE/node.log:" >&2; tail -20 "$STATE/node.log" >&2 || true
  return 1
}

stop() {
  if node_running; then
    local pid; pid="$(cat "$NODE_PID")"; kill "$pid"
    for _ in $(seq 1 40); do kill -0 "$pid" 2>/dev/null || break; sleep 0.25; done
    kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
  fi
  rm -f "$NODE_PID"
  if [ -f "$PGDATA/PG_VERSION" ] && as_pg "$PGBIN/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
    as_pg "$PGBIN/pg_ctl" -D "$PGDATA" -m fast -w stop >/dev/null
  fi
  echo "backend stopped"
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  run)
    shift; [ "${1:-}" = "--" ] && shift
    was_up=0; node_running && parse_up && was_up=1
    # a backend it starts itself is a throw-away one: a fresh cluster, so the seeds load as they now are
    [ "$was_up" = 1 ] || { stop >/dev/null; rm -rf "$STATE"; }
    start
    status=0; "$@" || status=$?
    [ "$was_up" = 1 ] || stop
    exit "$status" ;;
  *) echo "usage: $0 start | stop | run -- CMD..." >&2; exit 2 ;;
esac
