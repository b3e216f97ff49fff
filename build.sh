#!/bin/bash
# Android build steps that Maven has no plugin for; pom.xml runs it in generate-sources.
#   build.sh <java.home> <file holding the test class path>
# 1. the classes.jar of each AAR on the class path goes into target/classes (androidx.test into target/test-classes)
# 2. Debian's aapt makes com.tfkj.game.R and packs res/ and assets/ into target/resources.ap_ for Robolectric
# 3. gcc builds the native library MLFunc (src/main/jni) into target/jni
set -e
java_home=$1; classpath=$(cat "$2"); t=target
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
fi
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r $t/jni
IFS=: read -ra entries <<< "$classpath"
for aar in "${entries[@]}"; do
  case "$aar" in *.aar) ;; *) continue ;; esac
  name=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")-$(basename "$aar" .aar)
  [ -f $t/aar/$name.jar ] && continue
  dest=$t/classes; case "$aar" in */androidx/test/*) dest=$t/test-classes ;; esac
  (cd $t/aar && "$java_home/bin/jar" xf "$aar" classes.jar && mv classes.jar $name.jar)
  (cd $dest && "$java_home/bin/jar" xf ../aar/$name.jar)
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" -o $t/jni/libMLFunc.so src/main/jni/*.c
# 4. the server stand-in's certificate (stubs/sdkserver), trusted by the tests through target/truststore.jks,
#    and its host names pointed at this machine
if [ ! -f $t/truststore.jks ]; then
  keytool -genkeypair -alias sdk -keyalg RSA -keysize 2048 -validity 3650 -dname CN=sdk.test \
    -ext SAN=dns:sdk.test,dns:gdsdk.test -keystore $t/sdk-server.jks -storepass changeit -keypass changeit
  keytool -exportcert -alias sdk -keystore $t/sdk-server.jks -storepass changeit -file $t/sdk-server.cer
  keytool -importcert -noprompt -alias sdk -file $t/sdk-server.cer -keystore $t/truststore.jks -storepass changeit
fi
grep -q 'gdsdk\.test' /etc/hosts || echo "127.0.0.1 sdk.test gdsdk.test" >> /etc/hosts
