#!/bin/bash
# Builds the plug-in, the host stand-in (stubs/) and the tests into an Equinox install under
# target/, starts the replacement WMS-C server, then runs the host application or the tests.
#   ./roi.sh [-data WORKSPACE] [WKT file...]   start the program (workspace kept, default ./workspace)
#   ./roi.sh test                              run the tests inside the workbench (needs a display)
set -euo pipefail
cd "$(dirname "$0")"
HERE=$PWD T=$PWD/target P=$PWD/target/plugins WS=$PWD/workspace APP=net.refractions.udig.app
if [ "${1:-}" = test ]; then
  WS=$T/test-workspace APP=com.renvolio.udig.roi.tests; rm -rf "$WS"; set -- "$HERE/stubs/sample.wkt"
elif [ "${1:-}" = -data ]; then
  WS=$(realpath -m "$2"); shift 2
fi
mvn -q -B test-compile dependency:copy-dependencies -DoutputDirectory="$T/lib"
BND=$T/tools/biz.aQute.bnd-7.1.0.jar
[ -f "$BND" ] || mvn -q -B dependency:copy -Dartifact=biz.aQute.bnd:biz.aQute.bnd:7.1.0 -DoutputDirectory="$T/tools"
rm -rf "$P" "$T/host" "$T/configuration"; mkdir -p "$P" "$T/host/lib" "$T/configuration"

# Plain jars become bundles under the names that the Eclipse bundles require.
wrap() {
  printf 'Export-Package: *;version=%s\nImport-Package: *;resolution:=optional\n-noee: true\n-nouses: true\n' "$3" > "$T/wrap.bnd"
  java -jar "$BND" wrap -f -p "$T/wrap.bnd" -b "$2" -v "$3" -o "$P/$2_$3.jar" "$1" > /dev/null
}
for j in "$T"/lib/*.jar; do
  n=$(basename "$j"); v=$(sed -E 's/.*-([0-9][0-9.]*)\.jar$/\1/' <<< "$n")
  case $n in
    jts-*|geoapi-*|sis-*|unit-api-*|jakarta.xml.bind-*|jakarta.activation-*) cp "$j" "$T/host/lib/${n%-[0-9]*}.jar" ;;  # inside the host bundle
    batik-css-*) wrap "$j" org.apache.batik.css "$v.0" ;;
    batik-util-*) wrap "$j" org.apache.batik.util "$v.0" ;;
    batik-i18n-*) wrap "$j" org.apache.batik.i18n "$v.0" ;;
    batik-constants-*) wrap "$j" org.apache.batik.constants "$v.0" ;;
    xmlgraphics-commons-*) wrap "$j" org.apache.xmlgraphics "$v.0" ;;
    commons-logging-*) wrap "$j" org.apache.commons.logging 1.0.4 ;;
    xml-apis-ext-*) wrap "$j" org.w3c.css.sac 1.3.4 ;;
    commons-jxpath-*) wrap "$j" org.apache.commons.jxpath 1.3.0 ;;
    junit-*) wrap "$j" org.junit 4.13.2 ;;
    hamcrest-core-*) wrap "$j" org.hamcrest.core 1.3.0 ;;
    batik-shared-resources-*) ;;
    *) cp "$j" "$P/" ;;
  esac
done
jar cfm "$P/com.renvolio.udig.roi.jar" META-INF/MANIFEST.MF plugin.xml -C "$T/classes" com
jar cfm "$P/net.refractions.udig.jar" stubs/META-INF/MANIFEST.MF -C stubs plugin.xml \
  -C "$T/classes" net -C "$T/classes" org -C "$T/host" lib
[ $APP = net.refractions.udig.app ] || jar cfm "$P/com.renvolio.udig.roi.tests.jar" src/test/bundle/META-INF/MANIFEST.MF \
  -C src/test/bundle fragment.xml -C "$T/test-classes" com

bundles=()
for j in "$P"/*.jar; do
  n=$(basename "$j"); e="reference:file:$n"
  case $n in
    org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) continue ;;
    org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) e="$e@2:start" ;;
    org.eclipse.core.runtime-*) e="$e@4:start" ;;
  esac
  bundles+=("$e")
done
printf 'osgi.bundles=%s\nosgi.bundles.defaultStartLevel=4\neclipse.ignoreApp=false\nosgi.clean=true\n' \
  "$(IFS=,; echo "${bundles[*]}")" > "$T/configuration/config.ini"

PORT=${WMSC_PORT:-8765}
java -cp "$T/classes" wmscserver.WMSCServer stubs/wmsc-server.properties "$PORT" &
SERVER=$!
trap 'kill $SERVER 2> /dev/null' EXIT
java -Dhttp.proxyHost=localhost -Dhttp.proxyPort="$PORT" -Dwmsc.cache="$WS/tilecache" \
  -Dosgi.framework="file:$(ls "$P"/org.eclipse.osgi-*.jar)" -jar "$(ls "$P"/org.eclipse.equinox.launcher-*.jar)" \
  -install "$T" -configuration "$T/configuration" -data "$WS" -consoleLog -application "$APP" "$@"
