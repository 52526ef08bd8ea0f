#!/usr/bin/env bash
# Brings up what models-api needs on this machine, when it is not running yet:
# MariaDB (databases shop_msh and jzjg_jxz, user models/models, schema loaded into both),
# Redis, and the stand-in server for the outside hosts (stubs/stand_in.py, port 18090).
# Works as root on a new Debian machine; running it again changes nothing.
set -euo pipefail
cd "$(dirname "$0")/.."
LOGS=${LOGS:-/tmp/models-api}
mkdir -p "$LOGS"

if ! command -v mariadbd >/dev/null || ! command -v redis-server >/dev/null || ! command -v curl >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server redis-server curl >"$LOGS/apt.log"
fi

wait_for() {  # wait_for NAME COMMAND...
    local name=$1; shift
    for _ in $(seq 60); do "$@" >/dev/null 2>&1 && return 0; sleep 1; done
    echo "$name did not start" >&2; exit 1
}

if ! mariadb-admin ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    (mariadbd-safe >"$LOGS/mariadb.log" 2>&1 &)
    wait_for MariaDB mariadb-admin ping
fi
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS shop_msh DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS jzjg_jxz DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'models'@'localhost' IDENTIFIED BY 'models';
CREATE USER IF NOT EXISTS 'models'@'127.0.0.1' IDENTIFIED BY 'models';
GRANT ALL ON shop_msh.* TO 'models'@'localhost', 'models'@'127.0.0.1';
GRANT ALL ON jzjg_jxz.* TO 'models'@'localhost', 'models'@'127.0.0.1';
SQL
for db in shop_msh jzjg_jxz; do mariadb "$db" <src/main/resources/schema.sql; done

if ! redis-cli ping >/dev/null 2>&1; then
    redis-server --daemonize yes --logfile "$LOGS/redis.log"
    wait_for Redis redis-cli ping
fi

if ! curl -sf http://127.0.0.1:18090/health >/dev/null; then
    (nohup python3 stubs/stand_in.py >"$LOGS/stand-in.log" 2>&1 &)
    wait_for stand-in curl -sf http://127.0.0.1:18090/health
fi
echo "MariaDB, Redis and the stand-in are up (logs in $LOGS)"
