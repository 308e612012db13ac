#!/bin/bash
# Starts or stops the local PostgreSQL and Parse server of the indoor-map SDK (127.0.0.1 only):
#   bash stubs/parse-server/run.sh start   # installs what is missing, starts both, seeds the demo building
#   bash stubs/parse-server/run.sh stop
set -euo pipefail
cd "$(dirname "$0")"
PGPORT=${PARSE_PG_PORT:-55432}
PGDATA=${PARSE_PG_DATA:-/tmp/ipsmap-parse-pg}
PORT=${PARSE_PORT:-1337}
PIDFILE=data/parse-server.pid

as_postgres() {
  if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}

pgbin() {
  ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -1
}

start() {
  if [ -z "$(pgbin)" ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql
  fi
  [ -d node_modules/parse-server ] || npm ci --no-audit --no-fund
  local bin; bin=$(pgbin)
  mkdir -p data "$PGDATA"
  [ "$(id -u)" = 0 ] && chown postgres "$PGDATA"
  [ -f "$PGDATA/PG_VERSION" ] || as_postgres "$bin/initdb" -D "$PGDATA" -A trust -U postgres >/dev/null
  if ! as_postgres "$bin/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
    as_postgres "$bin/pg_ctl" -D "$PGDATA" -w -l "$PGDATA/server.log" \
      -o "-p $PGPORT -k /tmp -c listen_addresses=127.0.0.1" start >/dev/null
  fi
  as_postgres "$bin/createdb" -h 127.0.0.1 -p "$PGPORT" -U postgres ipsmap 2>/dev/null || true
  if ! curl -sf "http://127.0.0.1:$PORT/parse/health" >/dev/null; then
    PARSE_PORT=$PORT PARSE_DATABASE_URI="postgres://postgres@127.0.0.1:$PGPORT/ipsmap" \
      nohup node index.js > data/parse-server.log 2>&1 &
    echo $! > "$PIDFILE"
    for _ in $(seq 1 60); do
      curl -sf "http://127.0.0.1:$PORT/parse/health" >/dev/null && break
      sleep 1
    done
  fi
  PARSE_SERVER_URL="http://127.0.0.1:$PORT/parse" node seed.js demo-building.json
}

stop() {
  if [ -f "$PIDFILE" ]; then
    kill "$(cat "$PIDFILE")" 2>/dev/null || true
    rm -f "$PIDFILE"
  fi
  local bin; bin=$(pgbin)
  if [ -n "$bin" ] && [ -f "$PGDATA/PG_VERSION" ]; then
    as_postgres "$bin/pg_ctl" -D "$PGDATA" -m fast stop >/dev/null 2>&1 || true
  fi
}

"${1:-start}"
