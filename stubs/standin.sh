#!/usr/bin/env bash
# Stand-in for the board this runtime is made for, so it runs on an ordinary Linux machine (as
# root). It builds lib/libJDiskInfo.so from stubs/DiskInfo.c (the JNI library DiskInfo loads),
# creates /usr/local/nebula (the install folder CliUtil runs in), then runs its arguments in a
# private mount namespace whose /sys/class is an empty writable tmpfs holding a gpio folder, in
# place of the board's GPIO folder: write gpioN/value there and GPIOUtil reads it.
# Usage: stubs/standin.sh COMMAND [ARGS...]
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$root/lib" /usr/local/nebula
gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" "$root/stubs/DiskInfo.c" -o "$root/lib/libJDiskInfo.so"
exec unshare -m sh -c 'mount -t tmpfs gpio /sys/class && mkdir /sys/class/gpio && exec "$@"' standin "$@"
