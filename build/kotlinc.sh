#!/usr/bin/env bash
# Build step run by Maven (compile, before javac): compiles the Kotlin sources with Kotlin 1.7.22 and
# the kotlin-android-extensions plugin (the synthetic view imports), against the AARs' classes that
# build/prepare.sh put in target/classes. Skipped when the list of sources and resources, with their
# sizes and times, is the one of the last compile; otherwise javac's record is dropped too, so that
# Maven recompiles the Java sources against the new R's inlined ids.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
STAMP=$T/kotlinc.stamp
SOURCES=$(find src/main/java stubs/android src/main/res -type f -printf '%p %s %T@\n' | sort | md5sum)
if [ -f $STAMP ] && [ "$(cat $STAMP)" = "$SOURCES" ]; then
  exit 0
fi
rm -rf $T/maven-status/maven-compiler-plugin/compile
KC=$(ls $T/kotlinc/*.jar | tr '\n' ':')
java -cp "$KC" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 11 -nowarn \
  -Xskip-metadata-version-check -Xnullability-annotations=@android.annotation:ignore \
  -Xplugin=$T/kotlinc-plugin/kotlin-android-extensions.jar \
  -P plugin:org.jetbrains.kotlin.android:package=gable.sto.adaarchitecture \
  -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
  -cp "$T/classes:$(cat $T/classpath.txt)" -d $T/classes src/main/java stubs/android
echo "$SOURCES" > $STAMP
