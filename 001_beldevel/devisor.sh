#!/bin/bash
# Starts DeVISor's triple store (Apache Jena Fuseki, in memory, at the address that
# conf/devisor.properties names) and then the DeVISor server, from this folder.
# Build first from the project root: mvn -B install -DskipTests
set -e
cd "$(dirname "$0")"
HOST=$(sed -n 's/^triple.store.host *= *//p' conf/devisor.properties)
DATASET=$(sed -n 's/^triple.store.dataset *= *//p' conf/devisor.properties)
PORT=${HOST##*:}
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/run.cp
CP=target/classes:$(cat target/run.cp)
java -cp "$CP" org.apache.jena.fuseki.main.cmds.FusekiMainCmd --mem --update --port="$PORT" "$DATASET" &
FUSEKI=$!
trap 'kill $FUSEKI' EXIT
# wait (at most a minute) until Fuseki answers at that address
i=0
until curl -sf -o /dev/null "$HOST$DATASET/sparql?query=ASK%7B%7D"; do
  [ $((i += 1)) -lt 60 ] || { echo "Fuseki does not answer at $HOST$DATASET" >&2; exit 1; }
  sleep 1
done
java -cp "$CP" com.beldevel.dev2waldo.devisor.DeVISor
