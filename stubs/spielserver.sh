#!/usr/bin/env bash
# Stand-in for the game server, which this project does not hold: it starts the client command it
# is given, sends it the lines of a states file one at a time, prints the one move line that the
# client answers to each, and at the end closes the client's input.
# Use: stubs/spielserver.sh STATES_FILE CLIENT_COMMAND...
set -u
zustaende=$1
shift
coproc CLIENT { "$@"; }
eingabe=${CLIENT[1]}
ausgabe=${CLIENT[0]}
while IFS= read -r zustand; do
    echo "$zustand" >&"$eingabe"
    if ! IFS= read -r zug <&"$ausgabe"; then
        echo "spielserver: the client ended without a move" >&2
        exit 1
    fi
    echo "$zug"
done < "$zustaende"
exec {eingabe}>&-
wait "$CLIENT_PID"
echo "spielserver: input closed, the client ended with status $?" >&2
