#!/usr/bin/env bash
# Installs (when missing) and starts MariaDB from Debian's packages, creates the database "mms" and its
# user, and loads the standing tables. Run as root from the project root: bash scripts/setup-db.sh
set -e
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    (mariadbd-safe --user=mysql >/dev/null 2>&1 &)
    for i in $(seq 1 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS mms DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'mms'@'localhost' IDENTIFIED BY 'mms';
GRANT ALL PRIVILEGES ON mms.* TO 'mms'@'localhost';
FLUSH PRIVILEGES;
SQL
mariadb mms < scripts/mysql-tables.sql
echo "MariaDB is running; database mms is ready."
