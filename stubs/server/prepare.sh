#!/bin/sh
# Stand-in server set-up (run by Maven before the tests): a self-signed certificate for every
# host name in stubs/server/hosts, and a trust store holding it for the tests' JVM.
set -e
out=target/stand-in
[ -f $out/truststore.p12 ] && exit 0
mkdir -p $out
san=$(awk '{printf "%sDNS:%s", (NR>1?",":""), $2}' stubs/server/hosts),DNS:localhost
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=MySDK stand-in" \
    -addext "subjectAltName=$san" -keyout $out/key.pem -out $out/cert.pem 2>/dev/null
keytool -importcert -noprompt -alias stand-in -file $out/cert.pem \
    -keystore $out/truststore.p12 -storetype PKCS12 -storepass changeit >/dev/null
