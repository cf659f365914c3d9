#!/bin/sh
# Stand-in for the z/OS toolkit's startispf.sh (a host program that runs a toolkit program under ISPF):
# prints the program and the arguments it was given, and exits 0.
echo "startispf.sh stand-in: program $1"
shift
n=0
for argument in "$@"; do
    n=$((n + 1))
    echo "  argument $n: $argument"
done
exit 0
