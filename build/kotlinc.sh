#!/usr/bin/env bash
# Build step run by Maven (compile, before javac): compiles the Kotlin sources with Kotlin 1.7.22 and
# the kotlin-android-extensions plugin (the synthetic view imports), against the AARs' classes that
# build/prepare.sh put in target/classes. Skipped when no source or resource changed since last time.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
STAMP=$T/kotlinc.stamp
if [ -f $STAMP ] && [ -z "$(find src/main/java stubs/android src/main/res -newer $STAMP -print -quit)" ]; then
  exit 0
fi
KC=$(ls $T/kotlinc/*.jar | tr '\n' ':')
java -cp "$KC" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 11 -nowarn \
  -Xskip-metadata-version-check -Xnullability-annotations=@android.annotation:ignore \
  -Xplugin=$T/kotlinc-plugin/kotlin-android-extensions.jar \
  -P plugin:org.jetbrains.kotlin.android:package=gable.sto.adaarchitecture \
  -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
  -cp "$T/classes:$(cat $T/classpath.txt)" -d $T/classes src/main/java stubs/android
touch $STAMP
