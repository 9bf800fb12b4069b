#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) from the project folder.
# Puts the AARs' classes on the class path, makes R and the binary resources with Debian's aapt,
# writes Robolectric's test_config.properties, and makes the TLS key store, trust store and hosts
# file that the backend stand-in (stubs/server) and the tests use.
set -euo pipefail
base=$(pwd)
t="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
manifest="$base/src/main/AndroidManifest.xml"

unpack() { # $1 = aar folder, $2 = classes destination
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir="$t/aar-unpacked/$name"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        fi
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2" -x 'META-INF/*'; fi
        done
    done
}

mkdir -p "$t/classes" "$t/test-classes"
unpack "$t/aars" "$t/classes"
# AARs that only the tests bring (androidx.test:monitor from Robolectric)
mkdir -p "$t/test-only-aars"
for aar in "$t/test-aars"/*.aar; do
    [ -e "$t/aars/$(basename "$aar")" ] || cp "$aar" "$t/test-only-aars/"
done
unpack "$t/test-only-aars" "$t/test-classes"

# R for the app, the demo package and every library with resources, plus the binary resources
res_args=(-S "$base/src/main/res")
packages="com.sq.seasdk.demo"
for aar in "$t/aars"/*.aar; do
    dir="$t/aar-unpacked/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages:$pkg"
    fi
done
mkdir -p "$t/generated-sources/aapt" "$t/aapt"
aapt package -f -m --auto-add-overlay -M "$manifest" "${res_args[@]}" -I "$framework" \
    -J "$t/generated-sources/aapt" --extra-packages "$packages" -F "$t/aapt/resources.ap_"

pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)
mkdir -p "$t/generated-test-resources/com/android/tools"
cat > "$t/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$t/aapt/resources.ap_
android_custom_package=$pkg
PROPS

# TLS for the backend stand-in: a self-signed certificate for the platform's host names on this
# machine, made anew for each build (no key file is committed)
tls="$t/tls"
hosts="s-api m-api mpay-api spay-api pvt-api stat-api"
if [ ! -f "$tls/trust.p12" ]; then
    mkdir -p "$tls"
    san=""
    for h in $hosts; do san="$san,dns:$h.localhost"; done
    keytool -genkeypair -keyalg RSA -keysize 2048 -alias backend -dname "CN=localhost" -validity 3650 \
        -ext "SAN=${san#,}" -storetype PKCS12 -keystore "$tls/server.p12" -storepass changeit -keypass changeit >/dev/null 2>&1
    keytool -exportcert -alias backend -keystore "$tls/server.p12" -storepass changeit -file "$tls/server.cer" >/dev/null 2>&1
    keytool -importcert -noprompt -alias backend -file "$tls/server.cer" -storetype PKCS12 \
        -keystore "$tls/trust.p12" -storepass changeit >/dev/null 2>&1
fi
: > "$tls/hosts"
for h in $hosts; do echo "127.0.0.1 $h.localhost" >> "$tls/hosts"; done
echo "127.0.0.1 localhost" >> "$tls/hosts"
