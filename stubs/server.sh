#!/usr/bin/env bash
# Starts and stops the replacement dealer API server (stubs/server) on 127.0.0.1:443 (root binds it).
#   stubs/server.sh start | stop    - needs `mvn compile` first (classes, key store, class path file)
#   stubs/server.sh run CMD ARGS... - compiles, starts the server, runs CMD, stops the server, exits as CMD did
set -u
cd "$(dirname "$0")/.."
dir=target/stubs
case "${1:-}" in
start)
    # A copy of the classes, so that a build while the server runs leaves it whole.
    rm -rf $dir/server-classes && mkdir $dir/server-classes && cp -r target/classes/stubs $dir/server-classes/
    java -cp "$dir/server-classes:$(cat $dir/classpath.txt)" stubs.server.DealerServer \
        $dir/server.p12 changeit stubs/server/data > $dir/server.log 2>&1 &
    echo $! > $dir/server.pid
    for _ in $(seq 1 100); do
        grep -q listening $dir/server.log && exit 0
        kill -0 "$(cat $dir/server.pid)" 2>/dev/null || break
        sleep 0.2
    done
    cat $dir/server.log >&2
    exit 1
    ;;
stop)
    [ -f $dir/server.pid ] && kill "$(cat $dir/server.pid)" 2>/dev/null
    rm -f $dir/server.pid
    exit 0
    ;;
run)
    shift
    mvn -q -DskipTests compile && "$0" start || exit 1
    "$@"
    status=$?
    "$0" stop
    exit $status
    ;;
*)
    echo "usage: $0 start|stop|run CMD..." >&2
    exit 2
    ;;
esac
