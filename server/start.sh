#!/usr/bin/env bash
# Starts the app's local Parse server (PostgreSQL 15 + parse-server on 127.0.0.1:1337/parse) in the
# background, seeds it when empty, and makes /sdcard, the device storage the app writes to.
set -e
cd "$(dirname "$0")"
pg_ctlcluster 15 main start >/dev/null 2>&1 || pg_ctlcluster 15 main status >/dev/null
mkdir -p /sdcard/games/com.mojang/minecraftWorlds
if ! curl -sf http://127.0.0.1:1337/parse/health >/dev/null; then
  # The seeded rows point at files kept under files/; in a tree without them the old database goes too.
  [ -d files ] || su postgres -c "dropdb --if-exists minemap"
  su postgres -c "psql -tAc \"SELECT 1 FROM pg_roles WHERE rolname='minemap'\"" | grep -q 1 \
    || su postgres -c "psql -c \"CREATE ROLE minemap LOGIN PASSWORD 'minemap'\""
  su postgres -c "psql -tAc \"SELECT 1 FROM pg_database WHERE datname='minemap'\"" | grep -q 1 \
    || su postgres -c "createdb -O minemap minemap"
  [ -d node_modules ] || npm ci --no-audit --no-fund
  nohup node index.js > server.log 2>&1 &
fi
for i in $(seq 1 90); do
  curl -sf http://127.0.0.1:1337/parse/health >/dev/null && grep -q "Parse server ready" server.log && exit 0
  sleep 1
done
cat server.log; exit 1
