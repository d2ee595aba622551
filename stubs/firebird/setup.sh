#!/usr/bin/env bash
# Setup of the real Firebird 3 server (Debian firebird3.0-server), not a stand-in: starts the server if it is not
# running and creates anew the network and remote archive databases (names from properties/databases.properties)
# from the schema scripts src/main/resources/sql/{networkdb,remotedb}.sql. SYSDBA's password is masterkey (set at
# install, see README "Firebird (network and remote archives)"), the default the NetDb/RemoteDb managers use.
set -euo pipefail
cd "$(dirname "$0")/../.."
DATA=/var/lib/firebird/3.0/data
pidof fbguard >/dev/null || /etc/init.d/firebird3.0 start
for i in $(seq 30); do (exec 3<>/dev/tcp/127.0.0.1/3050) 2>/dev/null && break; sleep 1; done
props=src/main/resources/properties/databases.properties
for db in network:networkdb remote:remotedb; do
    name=$(sed -n "s/^db\.${db%%:*}\.name=//p" "$props")
    rm -f "$DATA/$name"
    echo "CREATE DATABASE 'localhost:$DATA/$name' USER 'SYSDBA' PASSWORD 'masterkey' DEFAULT CHARACTER SET UTF8;" \
        | isql-fb -q
    isql-fb -q -bail -ch UTF8 -user SYSDBA -password masterkey "localhost:$DATA/$name" -i "src/main/resources/sql/${db#*:}.sql"
    echo "firebird: created $DATA/$name"
done
