#!/usr/bin/env bash
# Builds the MIDlet and starts it in MicroEmulator's window, with the project's device (the phone's
# key codes) and the JAD, whose Server-URL points at the web-service stand-in (stubs/) on this machine.
set -e
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.includeScope=provided -Dmdep.outputFile=target/emulator.cp
# MicroEmulator's JSR-75 file system (--impl) keeps its roots as folders of ~/.microemulator/filesystem:
# the folder "c:" is the phone's root file:///c:/, where Salir writes its backups (c:/Other/Bak/).
mkdir -p "$HOME/.microemulator/filesystem/c:"
exec java -cp "$(cat target/emulator.cp):device" org.microemu.app.Main --device org/microemu/device/default/pedidos.xml \
	--impl org.microemu.cldc.file.FileSystem --appclasspath target/pedidos.jar --propertiesjad target/pedidos.jad cMAIN
