#!/bin/bash
# Installs Firebird 3 (and Xvfb for the window's tests) when missing, starts Firebird when nothing
# listens on 3050, creates the database user of data/config/einstellungen.properties and a fresh
# database with the Stammdaten schema.
set -e
cd "$(dirname "$0")"
prop() { sed -n "s/^$1=//p" data/config/einstellungen.properties | tr -d '\r'; }
listening() { (exec 3<>/dev/tcp/127.0.0.1/3050) 2>/dev/null; }

if [ ! -x /usr/sbin/fbguard ] || ! command -v xvfb-run >/dev/null; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq firebird3.0-server xvfb xauth >/dev/null
fi
if ! listening; then
	mkdir -p /run/firebird3.0
	chown firebird:firebird /run/firebird3.0
	su -s /bin/sh firebird -c "/usr/sbin/fbguard -daemon -forever"
	for i in $(seq 30); do listening && break; sleep 1; done
fi

. /etc/firebird/3.0/SYSDBA.password
DBUSER=$(prop DBUser)
DBPASSWORD=$(prop DBPassword)
DB=$(prop DBUrl | sed -E 's#^jdbc:firebirdsql://([^:/]+)(:[0-9]+)?/#\1:#; s#\?.*##')

echo "DROP DATABASE;" | isql-fb -q -user SYSDBA -password "$ISC_PASSWORD" "$DB" 2>/dev/null || true
isql-fb -q -bail <<EOF
CREATE DATABASE '$DB' USER 'SYSDBA' PASSWORD '$ISC_PASSWORD';
CREATE OR ALTER USER $DBUSER PASSWORD '$DBPASSWORD';
GRANT CREATE DATABASE TO USER $DBUSER;
COMMIT;
DROP DATABASE;
EOF
echo "CREATE DATABASE '$DB' USER '$DBUSER' PASSWORD '$DBPASSWORD' DEFAULT CHARACTER SET UTF8;" | isql-fb -q -bail
isql-fb -q -bail -user "$DBUSER" -password "$DBPASSWORD" -i data/config/Stammdaten.sql "$DB"
echo "Datenbank $DB angelegt"
