#!/bin/bash
# Runs a command with the backend replacement (server.js beside this file) up on 127.0.0.1:$PORT
# (default 18080): starts the server, waits until it answers, runs the command, stops the server
# and exits with the command's exit code. Usage: stubs/server/with-server.sh CMD [ARG...]
dir=$(cd "$(dirname "$0")" && pwd)
export PORT=${PORT:-18080}
up() { (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; }
up && { echo "with-server.sh: port $PORT is already in use" >&2; exit 1; }
node "$dir/server.js" &
pid=$!
trap 'kill $pid 2>/dev/null; wait $pid 2>/dev/null' EXIT
for i in $(seq 100); do
    up && { "$@"; exit; }
    kill -0 $pid 2>/dev/null || break
    sleep 0.1
done
echo "with-server.sh: the server did not answer on port $PORT" >&2
exit 1
