#!/usr/bin/env bash
# Installs (when missing) and starts MariaDB with case-sensitive table names (lower_case_table_names=0, as on a
# default Linux server), then creates the databases and the user of src/main/resources/db.properties and loads the schema.
# ixtelix2 is a second database for the per-thread data source test. Safe to run again.
set -euo pipefail
cd "$(dirname "$0")/.."

if ! command -v mariadbd >/dev/null 2>&1; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi

conf=/etc/mysql/mariadb.conf.d/99-ixtelix.cnf
if ! grep -qx 'lower_case_table_names=0' "$conf" 2>/dev/null; then
	printf '[mysqld]\nlower_case_table_names=0\n' > "$conf"
	if mariadb-admin ping >/dev/null 2>&1; then
		mariadb-admin shutdown
	fi
fi

if ! mariadb-admin ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld
	chown mysql:mysql /run/mysqld
	(mysqld_safe >/dev/null 2>&1 &)
	for i in $(seq 1 60); do
		mariadb-admin ping >/dev/null 2>&1 && break
		sleep 1
	done
fi

mariadb <<SQL
CREATE DATABASE IF NOT EXISTS ixtelix DEFAULT CHARSET utf8mb4;
CREATE DATABASE IF NOT EXISTS ixtelix2 DEFAULT CHARSET utf8mb4;
CREATE USER IF NOT EXISTS 'ixtelix'@'localhost' IDENTIFIED BY 'ixtelix';
GRANT ALL PRIVILEGES ON ixtelix.* TO 'ixtelix'@'localhost';
GRANT ALL PRIVILEGES ON ixtelix2.* TO 'ixtelix'@'localhost';
FLUSH PRIVILEGES;
SQL
mariadb ixtelix < src/main/resources/t_sys_sql.sql
