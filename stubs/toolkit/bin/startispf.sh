#!/bin/sh
# Stand-in for the z/OS toolkit's startispf.sh (a host program that runs a toolkit program under ISPF):
# prints the program and the arguments it was given; for BUZDEPZP (manifest, working folder, package, ...) it
# unpacks the package with pax in the working folder, as the toolkit does, when the package is there (8 when that fails).
echo "startispf.sh stand-in: program $1"
program=$1
shift
n=0
for argument in "$@"; do
    n=$((n + 1))
    echo "  argument $n: $argument"
done
if [ "$program" = BUZDEPZP ] && [ -f "$2/$3" ]; then
    (cd "$2" && pax -r -f "$3") || exit 8
fi
exit 0
