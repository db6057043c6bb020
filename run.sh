#!/usr/bin/env bash
# Starts the app in the emulator's window on a 240x320 touch screen with JSR-75 file roots on.
# Usage: ./run.sh PICTURE [PORT]   (no display: xvfb-run -a ./run.sh PICTURE)
# PICTURE is what the stand-in camera sees; PORT is the upload server stand-in's port (8765).
set -euo pipefail
cd "$(dirname "$0")"
picture=$(realpath "${1:?usage: ./run.sh PICTURE [PORT]}")
port=${2:-8765}
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
home=$PWD/target/emulator-home
mkdir -p "$home/.microemulator/filesystem/photos" target/uploads
java -cp target/classes UploadServer "$port" target/uploads &
server=$!
trap 'kill $server 2>/dev/null' EXIT
java -cp "target/classes:$(cat target/classpath.txt)" -Duser.home="$home" -Dcamera.picture="$picture" \
    -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" \
    org.microemu.app.Main --resizableDevice 240 320 --impl org.microemu.cldc.file.FileSystem --quit FaceAgeApp
